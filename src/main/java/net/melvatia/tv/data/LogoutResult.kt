/*
 * Sealed logout outcome: success, failure with an HTTP status code, or a network error message.
 */
package net.melvatia.tv.data

/** Výsledek odhlášení. */
sealed class LogoutResult {
    data object Success : LogoutResult()
    data class HttpError(val statusCode: Int) : LogoutResult()
    data class NetworkError(val message: String) : LogoutResult()
}
