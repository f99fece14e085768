/*
 * Robolectric tests for PlayerController covering four things: reading the expiry from a signed
 * stream URL, rejecting a non-HTTP URL, the retry limit on a failing stream, and the request for a
 * fresh signed URL near expiry. Each test instance starts its own StreamProxyStub and wires a
 * listener that records error messages and refresh requests into two lists the assertions read.
 * tearDown releases the controller before stopping the stub.
 */
package net.melvatia.tv.playback

import android.app.Application
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import java.time.Duration
import net.melvatia.tv.data.ChannelDto
import net.melvatia.tv.data.ChannelLoadResult
import net.melvatia.tv.data.ChannelUiModel
import net.melvatia.tv.data.StreamProxyRepository
import net.melvatia.tv.stub.StreamProxyStub
import net.melvatia.tv.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerControllerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    // Signed stream URLs that live a minute: well inside the five minutes before expiry.
    private val stub = StreamProxyStub(StreamProxyStub.load().copy(signedUrlTtlSeconds = 60)).start()
    /**
     * Listener callbacks land in these two lists, which the tests poll and assert on.
     */
    private val errors = mutableListOf<String>()
    private val refreshes = mutableListOf<ChannelUiModel>()
    private val controller = PlayerController(app, object : PlayerController.Listener {
        override fun onPlaybackReady(channel: ChannelUiModel) {}
        override fun onPlaybackError(channel: ChannelUiModel?, message: String) { errors.add(message) }
        override fun onSignedUrlRefreshNeeded(channel: ChannelUiModel) { refreshes.add(channel) }
        override fun onIsPlayingChanged(isPlaying: Boolean) {}
    })

    @After
    fun tearDown() {
        controller.release()
        stub.stop()
    }

    private fun channel(url: String?) = ChannelUiModel(ChannelDto(9, "Nine", m3u8Url = url), "other", "Other")

    @Test
    fun signedUrlExpiryIsTheFirstNumericKey() {
        // "soon" does not parse as a number, so the value of exp is taken and the later t=5 is
        // never reached; a URL with no numeric value gives null.
        assertEquals(1700000000L, PlayerController.parseExpires("http://h/s.m3u8?e=soon&exp=1700000000&t=5"))
        assertNull(PlayerController.parseExpires("http://h/s.m3u8?token=abc"))
    }

    @Test
    fun aChannelWithoutAnHttpUrlIsReportedAtOnce() {
        controller.playChannel(channel("rtsp://h/live"))
        assertEquals(listOf("Invalid stream URL for this channel."), errors)
        assertNull(controller.player.currentMediaItem)
    }

    @Test
    fun aStreamThatKeepsFailingIsRetriedThreeTimesThenReported() {
        var attempts = 0
        controller.player.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) { attempts++ }
        })
        // No stub route matches this path, so every load gets a 404.
        controller.playChannel(channel("${stub.baseUrl}/missing/index.m3u8"))
        waitUntil(timeoutMs = 60_000, stepMs = 100) { errors.isNotEmpty() }
        // Four errors are the first attempt plus three retries, after which the listener gets a
        // message; this failure never leads to a refresh request.
        assertEquals(4, attempts)
        assertTrue(refreshes.isEmpty())
    }

    @Test
    fun aSignedUrlNearItsExpiryAsksForAFreshOne() {
        val channels = StreamProxyRepository(stub.baseUrl).loadChannels() as ChannelLoadResult.Success
        controller.playChannel(channels.flatChannels.first())
        // The main looper is paused under Robolectric, so delayed work only runs when its clock is
        // moved. 31 seconds must be enough for exactly one refresh request, for the channel that
        // was playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(listOf(channels.flatChannels.first()), refreshes)
    }
}
