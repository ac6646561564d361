/*
 * Shows a web page in an AgentWeb view under its own top bar, and exposes a JavaScript bridge
 * object named wzUnionObject only to pages whose host is on a fixed list. start packs the extras,
 * initData reads them, and init builds the web view, fills login placeholders into the URL and
 * loads it. The web view client adds or removes the bridge on every main-frame navigation, so the
 * bridge follows the page being shown rather than only the first URL. File-chooser requests from
 * the page are answered through uploadMessageAboveL after a permission check and an image picker,
 * and lifecycle events are passed on to AgentWeb.
 */
package com.melvadex.wz.union.module.news_detail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.MyLog
import com.custom.baselib.utils.singleClick
import com.melvadex.wz.union.App
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseActivityImpl
import com.melvadex.wz.union.common.CustomSettings
import com.melvadex.wz.union.common.GlideEngine
import com.melvadex.wz.union.common.GlobalLayoutUtils
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.entity.UserInfo
import com.google.gson.Gson
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

import java.io.File

class NewsDetailActivity : BaseActivityImpl() {
    companion object{
        /** INTENT resID params */
        const val KEY_ID = "news_id"
        /** INTENT title params */
        const val KEY_TITLE = "news_title"
        /** INTENT url params */
        const val KEY_URL = "news_url"
        /** INTENT top bar show title params */
        const val KEY_IS_SHOW_TITLE = "is_show_title"
        /** INTENT webview progress bar color */
        const val KEY_WEB_PB_COLOR  = "web_pb_color"

        /**
         * pbColor defaults to -1, which initData maps to the red colour resource; isShowTitle
         * false hides the whole top card instead of leaving the title blank.
         */
        fun start(context: Context, resId: String?, title: String?, url: String?,isShowTitle:Boolean = true,pbColor:Int = -1){
            val intent = Intent(context,NewsDetailActivity::class.java)
            intent.putExtra(KEY_ID,resId)
            intent.putExtra(KEY_TITLE,title)
            intent.putExtra(KEY_URL,url)
            intent.putExtra(KEY_IS_SHOW_TITLE,isShowTitle)
            intent.putExtra(KEY_WEB_PB_COLOR,pbColor)
            context.startActivity(intent)
        }

    }

    /** resId */
    private var resId : String = ""
    /** top title */
    private var topTitle : String = ""
    /** url */
    private var url : String = ""
    /** is show top title */
    private var showTitle : Boolean = true
    /** webview pb color */
    private var webPbColor : Int = -1

    /** AgentWeb */
    private lateinit var agentWeb : AgentWeb
    /** web file picker */
    var uploadMessageAboveL : ValueCallback<Array<Uri>> ? = null

    override fun initData() {
        intent?.let {
            resId = it.getStringExtra(KEY_ID).orEmpty()
            topTitle = it.getStringExtra(KEY_TITLE).orEmpty()
            url = it.getStringExtra(KEY_URL).orEmpty()
            showTitle = it.getBooleanExtra(KEY_IS_SHOW_TITLE,true)
            // A missing extra and the -1 default of start both end up as the red colour resource,
            // while missing strings become empty through orEmpty.
            webPbColor = it.getIntExtra(KEY_WEB_PB_COLOR,ContextCompat.getColor(this@NewsDetailActivity,R.color.red_color))
            if(webPbColor == -1){
                webPbColor = ContextCompat.getColor(this@NewsDetailActivity,R.color.red_color)
            }
        }
    }

