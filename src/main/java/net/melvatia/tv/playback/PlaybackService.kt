/*
 * Runs playback as a foreground service that wraps a handed-over ExoPlayer in a Media3 session
 * with an ongoing notification. A player arrives either through attachPlayer, once the service has
 * registered itself in PlaybackServiceHolder, or parked in pendingPlayer and picked up in
 * onCreate. At most one session exists: attaching a different player replaces it, and detaching or
 * destroying releases it.
 */
package net.melvatia.tv.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import net.melvatia.tv.R
import net.melvatia.tv.ui.MainActivity

class PlaybackService : MediaSessionService() {
    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Published first so callers can attach directly instead of queuing in pendingPlayer.
        PlaybackServiceHolder.service = this
        // The channel exists before a handed-over player posts the foreground notification on it.
        ensureNotificationChannel()
        PlaybackServiceHolder.pendingPlayer?.let { attachPlayer(it) }
        // Cleared after use so a later service instance does not attach the same player again.
        PlaybackServiceHolder.pendingPlayer = null
    }

    /**
     * Stays null until a player is attached, so controllers that connect earlier get no session.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    fun attachPlayer(exoPlayer: ExoPlayer) {
        // Attaching the current player again is a no-op, avoiding a session rebuild and a second
        // startForeground.
        if (mediaSession?.player === exoPlayer) return

        // Only the MediaSession is released; the previous ExoPlayer is not released here.
        releaseSession()
        player = exoPlayer
        mediaSession =
            MediaSession.Builder(this, exoPlayer)
                .setSessionActivity(buildContentIntent())
                .build()
        startForeground(NOTIFICATION_ID, buildNotification(exoPlayer))
    }

    fun detachPlayer(exoPlayer: ExoPlayer) {
        // Ignores detach calls for a player that has already been replaced.
        if (player !== exoPlayer) return
        stopForegroundCompat()
        releaseSession()
    }

    override fun onDestroy() {
        PlaybackServiceHolder.service = null
        releaseSession()
        super.onDestroy()
    }

    private fun releaseSession() {
        mediaSession?.release()
        mediaSession = null
        player = null
    }

    private fun stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
    }

    private fun ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(NotificationManager::class.java) ?: return
        val channel =
            NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = getString(R.string.notification_channel_description)
            }
        manager.createNotificationChannel(channel)
    }

    private fun buildContentIntent(): PendingIntent {
        val intent =
            Intent(this, MainActivity::class.java).apply {
                // Brings an existing MainActivity to the front instead of stacking a new copy.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and refreshes one
        // PendingIntent.
        return PendingIntent.getActivity(
            this,
            0,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            },
        )
    }

    private fun buildNotification(exoPlayer: ExoPlayer): Notification {
        val title = exoPlayer.mediaMetadata.title?.toString() ?: getString(R.string.app_name)
        val text =
            if (exoPlayer.isPlaying) {
                getString(R.string.now_playing)
            } else {
                getString(R.string.app_name)
            }
        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(buildContentIntent())
            .setOngoing(exoPlayer.playbackState != Player.STATE_ENDED)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "melvatia_tv_playback"
        /**
         * Fixed id, so each attach replaces the same foreground notification.
         */
        private const val NOTIFICATION_ID = 1001
    }
}
