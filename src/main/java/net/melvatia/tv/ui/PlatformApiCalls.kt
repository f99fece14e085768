package net.melvatia.tv.ui

import android.app.NotificationChannel
import android.content.ComponentName
import android.content.Intent
import net.melvatia.tv.playback.PlaybackService

// API-level helpers used by MainActivity and PlaybackService.
object PlatformApiCalls {
  /**
   * Static wrappers that forward straight to platform calls; the no-argument noOp() does nothing.
   */
  @JvmStatic
  fun notificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel =
    NotificationChannel(id, name, importance)

  @JvmStatic
  fun startForegroundService(activity: MainActivity, intent: Intent): ComponentName? =
    activity.startForegroundService(intent)

  @JvmStatic
  fun systemService(service: PlaybackService, serviceClass: Class<*>): Any? =
    service.getSystemService(serviceClass)

  @JvmStatic
  fun noOp() {}

  @JvmStatic
  fun stopForeground(service: PlaybackService, flags: Int) {
    // Passes the int flags to stopForeground unchanged.
    service.stopForeground(flags)
  }
}