    override fun init() {
        setTitleVisible(false)
        if(showTitle){
            // Titles longer than 8 characters are cut to 8 plus two dots, so a 10-character title
            // ABCDEFGHIJ shows as ABCDEFGH.. while an 8-character title shows whole; setTitle in
            // H5Interface applies the same rule.
            if(topTitle.length > 8){
                findViewById<TextView>(R.id.news_detail_title).text = topTitle.substring(0,8) + ".."
            }else{
                findViewById<TextView>(R.id.news_detail_title).text = topTitle
            }
        }else{
            findViewById<CardView>(R.id.news_detail_top_cd).visibility = View.GONE
        }

        GlobalLayoutUtils(this@NewsDetailActivity,false)
        /** 页面加载 */
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.fl_container),FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT))//传入LayoutParams
            .useDefaultIndicator(webPbColor,2)// 使用默认进度条
            .setAgentWebWebSettings(CustomSettings())
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setMainFrameErrorView(R.layout.layout_custom_error,R.id.error_tv)
            .addJavascriptInterface("wzUnionObject",H5Interface())
            .setWebChromeClient(MyWebChromeClient())
            .setWebViewClient(MYWebViewClient())
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .interceptUnkownUrl()//拦截找不到相关页面的Scheme
            .createAgentWeb()
            .ready()
            .go(getUrl())
        // Downloads are not handled in the app: the URL is handed to any app that can view it, and
        // a toast is shown when none is installed.
        agentWeb.webCreator?.webView?.setDownloadListener { url, _, _, _, _ ->
            val uri: Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                toastError("没有可以打开该链接的应用")
            }
        }
        //关闭
        val closeView = findViewById<ImageView>(R.id.news_detail_close)
        closeView.singleClick {
            finish()
        }
        //返回
        val backView = findViewById<ImageView>(R.id.news_detail_back)
        backView.singleClick {
            // back() returns false when the web view has no history left, so pressing back on the
            // starting page closes the activity; onBackPressed follows the same rule.
            if(!agentWeb.back()){
                finish()
            }
        }



        // The builder above attaches the bridge before any host check, so it is removed here when
        // the starting URL's host is not listed; url was already rewritten by getUrl, which
        // changes the host only if a placeholder sits inside it.
        if(!isTrustedUrl(url)){
            agentWeb.webCreator.webView.removeJavascriptInterface("wzUnionObject")
        }
    }

    /** JS 接口只开放给这些域名（及其子域名）的页面 */
    private fun isTrustedUrl(url: String?): Boolean {
        // A URL with no parsable host, including an empty string, is rejected. A listed name n
        // matches n itself and any subdomain such as a.n, while xn fails because the suffix must
        // include the leading dot.
        val host = Uri.parse(url.orEmpty()).host ?: return false
        return listOf("app.union.example", "shopping.union.example", "wenzhou-client").any { host == it || host.endsWith(".$it") }
    }

    /** 跳到外部页面时撤下 JS 接口，回到受信任页面时再挂上 */
    private fun exposeBridge(webView: WebView?, pageUrl: String?) {
        // Runs on each main-frame navigation and each page start, so the bridge is present only
        // while a listed host is loading; a null webView makes both branches do nothing.
        if (isTrustedUrl(pageUrl)) {
            webView?.addJavascriptInterface(H5Interface(), "wzUnionObject")
        } else {
            webView?.removeJavascriptInterface("wzUnionObject")
        }
    }

    /**
     * attach login info for url
     */
    private fun getUrl() : String{
        // Replaces every {0} with the login token, {1} with the Android ID and {2} with the user's
        // uid, then writes the result back to url. A null user info puts the text null in place of
        // {2}, because toString is called on a nullable value. Only the template from before
        // substitution is logged. A second call finds no placeholders left and returns the same
        // string.
        val rawUrl = url
        if(url.contains("{0}")){
            url = url.replace("{0}",App.instance.getLoginUserToken())
        }
        if(url.contains("{1}")){
            url = url.replace("{1}", CommonUtils.getAndroidId())
        }
        if(url.contains("{2}")){
            url = url.replace("{2}", App.instance.myUserInfo?.uid.toString())
        }
        MyLog.d("显示的url:${rawUrl}")
        return url
    }


    inner class H5Interface{

        @JavascriptInterface
        fun getLoginToken() : String{
            // When checkLogin reports no login, the page gets an empty string instead of a token.
            if(checkLogin()){
                return App.instance.getLoginUserToken()
            }
            return ""
        }

        /** is user login */
        @JavascriptInterface
        fun isLogin() : Boolean{
            return checkLogin()
        }

        /** close current page */
        @JavascriptInterface
        fun finishPage(){
            finish()
        }

        /** update user info */
        @JavascriptInterface
        fun updateUserInfo(content : String){
            // Malformed or mismatched JSON is caught and only logged, so the page gets no signal
            // that the update failed.
            try {
                MyLog.d("updateUserInfo 传递参数:${content}")
                App.instance.updateUserInfo(Gson().fromJson(content,UserInfo::class.java))
            }catch (e : Exception){
                MyLog.d("exception")
            }
        }

        /** change title */
        @JavascriptInterface
        fun setTitle(title : String){
            MyLog.d("title:${title}")
            runOnUiThread {
                if(title.length > 8){
                    findViewById<TextView>(R.id.news_detail_title).text = title.substring(0,8) + ".."
                }else{
                    findViewById<TextView>(R.id.news_detail_title).text = title
                }
            }
        }

        /** do share */
        @JavascriptInterface
        fun doShare(shareTitle: String,shareDesc: String,shareUrl: String,sharePicUrl : String){
            runOnUiThread {
                MyUtils.showSharePop(mContext,shareTitle,shareDesc,shareUrl,sharePicUrl) { }
            }
        }

        /**
         * launch wx mini program
         *
         * [id] wx original id
         * [path] launch page
         * [type] mini program version type
         */
        @JavascriptInterface
        fun launchMiniProgram(id : String , path : String , type : Int){
            runOnUiThread {
                MyUtils.openWxMiniProgram(mContext,id, path, type)
            }
        }
    }

    /**
     * Each lifecycle call goes to AgentWeb before super, so the web view pauses, resumes and is
     * torn down along with the activity.
     */
    override fun onPause() {
        agentWeb.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        if(!agentWeb.back()){
            finish()
        }
    }


    private inner class MyWebChromeClient : WebChromeClient(){
        /**
         * Returning true tells the web view that the app will answer filePathCallback itself.
         * Every path through choosePhoto and its permission handlers then calls onReceiveValue,
         * with null meaning nothing was chosen. The callback is stored in uploadMessageAboveL
         * because the answer arrives later, from the picker.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            uploadMessageAboveL = filePathCallback
            choosePhoto()
            return true
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if(title.isNullOrEmpty())return
        }
    }

    private fun choosePhoto() {
        // Both storage permissions are required. The rationale step goes straight on to the system
        // prompt, and a denial or a never-ask-again answer gives the page null and shows a toast.
        withPermissionsCheck(android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::choosePhotoDenied,
            onNeverAskAgain = ::choosePhotoNeverAskAgain) {
            // The picker allows exactly one image, and this list is created anew on each
            // choosePhoto call, so earlier picks never carry over.
            val selectList : MutableList<LocalMedia> = ArrayList()
            //图片选择
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .imageFormat(".png")
                .isCompress(true)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    // Builds one file URI per picked image: the compressed file if compression
                    // ran, otherwise androidQToPath when it is set, otherwise the original path.
                    // Nothing is delivered when either the result or the stored callback is null.
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if(result == null || uploadMessageAboveL == null)return
                        selectList.addAll(result)
                        val uriList : MutableList<Uri> = ArrayList()
                        selectList.forEach { localMedia ->
                            if(localMedia.isCompressed){
                                uriList.add(Uri.fromFile(File(localMedia.compressPath)))
                            }else{
                                val path : String = if(localMedia.androidQToPath.isNullOrEmpty()){
                                    localMedia.path
                                }else{
                                    localMedia.androidQToPath
                                }
                                uriList.add(Uri.fromFile(File(path)))
                            }

                        }
                        uploadMessageAboveL?.onReceiveValue(uriList.toTypedArray())
                    }

                    // Cancelling the picker answers with null, which closes the page's pending
                    // file request.
                    override fun onCancel() {
                        uploadMessageAboveL?.onReceiveValue(null)
                    }
                })
        }
    }

    private fun choosePhotoDenied(){
        uploadMessageAboveL?.onReceiveValue(null)
        toastError("没有文件读写权限!")
    }
    private fun choosePhotoNeverAskAgain(){
        uploadMessageAboveL?.onReceiveValue(null)
        toastError("没有文件读写权限!")
    }

    private fun requestPermission(request : PermissionRequest) {
        request.proceed()
    }




    private inner class MYWebViewClient : WebViewClient() {
        /**
         * Only main-frame requests switch the bridge, so an iframe that navigates elsewhere leaves
         * the bridge as the top page set it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request?.isForMainFrame == true) exposeBridge(view, request.url.toString())
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Page start repeats the check with the URL actually being loaded, which covers loads that
         * never pass through shouldOverrideUrlLoading, such as the first one started by go.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            exposeBridge(view, url)
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // The load is cancelled before super is called, so a page with a certificate error is
            // not shown; a null handler throws.
            handler?.let {
                it.cancel()
                super.onReceivedSslError(view, it, error)
            }?:let{
                throw NullPointerException()
            }
        }
    }



    /**
     * The layout must contain every id looked up in init and setTitle: the top card, the title
     * text, the back and close icons, and fl_container, which hosts the web view.
     */
    override fun getContentLayoutId(): Int = R.layout.layout_news_detail

    override fun isShowBack(): Boolean = true
}
