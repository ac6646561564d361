// Stand-in for AgentWeb's WebViewClient (com.just.agentweb), written for this project: called
// members only. The base callers extend; it shows AgentWeb's main-frame error view and keeps other
// apps' links out of the web view.
package com.just.agentweb

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

open class WebViewClient : android.webkit.WebViewClient() {
    internal var agentWeb: AgentWeb? = null

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) agentWeb?.showMainFrameError()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        request?.url?.let { agentWeb?.handleOtherScheme(it) } ?: false
}
