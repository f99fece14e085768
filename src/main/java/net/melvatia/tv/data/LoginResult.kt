/*
 * Models each login outcome as a sealed subtype, so a when over LoginResult can cover every case
 * without an else branch.
 */
package net.melvatia.tv.data

/**
 * Výsledek pokusu o přihlášení.
 */
sealed class LoginResult {
    data class Success(val token: String) : LoginResult()

    data object InvalidCredentials : LoginResult()

    data object Denied : LoginResult()

    data object ConfigMissing : LoginResult()

    /**
     * Keeps the HTTP status code, separate from transport failures reported as NetworkError.
     */
    data class HttpError(val statusCode: Int) : LoginResult()

    data class NetworkError(val message: String) : LoginResult()

    data class Error(val message: String) : LoginResult()
}
