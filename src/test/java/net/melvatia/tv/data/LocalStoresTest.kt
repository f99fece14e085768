package net.melvatia.tv.data

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalStoresTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theServerUrlGetsASchemeAndLosesTrailingSlashes() {
        val store = StreamAuthStore(app)
        store.saveApiBaseUrl(" tv.local:8080// ")
        assertEquals("http://tv.local:8080", store.apiBaseUrl())
        store.saveApiBaseUrl("https://tv.local/")
        assertEquals("https://tv.local", store.apiBaseUrl())
    }

    @Test
    fun theCatalogCacheAnswersOnlyForTheServerItWasWrittenFor() {
        val cache = TvChannelCatalogCache(app)
        val catalog = ChannelsResponseDto(channels = listOf(ChannelDto(1, "One")))
        cache.write(" http://a ", catalog)
        assertEquals(catalog, cache.read("http://a"))
        assertNull(cache.read("http://b"))
        assertNull(cache.read(" "))
        cache.write("http://b", catalog)
        assertNull(cache.read("http://a"))
    }

    @Test
    fun theDeviceIdIsKeptOnceChosen_andABlankOneIsReplaced() {
        val prefs = app.getSharedPreferences("melvatia_device", 0)
        prefs.edit().putString("client_id", "  ").commit()
        val id = DeviceId.get(app)
        assertTrue(id.isNotBlank())
        assertEquals(id, prefs.getString("client_id", null))
        prefs.edit().putString("client_id", "aid:kept").commit()
        assertEquals("aid:kept", DeviceId.get(app))
    }
}
