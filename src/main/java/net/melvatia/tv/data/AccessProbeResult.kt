/*
 * Result of an access check: open or login-required, each possibly carrying update info, or one of
 * four failure cases.
 */
package net.melvatia.tv.data

sealed class AccessProbeResult {
    data class Open(val apk: ApkUpdateInfo? = null) : AccessProbeResult()
    data class LoginRequired(val apk: ApkUpdateInfo? = null) : AccessProbeResult()
    data object Denied : AccessProbeResult()
    data object ConfigMissing : AccessProbeResult()
    data class HttpError(val statusCode: Int) : AccessProbeResult()
    data class NetworkError(val message: String) : AccessProbeResult()

    /**
     * Only the two success variants can hold update info, so every failure returns null.
     */
    fun apkInfo(): ApkUpdateInfo? =
        when (this) {
            is Open -> apk
            is LoginRequired -> apk
            else -> null
        }
}
