package net.melvatia.tv.data

/**
 * Resultado da verificacao remota do token de sessao.
 */
sealed class SessionVerifyResult {
    data object NoToken : SessionVerifyResult()
    data class Valid(val email: String) : SessionVerifyResult()
    data object Invalid : SessionVerifyResult()
    /**
     * Keeps the HTTP status code so callers can tell failures apart.
     */
    data class HttpError(val statusCode: Int) : SessionVerifyResult()
    data class NetworkError(val message: String) : SessionVerifyResult()
}
