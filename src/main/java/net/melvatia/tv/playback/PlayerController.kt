/*
 * Plays one channel at a time as an HLS live stream through a single ExoPlayer, whose HTTP
 * requests carry a client id header and, once set, a bearer token. playChannel checks the URL,
 * starts a timer that asks for a fresh signed URL before an expiry found in the query string, and
 * prepares the player. The player then calls back into this class, which forwards readiness and
 * play state to the Listener. HTTP 403/410 errors ask the listener for a new signed URL, and other
 * errors are replayed with growing delays before being reported. Retry and expiry timers share the
 * main-thread Handler, and release cancels both before freeing the player, which cannot be used
 * afterwards.
 */
package net.melvatia.tv.playback

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import net.melvatia.tv.BuildConfig
import net.melvatia.tv.data.ChannelUiModel
import net.melvatia.tv.data.DeviceId

@UnstableApi
class PlayerController(
    context: Context,
    private val listener: Listener,
) : Player.Listener {

    /**
     * Callbacks arrive from player events or from runnables posted to the main looper;
     * onPlaybackError receives a null channel when an error comes before any playChannel call.
     */
    interface Listener {
        fun onPlaybackReady(channel: ChannelUiModel)
        fun onPlaybackError(channel: ChannelUiModel?, message: String)
        fun onSignedUrlRefreshNeeded(channel: ChannelUiModel)
        fun onIsPlayingChanged(isPlaying: Boolean)
    }

    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    private val clientId = DeviceId.get(appContext)

    private var bearerToken: String = ""
    /**
     * Only media sources built after a rebuild use the new headers, so a stream already playing
     * keeps the headers it was created with.
     */
    private var dataSourceFactory = buildDataSourceFactory()

    val player: ExoPlayer = ExoPlayer.Builder(appContext).build()

    private var currentChannel: ChannelUiModel? = null
    /**
     * Counts replays for the current channel; playChannel and STATE_READY reset it, so each new
     * channel or recovered stream gets a fresh budget.
     */
    private var retryAttempt = 0
    private var retryRunnable: Runnable? = null
    private var expiryRunnable: Runnable? = null
    private var lastStreamUrl: String = ""

    init {
        player.addListener(this)
    }

    fun setBearerToken(token: String) {
        bearerToken = token.trim()
        dataSourceFactory = buildDataSourceFactory()
    }

    fun playChannel(channel: ChannelUiModel) {
        cancelRetry()
        retryAttempt = 0
        currentChannel = channel

        // A null URL becomes empty and is rejected; the "http" prefix check accepts both http and
        // https.
        val streamUrl = channel.dto.m3u8Url?.trim().orEmpty()
        if (streamUrl.isEmpty() || !streamUrl.startsWith("http")) {
            listener.onPlaybackError(channel, "Invalid stream URL for this channel.")
            return
        }

        lastStreamUrl = streamUrl
        // Replaces any expiry timer left from the previous channel, even when the new URL carries
        // no expiry.
        scheduleExpiryRefresh(streamUrl)

        val mediaItem = MediaItem.Builder()
            .setUri(streamUrl)
            .setMediaId(channel.dto.id.toString())
            .setLiveConfiguration(
                MediaItem.LiveConfiguration.Builder()
                    .setMaxPlaybackSpeed(1.02f)
                    .build(),
            )
            .build()

        val mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        player.setMediaSource(mediaSource)
        player.prepare()
        player.playWhenReady = true
    }

    /**
     * These headers go on every request made through the factory, playlists and segments alike;
     * Authorization is added only when the token is non-blank.
     */
    private fun buildDataSourceFactory(): DefaultHttpDataSource.Factory {
        val requestHeaders = mutableMapOf(
            "X-Client-Id" to clientId,
        )
        if (bearerToken.isNotBlank()) {
            requestHeaders["Authorization"] = "Bearer $bearerToken"
        }

        return DefaultHttpDataSource.Factory()
            .setUserAgent("SampleTV/${BuildConfig.VERSION_NAME} (Android; ExoPlayer)")
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(20_000)
            .setReadTimeoutMs(30_000)
            .setDefaultRequestProperties(requestHeaders)
    }

    fun pause() {
        player.pause()
    }

    fun release() {
        cancelRetry()
        cancelExpiryRefresh()
        player.removeListener(this)
        player.release()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            retryAttempt = 0
            currentChannel?.let { listener.onPlaybackReady(it) }
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        listener.onIsPlayingChanged(isPlaying)
    }

    override fun onPlayerError(error: PlaybackException) {
        val channel = currentChannel
        // A rejected signed URL would fail again if replayed unchanged, so this path asks for a
        // new URL and leaves the retry count untouched.
        if (channel != null && isForbidden(error)) {
            listener.onSignedUrlRefreshNeeded(channel)
            return
        }

        if (retryAttempt < MAX_RETRIES) {
            retryAttempt++
            val delayMs = (500L * retryAttempt).coerceAtMost(5_000L)
            cancelRetry()
            retryRunnable = Runnable {
                // Replays the channel captured when the error happened, not whatever
                // currentChannel holds when the runnable fires.
                if (channel != null) {
                    // Keep the attempt count across the replay so retries stay bounded.
                    val attempt = retryAttempt
                    playChannel(channel)
                    retryAttempt = attempt
                }
            }
            mainHandler.postDelayed(retryRunnable!!, delayMs)
            return
        }

        // Reached once three replays have failed; the text uses errorCodeName, then the exception
        // message, then "unknown".
        listener.onPlaybackError(
            channel,
            "Stream error (${error.errorCodeName ?: error.message ?: "unknown"}). " +
                "Check Wi‑Fi can reach the TV server.",
        )
    }

    private fun scheduleExpiryRefresh(streamUrl: String) {
        cancelExpiryRefresh()
        val expiresAt = parseExpires(streamUrl) ?: return
        // The expiry is read as epoch seconds; for example, expires=1000 gives 1,000,000 ms minus
        // 300,000 ms, so the refresh is due at 700,000 ms.
        val refreshAt = expiresAt * 1000L - REFRESH_BEFORE_MS
        // If the URL is already expired or expires within five minutes, the refresh still waits at
        // least 30 seconds.
        val delayMs = (refreshAt - System.currentTimeMillis()).coerceAtLeast(30_000L)
        expiryRunnable = Runnable {
            currentChannel?.let { listener.onSignedUrlRefreshNeeded(it) }
        }
        mainHandler.postDelayed(expiryRunnable!!, delayMs)
    }

    private fun cancelExpiryRefresh() {
        expiryRunnable?.let { mainHandler.removeCallbacks(it) }
        expiryRunnable = null
    }

    private fun cancelRetry() {
        retryRunnable?.let { mainHandler.removeCallbacks(it) }
        retryRunnable = null
    }

    companion object {
        private const val MAX_RETRIES = 3
        private const val REFRESH_BEFORE_MS = 5 * 60 * 1000L

        fun parseExpires(url: String): Long? {
            return try {
                val uri = Uri.parse(url)
                // Keys are tried in this order and the first value that parses as a Long wins;
                // non-numeric values are skipped, and a parse failure returns null.
                listOf("expires", "e", "exp", "t", "until").forEach { key ->
                    uri.getQueryParameter(key)?.toLongOrNull()?.let { return it }
                }
                null
            } catch (_: Exception) {
                null
            }
        }

        fun isForbidden(error: PlaybackException): Boolean {
            // Walks the whole cause chain for an HTTP status of 403 or 410, then falls back to
            // matching those codes or the words Forbidden or Gone in the top-level message.
            var cause: Throwable? = error
            while (cause != null) {
                if (cause is HttpDataSource.InvalidResponseCodeException) {
                    if (cause.responseCode == 403 || cause.responseCode == 410) return true
                }
                cause = cause.cause
            }
            val message = error.message.orEmpty()
            return message.contains("403") || message.contains("410") ||
                message.contains("Forbidden", ignoreCase = true) ||
                message.contains("Gone", ignoreCase = true)
        }
    }
}
