// Stand-in for AgentWeb (com.just.agentweb), written for this project: called members only.
// Puts a real android.webkit.WebView (with a thin progress bar over its top edge) into the given
// parent, applies the settings, JavaScript interface and clients, and loads the url.
package com.just.agentweb

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

class AgentWeb private constructor(builder: AgentBuilder) {

    enum class SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private val activity = builder.activity
    private val frame = FrameLayout(activity)
    private val progressBar: ProgressBar?
    private val errorLayout = builder.errorLayout
    private val errorClickId = builder.errorClickId
    private val openOtherPageWays = builder.openOtherPageWays
    private val interceptUnknownUrl = builder.interceptUnknownUrl
    private var errorView: View? = null

    val webCreator: WebCreator
    val webLifeCycle: WebLifeCycle

    init {
        val parent = checkNotNull(builder.parent) { "setAgentWebParent was not called" }
        val webView = WebView(activity)
        frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
        progressBar = builder.indicatorColor?.let { color ->
            ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100
                progressTintList = ColorStateList.valueOf(color)
                progressBackgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
                val barHeight = (builder.indicatorHeightDp * activity.resources.displayMetrics.density).toInt()
                frame.addView(this, FrameLayout.LayoutParams(-1, barHeight, Gravity.TOP))
            }
        }
        parent.addView(frame, builder.layoutParams ?: ViewGroup.LayoutParams(-1, -1))
        (builder.settings ?: object : AbsAgentWebSettings() {}).toSetting(webView)
        builder.jsInterfaces.forEach { (name, obj) -> webView.addJavascriptInterface(obj, name) }
        webView.webViewClient = (builder.webViewClient ?: WebViewClient()).also { it.agentWeb = this }
        webView.webChromeClient = (builder.webChromeClient ?: WebChromeClient()).also { it.agentWeb = this }
        webCreator = WebCreator(webView)
        webLifeCycle = WebLifeCycle(webView)
    }

    /** Goes back in the page history when it can; returns whether it did. */
    fun back(): Boolean {
        val webView = webCreator.webView
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    internal fun onProgress(progress: Int) {
        progressBar?.apply {
            this.progress = progress
            visibility = if (progress in 0 until 100) View.VISIBLE else View.GONE
        }
    }

    /** Shows the error layout over the web view; its click view hides it again and reloads. */
    internal fun showMainFrameError() {
        if (errorLayout == 0) return
        val view = errorView ?: LayoutInflater.from(activity).inflate(errorLayout, frame, false).also { view ->
            if (view.background == null) view.setBackgroundColor(Color.WHITE)
            (view.findViewById<View>(errorClickId) ?: view).setOnClickListener {
                view.visibility = View.GONE
                webCreator.webView.reload()
            }
            frame.addView(view, FrameLayout.LayoutParams(-1, -1))
            errorView = view
        }
        view.visibility = View.VISIBLE
        view.bringToFront()
    }

    /**
     * Links to schemes a web view cannot load (weixin://, tel:, ...). Returns true when the web view
     * must not load it: it was handed to another app, or unknown urls are intercepted.
     */
    internal fun handleOtherScheme(uri: Uri): Boolean {
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme in setOf("http", "https", "file", "about", "data", "javascript", "blob")) return false
        // In this stub ASK hands the link to another app at once, just as DERECT does; AgentWeb's
        // ASK first asks the user in a dialog.
        if (openOtherPageWays != DefaultWebClient.OpenOtherPageWays.DISALLOW) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return true
            } catch (e: ActivityNotFoundException) {
                // no app for it: fall through
            }
        }
        return interceptUnknownUrl
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): AgentBuilder = AgentBuilder(activity)
    }

    class AgentBuilder internal constructor(internal val activity: Activity) {
        internal var parent: ViewGroup? = null
        internal var layoutParams: ViewGroup.LayoutParams? = null
        internal var indicatorColor: Int? = null
        internal var indicatorHeightDp = 2
        internal var settings: AbsAgentWebSettings? = null
        internal var securityType = SecurityType.DEFAULT_CHECK
        internal var errorLayout = 0
        internal var errorClickId = 0
        internal val jsInterfaces = LinkedHashMap<String, Any>()
        internal var webChromeClient: WebChromeClient? = null
        internal var webViewClient: WebViewClient? = null
        internal var openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK
        internal var interceptUnknownUrl = false

        fun setAgentWebParent(v: ViewGroup, lp: ViewGroup.LayoutParams): AgentBuilder = apply {
            parent = v
            layoutParams = lp
        }

        fun useDefaultIndicator(color: Int, heightDp: Int): AgentBuilder = apply {
            indicatorColor = color
            indicatorHeightDp = heightDp
        }

        fun setAgentWebWebSettings(settings: AbsAgentWebSettings): AgentBuilder = apply { this.settings = settings }

        /**
         * The security type is stored but never read in this stub, unlike AgentWeb, which uses
         * STRICT_CHECK to vet JavaScript interfaces.
         */
        fun setSecurityType(type: SecurityType): AgentBuilder = apply { securityType = type }

        fun setMainFrameErrorView(@LayoutRes layoutRes: Int, @IdRes clickId: Int): AgentBuilder = apply {
            errorLayout = layoutRes
            errorClickId = clickId
        }

        fun addJavascriptInterface(name: String, obj: Any): AgentBuilder = apply { jsInterfaces[name] = obj }

        fun setWebChromeClient(client: WebChromeClient): AgentBuilder = apply { webChromeClient = client }

        fun setWebViewClient(client: WebViewClient): AgentBuilder = apply { webViewClient = client }

        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays): AgentBuilder = apply { openOtherPageWays = ways }

        fun interceptUnkownUrl(): AgentBuilder = apply { interceptUnknownUrl = true }

        fun createAgentWeb(): PreAgentWeb = PreAgentWeb(AgentWeb(this))
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun ready(): PreAgentWeb = this

        fun go(url: String?): AgentWeb {
            if (!url.isNullOrEmpty()) agentWeb.webCreator.webView.loadUrl(url)
            return agentWeb
        }
    }
}

class WebCreator internal constructor(val webView: WebView)

class WebLifeCycle internal constructor(private val webView: WebView) {
    /**
     * Only the view is paused and resumed here; AgentWeb's lifecycle also pauses and resumes the
     * WebView timers.
     */
    fun onPause() = webView.onPause()

    fun onResume() = webView.onResume()

    fun onDestroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }
}
