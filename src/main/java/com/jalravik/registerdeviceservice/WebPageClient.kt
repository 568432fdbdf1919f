/*
 * A WebViewClient whose only override, onPageFinished, just defers to the default behaviour.
 */
package com.jalravik.registerdeviceservice

import android.webkit.WebView
import android.webkit.WebViewClient

internal class WebPageClient: WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }
}
