// Stand-in for AgentWeb's WebChromeClient (com.just.agentweb), written for this project: called
// members only. The base callers extend; AgentWeb wraps it to drive its progress bar.
package com.just.agentweb

open class WebChromeClient : android.webkit.WebChromeClient()
