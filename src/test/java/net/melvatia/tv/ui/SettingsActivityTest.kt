/*
 * Robolectric tests of SettingsActivity covering saving a server address, clearing the catalog
 * cache, logging out, and the three outcomes of the update check. Tests seed StreamAuthStore and
 * TvChannelCatalogCache directly and start a StreamProxyStub only where the activity talks to the
 * network. They poll with waitUntil for results that arrive asynchronously. tearDown stops the
 * stub if one was started and calls resetStatics.
 */
package net.melvatia.tv.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.widget.EditText
import android.widget.TextView
import net.melvatia.tv.R
import net.melvatia.tv.data.ChannelDto
import net.melvatia.tv.data.ChannelsResponseDto
import net.melvatia.tv.data.DeviceId
import net.melvatia.tv.data.StreamAuthStore
import net.melvatia.tv.data.TvChannelCatalogCache
import net.melvatia.tv.resetStatics
import net.melvatia.tv.startStub
import net.melvatia.tv.stub.StreamProxyStub
import net.melvatia.tv.stub.StubData
import net.melvatia.tv.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val authStore = StreamAuthStore(app)
    /**
     * The cache is keyed by server base URL; entries are written and read per address below.
     */
    private val cache = TvChannelCatalogCache(app)
    private val catalog = ChannelsResponseDto(channels = listOf(ChannelDto(id = 1, name = "One")))
    private lateinit var stub: StreamProxyStub

    @After
    fun tearDown() {
        if (::stub.isInitialized) stub.stop()
        resetStatics()
    }

    private fun launch() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun SettingsActivity.click(id: Int) = findViewById<TextView>(id).performClick()

    @Test
    fun save_showsTheServerAndVersion_refusesABadUrl_storesANewOneAndClearsTheCache() {
        authStore.saveApiBaseUrl("http://127.0.0.1:9")
        cache.write("http://127.0.0.1:9", catalog)
        val activity = launch()
        val input = activity.findViewById<EditText>(R.id.serverUrlInput)
        assertEquals("http://127.0.0.1:9", input.text.toString())
        // The installed app reports 1.0.30; version code 30 counts as up to date further down.
        assertEquals("Version 1.0.30", activity.findViewById<TextView>(R.id.versionText).text.toString())

        // A blank entry and one without a scheme are both refused: a hint toast appears, the
        // stored URL is unchanged and the activity stays open.
        for (bad in listOf("  ", "tv.local")) {
            input.setText(bad)
            activity.click(R.id.saveButton)
            assertEquals(activity.getString(R.string.setup_server_hint), ShadowToast.getTextOfLatestToast())
            assertEquals("http://127.0.0.1:9", authStore.apiBaseUrl())
            assertFalse(activity.isFinishing)
        }

        input.setText("http://127.0.0.1:8/")
        activity.click(R.id.saveButton)
        // The trailing slash is removed. Saving a new server drops the old server's cached catalog
        // and returns RESULT_OK.
        assertEquals("http://127.0.0.1:8", authStore.apiBaseUrl())
        assertNull(cache.read("http://127.0.0.1:9"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clearCache_emptiesTheChannelCatalogCache() {
        authStore.saveApiBaseUrl("http://127.0.0.1:9")
        cache.write("http://127.0.0.1:9", catalog)
        launch().click(R.id.clearCacheButton)
        assertNull(cache.read("http://127.0.0.1:9"))
    }

    @Test
    fun logout_postsTheTokenAndClientIdThenDropsTheToken() {
        stub = startStub()
        authStore.saveBearerToken("token-1")
        val activity = launch()
        activity.click(R.id.logoutButton)
        // Logout goes over the network, so the test waits for the activity to finish.
        waitUntil { activity.isFinishing }
        val logout = stub.requests.single { it.path == "/client/api/logout" }
        assertEquals("POST", logout.method)
        assertEquals("Bearer token-1", logout.authorization)
        assertEquals(DeviceId.get(app), logout.clientId)
        // Afterwards the stored token is an empty string.
        assertEquals("", authStore.bearerToken())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /**
     * Install permission is set before the stub starts and the activity launches; the check itself
     * begins on the button tap.
     */
    private fun checkForUpdate(canInstall: Boolean, change: (StubData) -> StubData = { it }): SettingsActivity {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(canInstall)
        stub = startStub(change)
        return launch().apply { click(R.id.checkUpdateButton) }
    }

    @Test
    fun checkForUpdate_downloadsTheNewerApkAndStartsTheInstallerThroughTheFileProvider() {
        // The stub's default APK entry has version code 31, above the installed 30.
        val activity = checkForUpdate(canInstall = true)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over as a content URI from the app's FileProvider with read permission
        // granted, not as a file path.
        assertEquals("content", install.data!!.scheme)
        assertEquals("net.melvatia.tv.fileprovider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The download carries the device id too.
        assertEquals(DeviceId.get(app), stub.requests.single { it.path == "/files/update.apk" }.clientId)
        assertEquals(activity.getString(R.string.update_installing), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkForUpdate_theInstalledVersionIsUpToDateAndNothingIsDownloaded() {
        // With the same code as installed, a toast says up to date and no file is fetched.
        val activity = checkForUpdate(canInstall = true) { it.copy(apk = it.apk!!.copy(versionCode = 30)) }
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.settings_up_to_date, "1.0.30") }
        assertTrue(stub.requests.none { it.path.startsWith("/files/") })
    }

    @Test
    fun checkForUpdate_withoutInstallPermission_opensItsScreenAndResumesOnReturn() {
        checkForUpdate(canInstall = false)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)
        // The offer is saved as a pending update before the permission screen opens.
        assertEquals(31, authStore.pendingUpdate()!!.versionCode)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // With permission granted, a fresh MainActivity picks up the pending update and starts the
        // installer.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
    }

    @Test
    fun checkForUpdate_aFailedDownloadIsReported() {
        // Pointing the APK at a file the stub lacks makes the download get a 404, which the
        // failure toast shows.
        val activity = checkForUpdate(canInstall = true) { it.copy(apk = it.apk!!.copy(file = "missing.apk")) }
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.update_failed, "HTTP 404") }
    }
}
