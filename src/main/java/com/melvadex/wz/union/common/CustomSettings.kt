/*
 * Extends AgentWeb's settings so that every web view it prepares gets the library defaults, then
 * two extra WebSettings flags.
 */
package com.melvadex.wz.union.common

import android.webkit.WebView
import com.just.agentweb.AbsAgentWebSettings

/**
 * Web view settings for the in-app pages: the base defaults plus JavaScript and DOM storage, which
 * the H5 pages need for their bridge calls and local state.
 */
class CustomSettings : AbsAgentWebSettings() {

    override fun toSetting(webView: WebView): AbsAgentWebSettings {
        // The flags are set after super, so they keep the final say over these two settings.
        super.toSetting(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        return this
    }
}
