/*
 * Turns a decoded update record into an update check against the installed build. fromDto drops
 * records with a blank URL and trims the fields; isNewerThanInstalled compares versionCode with
 * BuildConfig, or compares dotted version names when the code is not positive.
 */
package net.melvatia.tv.data

import net.melvatia.tv.BuildConfig

data class ApkUpdateInfo(
    val url: String,
    val version: String,
    val versionCode: Int
) {
    /** ใหม่กว่าที่ติดตั้งอยู่ (ด้วย versionCode เป็นหลัก หรือเทียบ version string เมื่อไม่มี code) */
    fun isNewerThanInstalled(): Boolean {
        if (url.isBlank()) return false
        if (versionCode > 0) {
            return versionCode > BuildConfig.VERSION_CODE
        }
        return compareVersionNames(version, BuildConfig.VERSION_NAME) > 0
    }

    /** ค่าที่ระบุการอัปเดตนี้ (versionCode หรือ hash ของ version เมื่อไม่มี code) */
    fun marker(): Int = if (versionCode > 0) versionCode else version.hashCode()

    companion object {
        fun fromDto(dto: ApkInfoDto?): ApkUpdateInfo? {
            if (dto == null || dto.url.isBlank()) return null
            val url = dto.url.trim()
            // A blank version becomes "new", which has no numeric parts and so compares like "0".
            val version = dto.version.trim().ifBlank { "new" }
            return ApkUpdateInfo(url, version, dto.versionCode)
        }

        fun compareVersionNames(a: String, b: String): Int {
            val pa = a.trim().split('.').mapNotNull { it.toIntOrNull() }
            val pb = b.trim().split('.').mapNotNull { it.toIntOrNull() }
            val n = maxOf(pa.size, pb.size)
            for (i in 0 until n) {
                val x = pa.getOrElse(i) { 0 }
                val y = pb.getOrElse(i) { 0 }
                // Non-numeric parts are dropped and missing ones read as 0, so "1.10" vs "1.9"
                // returns 1 and "1.2" equals "1.2.0".
                if (x != y) return x - y
            }
            return 0
        }
    }
}
