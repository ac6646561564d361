// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb), written for this project: called
// members only. The base callers extend; it drives AgentWeb's progress bar.
package com.just.agentweb

import android.webkit.WebView

open class WebChromeClient : android.webkit.WebChromeClient() {
    internal var agentWeb: AgentWeb? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        agentWeb?.onProgress(newProgress)
    }
}
