/*
 * Shows a web page in a WebView. The layout is inflated once and reused. The clients and settings
 * are applied when the view is created, and the page at targetUri is loaded last.
 */
package app.camera.capture

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import app.camera.config.TargetUriDelegate
import app.ui.binding.WebBinding

class WebFragment : BaseFragment() {
    private val binding by lazy {
        val binds = WebBinding.inflate(LayoutInflater.from(requireContext()))

        return@lazy binds
    }

    private var targetUri : String by TargetUriDelegate()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webView = binding.webView
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()

        webView.settings.also {
            it.domStorageEnabled = true
            // The safe browsing setter exists only from API 26, so older releases skip it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.safeBrowsingEnabled = true
            }
            it.databaseEnabled = true
            it.javaScriptEnabled = true
            it.loadsImagesAutomatically = true
        }

        webView.loadUrl(targetUri)
    }

    companion object {
        const val DEFAULT_VALUE: String = "WebFragment"
    }

    /**
     * The title is the fixed DEFAULT_VALUE constant.
     */
    override val title: String
        get() = DEFAULT_VALUE
}
