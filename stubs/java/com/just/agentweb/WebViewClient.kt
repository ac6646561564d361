// Stand-in for AgentWeb's WebViewClient (com.just.agentweb), written for this project: called
// members only. The base callers extend; AgentWeb wraps it to show its main-frame error view.
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
