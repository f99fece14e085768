/*
 * End-to-end Robolectric tests of MainActivity against a StreamProxyStub started through
 * startStub, whose function argument edits the StubData for one test (server mode, categories,
 * signed-URL lifetime). Tests launch the activity, then poll with waitUntil for one of two end
 * states: a filled channel list with the status overlay hidden, or the overlay showing a given
 * title. The stub records every request, so tests also assert on paths and on the X-Client-Id and
 * Authorization headers the app sent. tearDown stops whatever stub the field holds and calls
 * resetStatics.
 */
package net.melvatia.tv.ui

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import net.melvatia.tv.R
import net.melvatia.tv.data.DeviceId
import net.melvatia.tv.data.StreamAuthStore
import net.melvatia.tv.playback.PlaybackService
import net.melvatia.tv.playback.PlaybackServiceHolder
import net.melvatia.tv.resetStatics
import net.melvatia.tv.startStub
import net.melvatia.tv.stub.StreamProxyStub
import net.melvatia.tv.stub.StubData
import net.melvatia.tv.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val authStore = StreamAuthStore(app)
    /**
     * Not every test starts a stub, hence the isInitialized check in tearDown.
     */
    private lateinit var stub: StreamProxyStub

    @After
    fun tearDown() {
        if (::stub.isInitialized) stub.stop()
        resetStatics()
    }

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Stores the stub in the field so tearDown stops it; the default change leaves the data file's
     * content as it is.
     */
    private fun launchWithChannels(change: (StubData) -> StubData = { it }): MainActivity {
        stub = startStub(change)
        return launch().get().apply { waitForChannels() }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.view(id: Int) = findViewById<View>(id)

    /**
     * Names of the channels the adapter currently holds, in list order.
     */
    private fun MainActivity.channelNames() =
        (findViewById<RecyclerView>(R.id.channelList).adapter as ChannelAdapter).currentList
            .map { it.dto.displayName() }

    private fun MainActivity.player() = findViewById<PlayerView>(R.id.playerView).player!!

    private fun MainActivity.waitForChannels() {
        // Loaded means both things at once: channels in the adapter and the status overlay gone.
        waitUntil { channelNames().isNotEmpty() && view(R.id.statusOverlay).visibility == View.GONE }
    }

    private fun MainActivity.waitForStatus(title: Int) {
        waitUntil { view(R.id.statusOverlay).visibility == View.VISIBLE && text(R.id.statusTitle) == getString(title) }
    }

    @Test
    fun openServer_listsChannelsSortedAndPlaysTheDefaultChannel() {
        val activity = launchWithChannels()
        // Order and count follow the stub's data.json. The header names World News because it is
        // the channel that starts playing.
        assertEquals(listOf("World News", "News One", "Sport Live", "Music Box"), activity.channelNames())
        assertEquals("4", activity.text(R.id.channelCount))
        assertEquals("World News", activity.text(R.id.headerChannelName))
        val player = activity.player()
        waitUntil { player.playbackState == Player.STATE_READY && player.isPlaying }
        assertEquals(View.VISIBLE, activity.view(R.id.liveBadge).visibility)
        // toList copies the synchronized list, so requests from the player that arrive meanwhile
        // cannot change it while it is filtered.
        val requests = stub.requests.toList()
        // World News has id 2 (see the media id check in the signed-URL test), so its stream was
        // fetched.
        assertTrue(requests.any { it.path.startsWith("/stream/2/") })
        val apiAndStream = requests.filter { it.path.startsWith("/client/") || it.path.startsWith("/stream/") }
        // Every API and stream request, not just the first, carries this device's id.
        assertTrue(apiAndStream.all { it.clientId == DeviceId.get(app) })
    }

    @Test
    fun loginRequired_refusesAnEmptyPasswordThenSignsInAndStreamsWithTheToken() {
        stub = startStub { it.copy(mode = "login_required") }
        val activity = launch().get()
        activity.waitForStatus(R.string.login_title)
        activity.findViewById<EditText>(R.id.serverUrlInput).setText("viewer")
        val password = activity.findViewById<EditText>(R.id.loginPasswordInput)
        // With the password empty, the tap must not reach the server at all.
        activity.view(R.id.loginButton).performClick()
        assertTrue(stub.requests.none { it.path == "/client/api/login" })

        password.setText("wrong")
        activity.view(R.id.loginButton).performClick()
        // The stub answers 401 for unknown credentials, which the app shows as the login-failed
        // message.
        waitUntil { activity.text(R.id.statusMessage) == activity.getString(R.string.login_failed) }

        password.setText("secret")
        activity.view(R.id.loginButton).performClick()
        activity.waitForChannels()
        val token = authStore.bearerToken()
        assertTrue(token.isNotEmpty())
        waitUntil { stub.requests.any { it.path.startsWith("/stream/") } }
        // The token saved at sign-in is the one sent as Bearer on stream requests.
        assertEquals("Bearer $token", stub.requests.first { it.path.startsWith("/stream/") }.authorization)
    }

    @Test
    fun loginRequired_aTokenTheServerNoLongerKnowsAsksToSignIn() {
        stub = startStub { it.copy(mode = "login_required") }
        // The stub never issued this token, so /client/api/me answers 401 and the app falls back
        // to the login screen.
        authStore.saveBearerToken("revoked")
        val activity = launch().get()
        activity.waitForStatus(R.string.login_title)
        assertTrue(stub.requests.any { it.path == "/client/api/me" })
    }

    @Test
    fun deniedDevice_seesAccessDenied() {
        stub = startStub { it.copy(mode = "deny") }
        // In deny mode the stub answers 403 to access, login and channels.
        launch().get().waitForStatus(R.string.access_denied_title)
    }

    @Test
    fun serverWithoutChannels_showsTheEmptyScreen() {
        // With neither categories nor uncategorised channels, the server answers with an empty
        // catalog.
        stub = startStub { it.copy(categories = emptyList(), uncategorised = emptyList()) }
        launch().get().waitForStatus(R.string.empty_channels_title)
    }

    @Test
    fun unreachableServer_showsTheNetworkErrorAndRetryConnects() {
        stub = startStub()
        // The port is kept before stopping, so the first load fails and the restarted stub answers
        // at the same address.
        val port = stub.baseUrl.substringAfterLast(":").toInt()
        stub.stop()
        val activity = launch().get()
        activity.waitForStatus(R.string.network_error_title)
        stub = StreamProxyStub(StreamProxyStub.load()).start(port)
        activity.view(R.id.retryButton).performClick()
        activity.waitForChannels()
    }

    @Test
    fun serverDownAfterAGoodLoad_showsTheCachedChannels() {
        stub = startStub()
        val first = launch()
        first.get().waitForChannels()
        // The first activity is fully destroyed before the server goes down, so the second launch
        // starts from scratch.
        first.pause().stop().destroy()
        stub.stop()
        val activity = launch().get()
        // With the server stopped, these four names can only come from the catalog cached by the
        // first, successful load.
        waitUntil { stub.requests.isNotEmpty() && activity.channelNames().size == 4 }
        activity.waitForChannels()
    }

    @Test
    fun setup_refusesANonHttpEntryThenSavesTheServerAndConnects() {
        stub = StreamProxyStub(StreamProxyStub.load()).start()
        // Writes straight into the preferences authStore reads, as the assert below confirms, so
        // the app starts with an ftp address and shows setup.
        app.getSharedPreferences("stream_proxy_tv", 0).edit().putString("api_base_url", "ftp://nowhere").commit()
        val activity = launch().get()
        activity.waitForStatus(R.string.setup_title)
        val input = activity.findViewById<EditText>(R.id.serverUrlInput)
        input.setText("tv.local")
        // A host without a scheme is refused with a hint toast, and nothing is saved.
        activity.view(R.id.connectButton).performClick()
        assertEquals(activity.getString(R.string.setup_server_hint), ShadowToast.getTextOfLatestToast())
        assertEquals("ftp://nowhere", authStore.apiBaseUrl())

        input.setText(stub.baseUrl + "/")
        activity.view(R.id.connectButton).performClick()
        // The trailing slash is dropped before saving.
        assertEquals(stub.baseUrl, authStore.apiBaseUrl())
        activity.waitForChannels()
    }

    @Test
    fun categoryChipsAndSearch_filterTheList() {
        val activity = launchWithChannels()
        val chips = activity.findViewById<RecyclerView>(R.id.categoryChips)
        // All comes first, then the stub's categories, then Other; positions 2 and 3 below pick
        // Sports and Other.
        assertEquals(
            listOf("All", "News", "Sports", "Other"),
            (chips.adapter as CategoryChipAdapter).currentList.map { it.label },
        )
        fun pick(position: Int) = chips.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        pick(2)
        waitUntil { activity.channelNames() == listOf("Sport Live") }
        pick(3)
        waitUntil { activity.channelNames() == listOf("Music Box") }
        // Back to All so the search runs over every channel; matching ignores case.
        pick(0)
        activity.findViewById<EditText>(R.id.searchInput).setText("NEWS")
        waitUntil { activity.channelNames() == listOf("World News", "News One") }
        assertEquals("2", activity.text(R.id.channelCount))
    }

    @Test
    fun forbiddenSignedUrl_reloadsTheChannelsAndReplaysTheSameChannel() {
        // Signed URLs live three seconds, after which the stub answers 403 on the stream.
        val activity = launchWithChannels { it.copy(signedUrlTtlSeconds = 3) }
        val player = activity.player()
        val firstUrl = player.currentMediaItem!!.localConfiguration!!.uri
        // A second channels request plus a new URL on the player show that the app refetched the
        // catalog after the 403; the wait allows up to 60 s.
        waitUntil(60_000) {
            stub.requests.count { it.path == "/client/api/channels" } >= 2 &&
                player.currentMediaItem!!.localConfiguration!!.uri != firstUrl
        }
        assertEquals("2", player.currentMediaItem!!.mediaId)
        assertEquals("World News", activity.text(R.id.headerChannelName))
    }

    @Test
    fun playbackService_holdsTheSessionUntilTheMainScreenCloses() {
        stub = startStub()
        val controller = launch()
        // Robolectric records the start but does not create the service, so it is built by hand
        // below.
        val started = shadowOf(app).nextStartedService
        assertEquals(PlaybackService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        // Creating the service registers it in PlaybackServiceHolder and puts it in the
        // foreground.
        assertSame(service, PlaybackServiceHolder.service)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        controller.pause().stop().destroy()
        // Closing the main screen takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun controls_muteChannelPanelFullscreenAndRotate() {
        val activity = launchWithChannels()
        activity.view(R.id.muteButton).performClick()
        assertEquals(0f, activity.player().volume)
        activity.view(R.id.muteButton).performClick()
        assertEquals(1f, activity.player().volume)

        activity.view(R.id.channelsToggleButton).performClick()
        assertEquals(View.GONE, activity.view(R.id.channelPanel).visibility)
        activity.view(R.id.channelsToggleButton).performClick()
        assertEquals(View.VISIBLE, activity.view(R.id.channelPanel).visibility)

        activity.view(R.id.fullscreenButton).performClick()
        assertEquals(View.GONE, activity.view(R.id.headerBar).visibility)
        assertEquals(View.GONE, activity.view(R.id.playbackControls).visibility)
        // In fullscreen, Back leaves fullscreen instead of closing the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.VISIBLE, activity.view(R.id.headerBar).visibility)

        activity.view(R.id.rotateButton).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
    }

    @Test
    fun settingsReturningOk_reloadsFromTheNewlySavedServer() {
        val activity = launchWithChannels()
        activity.view(R.id.settingsButton).performClick()
        // Settings is opened for a result; the test answers it by hand instead of running it.
        val settings = shadowOf(activity).nextStartedActivityForResult
        // A second server without categories, leaving only the uncategorised Music Box.
        val second = startStub { it.copy(categories = emptyList()) }
        try {
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
            // Only the second stub's data yields this list, so the reload after RESULT_OK reached
            // it.
            waitUntil { activity.channelNames() == listOf("Music Box") }
        } finally {
            // The field still holds the first stub, which tearDown stops; this one has to be
            // stopped here.
            second.stop()
        }
    }

    @Test
    fun television_hidesRotateAndOkOnAChannelPlaysIt() {
        // The leanback feature is set before launch; with it, the rotate button is hidden.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val activity = launchWithChannels()
        assertEquals(View.GONE, activity.view(R.id.rotateButton).visibility)
        val row = activity.findViewById<RecyclerView>(R.id.channelList).findViewHolderForAdapterPosition(1)!!
        assertTrue(row.itemView.requestFocus())
        // Centre on the focused second row plays News One, channel 1.
        row.itemView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals("News One", activity.text(R.id.headerChannelName))
        assertEquals("1", activity.player().currentMediaItem!!.mediaId)
    }

    @Test
    fun channelLogos_svgLoadsThroughTheAppImageLoader() {
        stub = startStub()
        val loader = Coil.imageLoader(app)
        // execute suspends, so it runs in a coroutine and the test thread polls for completion.
        val result = GlobalScope.async {
            loader.execute(ImageRequest.Builder(app).data("${stub.baseUrl}/files/logo.svg").build())
        }
        waitUntil { result.isCompleted }
        // The SVG is 64x36: only the SVG decoder renders it at its own (wide) shape.
        val logo = (result.getCompleted() as SuccessResult).drawable
        assertTrue(logo.intrinsicWidth > logo.intrinsicHeight)
    }

    @Test
    fun channelRow_reboundToAChannelWithoutLogoKeepsThePlaceholder() {
        val activity = launchWithChannels()
        val list = activity.findViewById<RecyclerView>(R.id.channelList)
        val row = list.findViewHolderForAdapterPosition(2) as ChannelAdapter.ChannelViewHolder
        val plain = (list.adapter as ChannelAdapter).currentList[2]
        val logo = row.itemView.findViewById<ImageView>(R.id.channelLogo)
        // The row first gets the same channel with a logo URL, which starts a load, then is
        // rebound to the channel without a logo.
        row.bind(plain.copy(dto = plain.dto.copy(logoUrl = "${stub.baseUrl}/files/logo.png?recycled")), false)
        row.bind(plain, false)
        val placeholder = logo.drawable
        // The logo request of the row's previous channel must not land on it.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertSame(placeholder, logo.drawable)
    }

    @Test
    fun updateOffer_laterKeepsThatVersionFromComingBack() {
        stub = startStub()
        val first = launch()
        // The stub's data offers an update the app has not dismissed, so a dialog appears.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Later is the negative button; it stores the offered version code.
        waitUntil { authStore.dismissedUpdateVersionCode() == 31 }
        first.pause().stop().destroy()

        launch().get().waitForChannels()
        // The second launch opens no dialog for that version: the latest is still the first one,
        // no longer showing.
        assertSame(offer, ShadowDialog.getLatestDialog())
        assertNotEquals(true, offer.isShowing)
    }
}
