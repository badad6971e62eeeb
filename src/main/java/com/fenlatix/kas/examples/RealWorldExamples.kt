/*
 * Shows SecureResult-based call shapes for login, token refresh, password change, sensitive-data
 * handling and chained callbacks. Each suspend method builds its value locally, without network or
 * storage access, and wraps it with SecureResult.success. The methods share no state and can be
 * called in any order. None of them produces a failure result, so callers only ever reach the
 * success branch. LoginResponse is the nested payload that the login example returns.
 */
package com.fenlatix.kas.examples

/**
 * 真实世界的使用示例
 */
class RealWorldExamples {
    
    /**
     * 示例1: 用户登录处理
     */
    suspend fun loginWithAccount(email: String, password: String): SecureResult<String, LoginResponse> {
        // The response is built locally and both credentials are ignored, so the result is fixed
        // whatever email and password are passed.
        val loginResponse = LoginResponse(success = true, error = null)
        if (!loginResponse.success) {
            println("登录失败: ${loginResponse.error}")
        }
        return SecureResult.success(loginResponse)
    }
    
    /**
     * 示例2: 刷新Token并保存
     */
    suspend fun refreshAccountToken(email: String): SecureResult<String, String> {
        val newToken = "new_token_${email}"
        return SecureResult.success(newToken)
    }
    
    /**
     * 示例3: 修改密码
     */
    suspend fun changePassword(
        email: String,
        oldPassword: String,
        newPassword: String
    ): SecureResult<Unit, Unit> {
        // All three arguments are ignored, and the result is success carrying Unit.
        return SecureResult.success(Unit)
    }
    
    /**
     * 示例4: 使用安全字符串进行敏感操作
     */
    suspend fun performSensitiveOperation(sensitiveData: SecureString): SecureResult<Unit, Unit> {
        val encrypted = sensitiveData.runUse { data ->
            // ⚠️ 注意：以下代码仅用于演示SecureString的基本用法
            // 实际应用请使用标准的安全库（如EncryptedSharedPreferences、Android Keystore）
            "encrypted_$data" // 仅用于演示，非安全加密
        }
        
        return SecureResult.success(Unit)
    }
    
    /**
     * 示例5: 链式操作
     */
    suspend fun chainOperations(email: String, password: String): SecureResult<Unit, Unit> {
        // The result is fixed as success, so only the onSuccess and finally blocks below have a
        // case to run for.
        val operationResult: SecureResult<Unit, Unit> = SecureResult.success(Unit)
        
        // The value returned is the success created above.
        operationResult
            .onSuccess { result ->
                // 操作成功
            }
            .onFailure { error ->
                // 处理错误
            }
            .finally {
                // 清理资源
            }
        
        // Returns the original result instance, not the value that the callback chain evaluates
        // to.
        return operationResult
    }
    
    /**
     * 登录响应数据类
     */
    data class LoginResponse(
        val success: Boolean,
        val error: String?
    )
}
