/*
 * Shows the server's admin login page in a WebView, using the stored API base URL or the build
 * default, with trailing slashes removed. A missing or non-http base shows a setup hint and closes
 * the screen. The WebView client loads only URLs under that base and shows the progress indicator
 * while a page loads. The on-screen back button and the system back key both step back through
 * WebView history before finishing.
 */
package net.melvatia.tv.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import net.melvatia.tv.BuildConfig
import net.melvatia.tv.R
import net.melvatia.tv.TvApp
import net.melvatia.tv.databinding.ActivityAdminPanelBinding

/** Runs the server's admin panel inside the TV app via WebView. */
class AdminPanelActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAdminPanelBinding
    private lateinit var adminHomeUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminPanelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val app = application as TvApp
        val baseUrl = app.streamAuthStore.apiBaseUrl()
            .ifBlank { BuildConfig.TV_API_BASE_URL }
            .trim()
            .trimEnd('/')

        if (baseUrl.isBlank() || !baseUrl.startsWith("http")) {
            Toast.makeText(this, R.string.setup_server_hint, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        adminHomeUrl = "$baseUrl/admin/login"

        val webView = binding.adminWebView
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Keeps the WebView's default user agent and appends the app's admin marker and version.
        settings.userAgentString = "${settings.userAgentString} SampleTV-Admin/${BuildConfig.VERSION_NAME}"

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                val url = request.url?.toString().orEmpty()
                // Returning true consumes the navigation, so any URL not beginning with the base
                // URL is not loaded at all; matching URLs load in place.
                return !url.startsWith(baseUrl)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                binding.adminProgress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                binding.adminProgress.visibility = View.GONE
            }
        }
        webView.webChromeClient = WebChromeClient()

        binding.adminBackButton.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        binding.adminRefreshButton.setOnClickListener {
            webView.reload()
        }

        // Matches the on-screen back button, so the system back key also pages back through
        // history first and leaves only when there is none.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })

        webView.loadUrl(adminHomeUrl)
    }

    companion object {
        /**
         * Builds the launch intent, so callers never reference the class directly.
         */
        fun intent(context: Context): Intent = Intent(context, AdminPanelActivity::class.java)
    }
}
