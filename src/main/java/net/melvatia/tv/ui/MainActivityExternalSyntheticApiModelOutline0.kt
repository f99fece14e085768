package net.melvatia.tv.ui

import android.app.NotificationChannel
import android.content.ComponentName
import android.content.Intent
import net.melvatia.tv.playback.PlaybackService

// API-level helpers used by MainActivity and PlaybackService.
object `MainActivity$$ExternalSyntheticApiModelOutline0` {
  /**
   * Static wrappers that forward straight to platform calls; the no-argument m() does nothing.
   */
  @JvmStatic
  fun m(s: String, sequence: CharSequence, i: Int): NotificationChannel =
    NotificationChannel(s, sequence, i)

  @JvmStatic
  fun m(activity: MainActivity, intent: Intent): ComponentName? =
    activity.startForegroundService(intent)

  @JvmStatic
  fun m(service: PlaybackService, c: Class<*>): Any? =
    service.getSystemService(c)

  @JvmStatic
  fun m() {}

  @JvmStatic
  fun m(service: PlaybackService, i: Int) {
    // Passes the int flags to stopForeground unchanged.
    service.stopForeground(i)
  }
}
