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
        // The block returns pwd itself, so result holds the plain value after runUse ends.
        val result = securePassword.runUse { pwd ->
            // 模拟API调用
            pwd
        }

        // 使用结果
        println("API 调用结果: $result")
    }
    
}
