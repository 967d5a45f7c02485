// Replacement for Readium's toolkit (not served by any registry): its result type.
package org.readium.r2.shared.util

sealed class Try<out S, out F> {
    class Success<out S, out F>(val value: S) : Try<S, F>()

    class Failure<out S, out F>(val value: F) : Try<S, F>()

    fun getOrNull(): S? = (this as? Success)?.value

    fun failureOrNull(): F? = (this as? Failure)?.value

    companion object {
        fun <S> success(value: S): Try<S, Nothing> = Success(value)

        fun <F> failure(value: F): Try<Nothing, F> = Failure(value)
    }
}

inline fun <S, F> Try<S, F>.getOrElse(onFailure: (F) -> S): S = when (this) {
    is Try.Success -> value
    is Try.Failure -> onFailure(value)
}

/** Runs block, turning an exception into a failure. */
inline fun <S> tryCatching(block: () -> S): Try<S, Exception> =
    try {
        Try.success(block())
    } catch (e: Exception) {
        Try.failure(e)
    }
