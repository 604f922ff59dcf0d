/*
 * Builds a browser screen from its arguments. Config sets the toolbar's colour, icon, title and
 * menu, and its headers go with the WebView's load of the url. The navigation button finishes the
 * hosting activity.
 */
package com.alletia.sbaseobjects

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.alletia.sbaseobjects.objects.SFragment
import java.io.Serializable

/**
 * A toolbar over a WebView that loads the "webview_url" argument with the headers of the "config"
 * argument.
 */
class SWebViewFragment : SFragment() {

    /**
     * Serializable so it can travel in the arguments Bundle; the Context is only read for the
     * default colour and is not kept.
     */
    class Config(context: Context) : Serializable {
        val headers = HashMap<String, String>()
        var txtColor: Int = ContextCompat.getColor(context, android.R.color.black)
        var showUrl: Boolean = false
        var showMenu: Boolean = true
        /**
         * 0 means no icon of its own, and the toolbar keeps whatever icon it already has.
         */
        var backImage: Int = 0
            private set

        fun addHeader(name: String, value: String) {
            headers[name] = value
        }

        fun setBackImage(resource: Int) {
            backImage = resource
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_swebview, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing url becomes an empty string, which is then loaded and shown as it is.
        val url = requireArguments().getString("webview_url") ?: ""
        // Without a config the defaults apply: a black title, no url as title, and the menu shown.
        val config = requireArguments().getSerializable("config") as Config? ?: Config(mContext)

        view.findViewById<Toolbar>(R.id.swebviewToolbar).apply {
            if (config.backImage != 0) setNavigationIcon(config.backImage)
            setNavigationOnClickListener { requireActivity().finish() }
            setTitleTextColor(config.txtColor)
            if (config.showUrl) title = url
            if (config.showMenu) {
                // The menu item hands the same url to an app that handles ACTION_VIEW for it.
                menu.add(R.string.open_in_browser).setOnMenuItemClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    true
                }
            }
        }
        view.findViewById<WebView>(R.id.swebview).apply {
            // With a WebViewClient set, links followed inside the page load in this WebView rather
            // than in another app.
            webViewClient = WebViewClient()
            loadUrl(url, config.headers)
        }
    }
}
