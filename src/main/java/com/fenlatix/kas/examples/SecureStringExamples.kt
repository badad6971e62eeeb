/*
 * Shows a SecureString read inside a suspend function, where only a derived status string and
 * never the secret itself leaves the runUse block.
 */
package com.fenlatix.kas.examples

/**
 * 使用示例：安全地处理敏感数据
 */
class SecureStringExamples {
    
    /**
     * 示例2: 错误的使用方式
     */
    class BadExample1 {
    }
    
    /**
     * 示例3: 在suspend函数中安全使用
     */
    suspend fun example3_Coroutines(securePassword: SecureString) {
        val result = securePassword.runUse { pwd ->
            // 模拟API调用：只返回结果，不返回密码本身
            if (pwd.isNotEmpty()) "成功" else "失败"
        }

        // 使用结果
        println("API 调用结果: $result")
    }
    
}
