package net.melvatia.tv.data

import net.melvatia.tv.data.ApkUpdateInfo.Companion.compareVersionNames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ApkUpdateInfoTest {
    @Test
    fun versionNamesCompareNumberByNumber() {
        assertTrue(compareVersionNames("1.0.31", "1.0.30") > 0)
        assertTrue(compareVersionNames("1.0.9", "1.0.30") < 0)
        assertTrue(compareVersionNames("1.1", "1.0.30") > 0)
        assertEquals(0, compareVersionNames("1.0.30", "1.0.30"))
    }

    @Test
    fun theVersionCodeDecidesWhenGiven_elseTheName_andWithoutUrlThereIsNoUpdate() {
        assertFalse(ApkUpdateInfo("http://h/a.apk", "9.9.9", 30).isNewerThanInstalled())
        assertTrue(ApkUpdateInfo("http://h/a.apk", "1.0.0", 31).isNewerThanInstalled())
        assertTrue(ApkUpdateInfo("http://h/a.apk", "1.0.31", 0).isNewerThanInstalled())
        assertFalse(ApkUpdateInfo("http://h/a.apk", "1.0.30", 0).isNewerThanInstalled())
        assertFalse(ApkUpdateInfo(" ", "1.0.31", 31).isNewerThanInstalled())
        assertNull(ApkUpdateInfo.fromDto(ApkInfoDto(url = "", version = "2.0", versionCode = 40)))
    }
}
