// Part of the AgentWeb stand-in (com.just.agentweb), written for this project: the wrappers AgentWeb
// sets on its WebView. They hand every callback on to the caller's client, and add the main-frame
// error view, the progress bar and the handling of other apps' links.
package com.just.agentweb

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

internal class ClientWrapper(
    private val client: android.webkit.WebViewClient,
    private val agentWeb: AgentWeb
) : android.webkit.WebViewClient() {

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        client.onReceivedError(view, request, error)
        if (request?.isForMainFrame == true) agentWeb.showMainFrameError()
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        @Suppress("DEPRECATION")
        client.onReceivedError(view, errorCode, description, failingUrl)
        agentWeb.showMainFrameError()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        client.shouldOverrideUrlLoading(view, request) || (request?.url?.let { agentWeb.handleOtherScheme(it) } ?: false)

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = client.onPageStarted(view, url, favicon)

    override fun onPageFinished(view: WebView?, url: String?) = client.onPageFinished(view, url)

    override fun onLoadResource(view: WebView?, url: String?) = client.onLoadResource(view, url)

    override fun onPageCommitVisible(view: WebView?, url: String?) = client.onPageCommitVisible(view, url)

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? =
        client.shouldInterceptRequest(view, request)

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) =
        client.onReceivedHttpError(view, request, errorResponse)

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) =
        client.onFormResubmission(view, dontResend, resend)

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) =
        client.doUpdateVisitedHistory(view, url, isReload)

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) =
        client.onReceivedSslError(view, handler, error)

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) =
        client.onReceivedClientCertRequest(view, request)

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) =
        client.onReceivedHttpAuthRequest(view, handler, host, realm)

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean = client.shouldOverrideKeyEvent(view, event)

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) = client.onUnhandledKeyEvent(view, event)

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) = client.onScaleChanged(view, oldScale, newScale)

    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) =
        client.onReceivedLoginRequest(view, realm, account, args)

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean =
        client.onRenderProcessGone(view, detail)

    override fun onSafeBrowsingHit(view: WebView?, request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?) =
        client.onSafeBrowsingHit(view, request, threatType, callback)
}

internal class ChromeClientWrapper(
    private val client: android.webkit.WebChromeClient,
    private val agentWeb: AgentWeb
) : android.webkit.WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        agentWeb.onProgress(newProgress)
        client.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) = client.onReceivedTitle(view, title)

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) = client.onReceivedIcon(view, icon)

    override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) =
        client.onReceivedTouchIconUrl(view, url, precomposed)

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) = client.onShowCustomView(view, callback)

    override fun onHideCustomView() = client.onHideCustomView()

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean =
        client.onCreateWindow(view, isDialog, isUserGesture, resultMsg)

    override fun onRequestFocus(view: WebView?) = client.onRequestFocus(view)

    override fun onCloseWindow(window: WebView?) = client.onCloseWindow(window)

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        client.onJsAlert(view, url, message, result)

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        client.onJsConfirm(view, url, message, result)

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean =
        client.onJsPrompt(view, url, message, defaultValue, result)

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        client.onJsBeforeUnload(view, url, message, result)

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) =
        client.onGeolocationPermissionsShowPrompt(origin, callback)

    override fun onGeolocationPermissionsHidePrompt() = client.onGeolocationPermissionsHidePrompt()

    override fun onPermissionRequest(request: PermissionRequest?) = client.onPermissionRequest(request)

    override fun onPermissionRequestCanceled(request: PermissionRequest?) = client.onPermissionRequestCanceled(request)

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean = client.onConsoleMessage(consoleMessage)

    override fun getDefaultVideoPoster(): Bitmap? = client.defaultVideoPoster

    override fun getVideoLoadingProgressView(): View? = client.videoLoadingProgressView

    override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) = client.getVisitedHistory(callback)

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean = client.onShowFileChooser(webView, filePathCallback, fileChooserParams)
}
