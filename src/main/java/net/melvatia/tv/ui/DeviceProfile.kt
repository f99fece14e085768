/*
 * Classifies the device by checks taken in order, first match wins: TV UI mode or the leanback
 * feature mean TV, a smallest width of 600dp or more means tablet, and otherwise physical screen
 * size decides.
 */
package net.melvatia.tv.ui

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

object DeviceProfile {
  fun kind(context: Context): DeviceKind {
    val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
    if (uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
      return DeviceKind.TV
    }
    val config = context.resources.configuration
    if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
      return DeviceKind.TV
    }
    if (config.smallestScreenWidthDp >= 600) {
      return DeviceKind.TABLET
    }
    val metrics = context.resources.displayMetrics
    val widthIn = metrics.widthPixels / metrics.xdpi
    val heightIn = metrics.heightPixels / metrics.ydpi
    val diagonalIn = kotlin.math.sqrt((widthIn * widthIn + heightIn * heightIn).toDouble())
    val minPx = minOf(metrics.widthPixels, metrics.heightPixels)
    // Tablet needs both a 7-inch diagonal and 600 px on the short side; 1080x1920 px at 420 dpi
    // gives about 2.6 by 4.6 inches, a 5.2-inch diagonal, so phone.
    return if (diagonalIn >= 7.0 && minPx >= 600) {
      DeviceKind.TABLET
    } else {
      DeviceKind.PHONE
    }
  }

  fun isTelevision(context: Context): Boolean = kind(context) == DeviceKind.TV

  fun isCompactPhone(context: Context): Boolean = kind(context) == DeviceKind.PHONE
}
