/*
 * Android settings screen that shows the stored server URL and the app version, and lets the user
 * save a new URL, clear the channel catalog cache, open the admin panel, log out or check for an
 * update. The update check probes the server on the IO dispatcher, takes APK info from an Open or
 * LoginRequired probe result, and passes a newer build to runAutoUpdate. runAutoUpdate records the
 * update as pending and reacts to the download-and-install outcome. The check button is disabled
 * while a check runs and re-enabled when its branch ends. Saving and logging out both report
 * RESULT_OK to the caller and close the screen.
 */
package net.melvatia.tv.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.melvatia.tv.BuildConfig
import net.melvatia.tv.R
import net.melvatia.tv.TvApp
import net.melvatia.tv.data.AccessProbeResult
import net.melvatia.tv.data.ApkUpdateInfo
import net.melvatia.tv.data.AppUpdateHelper
import net.melvatia.tv.data.AutoUpdateResult
import net.melvatia.tv.data.DeviceId
import net.melvatia.tv.data.StreamAuthStore
import net.melvatia.tv.data.StreamProxyRepository
import net.melvatia.tv.databinding.ActivitySettingsBinding

/**
 * Settings — server URL, cache, logout, version.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener is set, so every click handler can read it. Reading
     * it earlier throws.
     */
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val app = application as TvApp
        val authStore = app.streamAuthStore

        // Load current server URL
        binding.serverUrlInput.setText(authStore.apiBaseUrl())
        binding.versionText.text = getString(R.string.settings_version, BuildConfig.VERSION_NAME)

        binding.checkUpdateButton.setOnClickListener {
            // ifBlank also treats a whitespace-only stored URL as missing, so the build-time URL
            // is used instead. Trimming happens after the fallback.
            val baseUrl = authStore.apiBaseUrl()
                .ifBlank { BuildConfig.TV_API_BASE_URL }
                .trim()
            // The prefix check accepts both http and https schemes. A bare host typed without a
            // scheme is rejected with the setup hint.
            if (baseUrl.isBlank() || !baseUrl.startsWith("http")) {
                Toast.makeText(this, R.string.setup_server_hint, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Disabled so repeated taps cannot start parallel probes. Each outcome branch below,
            // or runAutoUpdate, turns it back on.
            binding.checkUpdateButton.isEnabled = false
            lifecycleScope.launch {
                // The network probe runs off the main thread. The result comes back on the main
                // thread for the UI work that follows.
                val probe = withContext(Dispatchers.IO) {
                    StreamProxyRepository(
                        baseUrl,
                        authStore.bearerToken(),
                        DeviceId.get(this@SettingsActivity),
                    ).probeAccess()
                }
                // Only Open and LoginRequired carry APK info. Any other probe result counts as a
                // failed check and leaves the coroutine early.
                val apk = when (probe) {
                    is AccessProbeResult.Open -> probe.apkInfo()
                    is AccessProbeResult.LoginRequired -> probe.apkInfo()
                    else -> {
                        binding.checkUpdateButton.isEnabled = true
                        Toast.makeText(
                            this@SettingsActivity,
                            R.string.settings_update_check_failed,
                            Toast.LENGTH_SHORT,
                        ).show()
                        return@launch
                    }
                }
                // There are three outcomes. A newer APK starts a download. A non-null but not
                // newer APK reports up to date. A null APK reports the check as failed.
                if (apk != null && apk.isNewerThanInstalled()) {
                    // The button stays disabled here; runAutoUpdate re-enables it once the install
                    // result is handled.
                    runAutoUpdate(apk)
                } else if (apk != null) {
                    binding.checkUpdateButton.isEnabled = true
                    Toast.makeText(
                        this@SettingsActivity,
                        getString(R.string.settings_up_to_date, BuildConfig.VERSION_NAME),
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    binding.checkUpdateButton.isEnabled = true
                    Toast.makeText(
                        this@SettingsActivity,
                        R.string.settings_update_check_failed,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }

        // ── Save server URL ──
        binding.saveButton.setOnClickListener {
            // Null editor text becomes an empty string, which then fails the blank check below.
            val newUrl = binding.serverUrlInput.text?.toString().orEmpty()
                .trim()
            if (newUrl.isBlank() || !newUrl.startsWith("http")) {
                Toast.makeText(this, R.string.setup_server_hint, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The catalog cache is cleared after saving because its entries were loaded from the
            // previous server.
            authStore.saveApiBaseUrl(newUrl)
            // Clear the channel catalog cache so next browse hits new server
            app.channelCatalogCache.clear()
            setResult(RESULT_OK)
            finish()
        }

        // ── Clear cache ──
        binding.clearCacheButton.setOnClickListener {
            // Clears the same cache the save button clears, but the screen stays open.
            app.channelCatalogCache.clear()
            Toast.makeText(this, R.string.settings_cache_cleared, Toast.LENGTH_SHORT).show()
        }

        // ── Admin panel ──
        binding.adminPanelButton.setOnClickListener {
            startActivity(AdminPanelActivity.intent(this))
        }

        // ── Logout ──
        binding.logoutButton.setOnClickListener {
            // Launched in lifecycleScope, so the work is cancelled if the activity is destroyed
            // before logout finishes.
            lifecycleScope.launch {
                val repo = StreamProxyRepository(
                    apiBaseUrl = authStore.apiBaseUrl(),
                    bearerToken = authStore.bearerToken(),
                    clientId = DeviceId.get(this@SettingsActivity),
                )
                // The server logout runs before clearToken, so this request still carries the
                // current bearer token.
                withContext(Dispatchers.IO) { repo.logout() }
                authStore.clearToken()
                Toast.makeText(
                    this@SettingsActivity,
                    R.string.settings_logged_out,
                    Toast.LENGTH_SHORT,
                ).show()
                setResult(RESULT_OK)
                finish()
            }
        }

        binding.backButton.setOnClickListener { finish() }
    }

    /**
     * The update is stored as pending before the download starts. Only the AlreadyLatest outcome
     * clears it here.
     */
    private fun runAutoUpdate(apk: ApkUpdateInfo) {
        val authStore = (application as TvApp).streamAuthStore
        authStore.savePendingUpdate(apk)
        Toast.makeText(
            this,
            getString(R.string.update_downloading, apk.version),
            Toast.LENGTH_SHORT,
        ).show()
        lifecycleScope.launch {
            // downloadAndInstall suspends inside lifecycleScope, and each result is handled back
            // on the main thread.
            when (val result = AppUpdateHelper.downloadAndInstall(this@SettingsActivity, apk)) {
                AutoUpdateResult.AlreadyLatest -> {
                    authStore.clearPendingUpdate()
                    Toast.makeText(
                        this@SettingsActivity,
                        getString(R.string.settings_up_to_date, BuildConfig.VERSION_NAME),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
                // No message is shown for an in-progress result.
                AutoUpdateResult.InProgress -> {}
                AutoUpdateResult.NeedInstallPermission -> {
                    Toast.makeText(
                        this@SettingsActivity,
                        R.string.update_need_permission,
                        Toast.LENGTH_LONG,
                    ).show()
                    // Opens the system screen for install permission; the user must start the
                    // check again after granting it.
                    AppUpdateHelper.openInstallPermissionSettings(this@SettingsActivity)
                }
                AutoUpdateResult.InstallStarted -> {
                    Toast.makeText(
                        this@SettingsActivity,
                        R.string.update_installing,
                        Toast.LENGTH_LONG,
                    ).show()
                }
                is AutoUpdateResult.Failed -> {
                    Toast.makeText(
                        this@SettingsActivity,
                        getString(R.string.update_failed, result.message),
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
            // Runs after whichever result branch was taken, so the check button becomes usable
            // again.
            binding.checkUpdateButton.isEnabled = true
        }
    }

    companion object {
        /**
         * Builds the explicit Intent that callers use to open this screen.
         */
        fun intent(context: Context) = Intent(context, SettingsActivity::class.java)
    }
}
