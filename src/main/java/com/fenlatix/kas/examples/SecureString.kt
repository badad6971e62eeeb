package com.fenlatix.kas.examples

/**
 * 敏感字符串：runUse 用完即清除，之后再用只得到空串
 */
class SecureString(value: String) {
    private var chars = value.toCharArray()

    fun <R> runUse(block: (String) -> R): R = try {
        block(String(chars))
    } finally {
        chars.fill('\u0000')
        chars = CharArray(0)
    }
}
