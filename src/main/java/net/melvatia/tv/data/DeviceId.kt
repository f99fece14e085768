package net.melvatia.tv.data

import android.content.Context
import android.provider.Settings
import java.net.NetworkInterface
import java.util.Collections

/**
 * Stabilní identifikátor zařízení (clientId).
 *
 * Zdroj identity (první neprázdný vyhraje, poté se perzistuje v SharedPreferences):
 *   1. hardwarová MAC rozhraní (eth0 → wlan0 → en0 → en1, pak ostatní aktivní
 *      rozhraní mimo loopback); nulová nebo chybějící MAC se přeskočí.
 *   2. Settings.Secure.ANDROID_ID s prefixem "aid:".
 *   3. Aktuální čas v base36 s prefixem "aid:" jako záloha.
 */
object DeviceId {
    private const val PREFS = "melvatia_device"
    private const val KEY = "client_id"

    fun get(context: Context): String {
        val app = context.applicationContext
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A blank or whitespace-only stored value counts as absent, so a new id is generated and
        // overwrites it.
        prefs.getString(KEY, null)?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }

        val id = hardwareMac() ?: androidId(app)
        // Once saved, later calls return this id, even if a MAC becomes readable or the time
        // fallback would now give a different value.
        prefs.edit().putString(KEY, id).apply()
        return id
    }

    /** Preferuj ethernet (eth0), potom bezdrátová a další známá rozhraní. */
    private fun hardwareMac(): String? {
        for (name in listOf("eth0", "wlan0", "en0", "en1")) {
            macForInterface(name)?.let { return it }
        }
        // Cokoli jiného s reálnou MAC (přeskoč loopback / down).
        return runCatching {
            // Any failure while listing interfaces gives null here, so the id falls back to
            // ANDROID_ID.
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .asSequence()
                .filter { !it.isLoopback && it.isUp }
                .mapNotNull { macForInterface(it.name) }
                .firstOrNull()
        }.getOrNull()
    }

    private fun macForInterface(name: String?): String? {
        if (name.isNullOrBlank()) return null
        return runCatching {
            val iface = NetworkInterface.getByName(name) ?: return@runCatching null
            val raw = iface.hardwareAddress ?: return@runCatching null
            // Only 6-byte addresses are accepted, so other lengths are skipped too.
            if (raw.size != 6 || raw.all { it == 0.toByte() }) return@runCatching null
            // Each byte becomes two lowercase hex digits, e.g. bytes 0x0A and -1 give "0a:ff".
            raw.joinToString(":") { "%02x".format(it) }
        }.getOrNull()
    }

    /**
     * Vyžaduj neprázdné ANDROID_ID různé od 9774d56d682e549c. Pokud takové
     * chybí, záloha je aktuální čas v base36.
     */
    private fun androidId(context: Context): String {
        val raw = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            ?.trim().orEmpty()
        // A value equal to this constant is treated like a missing ANDROID_ID. MAC ids have no
        // "aid:" prefix, so the source stays visible.
        return if (raw.isNotEmpty() && raw != "9774d56d682e549c") "aid:$raw" else "aid:" + java.lang.Long.toString(System.currentTimeMillis(), 36)
    }
}
