// Stand-in for AgentWeb's AbsAgentWebSettings (com.just.agentweb), written for this project: called
// members only. Subclasses call super.toSetting and then add their own settings.
package com.just.agentweb

import android.webkit.WebView

abstract class AbsAgentWebSettings {

    /** Applies plain page-fitting defaults to [webView]'s settings. */
    open fun toSetting(webView: WebView): AbsAgentWebSettings {
        // JavaScript stays off in this stub; AgentWeb's default settings turn it on.
        webView.settings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            textZoom = 100
            setSupportZoom(false)
        }
        return this
    }
}
