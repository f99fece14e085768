/*
 * Shared handoff slot for the running PlaybackService or a queued player.
 */
package net.melvatia.tv.playback

import androidx.media3.exoplayer.ExoPlayer

object PlaybackServiceHolder {
    var service: PlaybackService? = null
    var pendingPlayer: ExoPlayer? = null
}
