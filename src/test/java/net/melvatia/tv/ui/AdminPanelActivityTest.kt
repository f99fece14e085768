/*
 * Checks that AdminPanelActivity opens the saved server's admin login page in its WebView, keeps
 * navigation on that server, and lets Back walk the WebView history before the activity closes.
 */
package net.melvatia.tv.ui

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import net.melvatia.tv.R
import net.melvatia.tv.data.StreamAuthStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdminPanelActivityTest {
    /**
     * A main-frame GET with a gesture, so only the URL differs between the two navigation checks.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun opensTheServersAdminLogin_refusesLinksOffTheServer_andBackStepsThroughPages() {
        StreamAuthStore(RuntimeEnvironment.getApplication()).saveApiBaseUrl("http://127.0.0.1:8080")
        val activity = Robolectric.buildActivity(AdminPanelActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.adminWebView)
        assertEquals("http://127.0.0.1:8080/admin/login", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        // True means the client handles the link itself, so the WebView does not load the other
        // host; a path on the saved server returns false and loads in place.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("http://elsewhere.example/admin")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("http://127.0.0.1:8080/admin/users")))

        // With history, Back calls goBack once and keeps the activity; without it, Back finishes
        // the activity.
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
