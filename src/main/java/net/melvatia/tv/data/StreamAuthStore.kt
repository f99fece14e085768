/*
 * Persists the app's API base address, bearer token and update bookkeeping in one private
 * SharedPreferences file, and every write goes through apply(), which saves asynchronously. String
 * reads fall back to an empty string, so callers never receive null when a key was never set. The
 * three pending-update keys are written and removed together, and pendingUpdate() treats a blank
 * URL as meaning there is no update.
 */
package net.melvatia.tv.data

import android.content.Context
import android.content.SharedPreferences

class StreamAuthStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun apiBaseUrl(): String =
        prefs.getString(KEY_API_BASE_URL, "")?.trim()?.trimEnd('/').orEmpty()

    fun saveApiBaseUrl(url: String) {
        prefs.edit().putString(KEY_API_BASE_URL, normalizeBaseUrl(url)).apply()
    }

    fun bearerToken(): String =
        prefs.getString(KEY_BEARER_TOKEN, "")?.trim().orEmpty()

    fun saveBearerToken(token: String) {
        prefs.edit().putString(KEY_BEARER_TOKEN, token.trim()).apply()
    }

    fun clearToken() {
        prefs.edit().remove(KEY_BEARER_TOKEN).apply()
    }

    /**
     * Removes every key in the file, including the dismissed and pending update state, not only
     * the credentials.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
    }

    /**
     * Returns 0 when no version code has been stored.
     */
    fun dismissedUpdateVersionCode(): Int = prefs.getInt(KEY_DISMISSED_UPDATE_CODE, 0)

    fun setDismissedUpdateVersionCode(versionCode: Int) {
        prefs.edit().putInt(KEY_DISMISSED_UPDATE_CODE, versionCode).apply()
    }

    fun pendingUpdateUrl(): String = prefs.getString(KEY_PENDING_UPDATE_URL, "").orEmpty()

    fun pendingUpdateVersion(): String = prefs.getString(KEY_PENDING_UPDATE_VERSION, "").orEmpty()

    fun pendingUpdateVersionCode(): Int = prefs.getInt(KEY_PENDING_UPDATE_CODE, 0)

    fun savePendingUpdate(apk: ApkUpdateInfo) {
        prefs.edit()
            .putString(KEY_PENDING_UPDATE_URL, apk.url)
            .putString(KEY_PENDING_UPDATE_VERSION, apk.version)
            .putInt(KEY_PENDING_UPDATE_CODE, apk.versionCode)
            .apply()
    }

    fun clearPendingUpdate() {
        prefs.edit()
            .remove(KEY_PENDING_UPDATE_URL)
            .remove(KEY_PENDING_UPDATE_VERSION)
            .remove(KEY_PENDING_UPDATE_CODE)
            .apply()
    }

    /**
     * Rebuilds the update from the three stored keys; a blank version string becomes "new" and a
     * missing code reads as 0.
     */
    fun pendingUpdate(): ApkUpdateInfo? {
        val url = pendingUpdateUrl()
        if (url.isBlank()) return null
        return ApkUpdateInfo(
            url = url,
            version = pendingUpdateVersion().ifBlank { "new" },
            versionCode = pendingUpdateVersionCode(),
        )
    }

    // Adds "http://" when no scheme is given and strips trailing slashes.
    private fun normalizeBaseUrl(raw: String): String {
        val trimmed = raw.trim().trimEnd('/')
        if (trimmed.isEmpty()) return ""
        return if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            trimmed
        } else {
            "http://$trimmed"
        }.trimEnd('/')
    }

    companion object {
        private const val PREFS_NAME = "stream_proxy_tv"
        private const val KEY_API_BASE_URL = "api_base_url"
        private const val KEY_BEARER_TOKEN = "bearer_token"
        private const val KEY_DISMISSED_UPDATE_CODE = "dismissed_update_version_code"
        private const val KEY_PENDING_UPDATE_URL = "pending_update_url"
        private const val KEY_PENDING_UPDATE_VERSION = "pending_update_version"
        private const val KEY_PENDING_UPDATE_CODE = "pending_update_code"
    }
}
