package com.fenlatix.kas.examples

/**
 * 结果：成功时带值 T，失败时带错误 E；回调按情形执行并返回自身以便链式调用
 */
sealed class SecureResult<E, T> {
    class Success<E, T>(val value: T) : SecureResult<E, T>()
    class Failure<E, T>(val error: E) : SecureResult<E, T>()

    fun onSuccess(block: (T) -> Unit) = apply { if (this is Success) block(value) }

    fun onFailure(block: (E) -> Unit) = apply { if (this is Failure) block(error) }

    fun finally(block: () -> Unit) = apply { block() }

    companion object {
        fun <E, T> success(value: T): SecureResult<E, T> = Success(value)
    }
}
