/*
 * Android helper singleton. It maps Chinese weather descriptions to mipmap icon ids, renders HTML
 * text and turns string maps into JSON request bodies. It also runs two API calls in a scope the
 * caller supplies, shows XPopup confirm dialogs, opens a WeChat mini program and shares a web page
 * to WeChat. getParam is the shared step: getMobileCode and updateUserInfo pass their maps through
 * it before calling Api. The only state is the weather table, which nothing here modifies.
 */
package com.melvadex.wz.union.common

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html
import android.text.Spanned
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import cn.jiguang.share.wechat.WechatMoments
import com.custom.baselib.model.BaseResponse
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.melvadex.wz.union.R
import com.melvadex.wz.union.network.Api
import com.melvadex.wz.union.widget.ShareBottomPop
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.ConfirmPopupView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import es.dmoral.toasty.Toasty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

object MyUtils {

    /**
     * Keys must match the description exactly, including compound forms such as 小雨-中雨. Several
     * keys share one resource name; for example 阵雨, 雷阵雨 and 雷阵雨并伴有冰雹 all give weather03.
     */
    private val map: HashMap<String, String> = hashMapOf(
        "晴" to "weather00",
        "多云" to "weather01",
        "阴" to "weather02",
        "阵雨" to "weather03",
        "雷阵雨" to "weather03",
        "雷阵雨并伴有冰雹" to "weather03",
        "雨夹雪" to "weather06",
        "小雨" to "weather07",
        "中雨" to "weather08",
        "大雨" to "weather09",
        "暴雨" to "weather10",
        "大暴雨" to "weather11",
        "特大暴雨" to "weather11",
        "阵雪" to "weather15",
        "小雪" to "weather14",
        "中雪" to "weather15",
        "大雪" to "weather16",
        "暴雪" to "weather17",
        "雾" to "weather18",
        "冻雨" to "weather19",
        "沙尘暴" to "weather20",
        "小雨-中雨" to "weather08",
        "中雨-大雨" to "weather09",
        "大雨-暴雨" to "weather10",
        "暴雨-大暴雨" to "weather11",
        "大暴雨-特大暴雨" to "weather11",
        "小雪-中雪" to "weather14",
        "中雪-大雪" to "weather15",
        "大雪-暴雪" to "weather16",
        "浮尘" to "weather20",
        "扬沙" to "weather20",
        "强沙尘暴" to "weather20",
        "飑" to "weather55",
        "龙卷风" to "weather33",
        "弱高吹雪" to "weather19",
        "轻雾" to "weather53",
        "霾" to "weather53"
    )

    /**
     * The key loop amounts to an exact lookup. An unknown description such as 晴转多云 returns 0, and
     * so does a table entry whose mipmap resource does not exist, because getIdentifier yields 0
     * then.
     */
    fun getWeatherIcon(context: Context, weather: String): Int {
        for (key in map.keys) {
            if (key == weather) {
                return getIdByName(context, map[key])
            }
        }
        return 0
    }

    /**
     * Resolves a resource entry name of type mipmap in the app's own package. A missing name gives
     * 0 rather than an exception.
     */
    fun getIdByName(context: Context, name: String?): Int {
        return context.resources.getIdentifier(name, "mipmap", context.packageName)
    }

    fun getHtmlText(text: String): Spanned {
        // Both branches parse with the legacy behaviour; the one-argument overload is the only
        // form available below API 24.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android API 24 及以上
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(text)
        }
    }

    /**
     * Each entry becomes one JSON member, so {"mobile":"138…","type":"1"} is sent as that JSON
     * text. With Android's JSONObject, putting a null value removes the key, so null entries are
     * left out of the body.
     */
    fun getParam(params: Map<String, String?>): RequestBody {
        val keys = params.keys
        val jsonObject = JSONObject()
        for (key in keys) {
            jsonObject.put(key, params[key])
        }
        return RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonObject.toString())
    }

    @Throws(JSONException::class)
    fun getHasMediaTypeParam(params: HashMap<String, String?>): RequestBody {
        val keys = params.keys
        val jsonObject = JSONObject()
        for (key in keys) {
            jsonObject.put(key, params[key])
        }
        // Uses the same serialization as getParam; only the media type set on the body differs.
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), jsonObject.toString())
    }

    /**
     * The response body is ignored. success runs only if the request returns without throwing, and
     * any failure handled by CustomExceptionHandler is reported through error with its msg. type
     * is sent as its decimal string.
     */
    fun getMobileCode(scope: CoroutineScope, mobile: String, type: Int, success: () -> Unit, error: (String) -> Unit) {
        scope.launch(CustomExceptionHandler {
            error(it.msg)
        }) {
            val params = HashMap<String, String?>()
            params["mobile"] = mobile
            params["type"] = type.toString()
            // The request runs on the IO dispatcher; success is then called back on the scope's
            // own dispatcher.
            withContext(Dispatchers.IO) {
                val apiService = HttpRepository.getApiService(Api::class.java)
                val param = getParam(params)
                apiService.getMobileCode(param)
            }
            success()
        }
    }

    /**
     * The map parameter shadows the weather table inside this method. value is not sent to the
     * server; it is only echoed to successCall together with the server's msg.
     */
    fun updateUserInfo(scope: CoroutineScope, map: Map<String, String?>, value: String, successCall: (String, String) -> Unit, error: CustomExceptionHandler) {
        scope.launch(error) {
            val baseResponse: BaseResponse<Any> = withContext(Dispatchers.IO) {
                val apiService = HttpRepository.getApiService(Api::class.java)
                val param = getParam(map)
                apiService.updateUserInfo(param)
            }
            successCall(baseResponse.msg, value)
        }
    }

    fun showHintDialog(context: Context, title: String, content: String, confirmCallBack: () -> Unit): ConfirmPopupView {
        // show() returns the popup itself, which is why the cast holds.
        val confirmPopupView = XPopup.Builder(context)
            .asConfirm(
                title, content,
                "取消", "确定",
                null, null, false
            ).show() as ConfirmPopupView
        // The confirm action closes the dialog first and runs confirmCallBack only once the
        // dismissal finishes. The cancel lambda is empty, so cancelling just closes the dialog.
        confirmPopupView.setListener({
            confirmPopupView.dismissWith { confirmCallBack() }
        }) {
        }
        return confirmPopupView
    }



    //注意  非自定义dialog调用show
    fun getHintDialogForce(context: Context, title: String, content: String, confirmCallBack: () -> Unit): ConfirmPopupView {
        // Works like showHintDialog, except the dialog cannot be closed with the back key or a
        // touch outside, and the last asConfirm flag is true.
        val confirmPopupView = XPopup.Builder(context).apply {
            dismissOnBackPressed(false)//不可使用返回键隐藏
            dismissOnTouchOutside(false)//不可点击空白处隐藏
        }.asConfirm(
            title, content,
            "取消", "确定",
            null, null, true
        ).show() as ConfirmPopupView
        confirmPopupView.setListener({
            confirmPopupView.dismissWith { confirmCallBack() }
        }) {
        }
        return confirmPopupView
    }


    fun openWxMiniProgram(context: Context, originalId: String, path: String, type: Int) {
        // If WeChat is missing, a toast is shown and no request is made.
        if (isWeiXinInstall(context)) {
            //appId: 为绑定到开放平台的appid
            val iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
            //调起微信
            val launch = WXLaunchMiniProgram.Req()
            // originalId is the mini program's original id, and type is passed straight through as
            // its miniprogramType.
            launch.userName = originalId
            //为待打开小程序的路径，可带参数（如'/home'，'/pages/item? id=1&name=mr')
            launch.path = path
            launch.miniprogramType = type
            iwxapi.sendReq(launch)
        } else {
            Toasty.error(context, "未安装微信").show()
        }
    }

    /**
     * Scans the installed package list for WeChat's package name and stops at the first match. It
     * returns false if no package matches.
     */
    private fun isWeiXinInstall(context: Context): Boolean {
        val packageManager = context.packageManager
        val packageInfo = packageManager.getInstalledPackages(0)
        var isInstallWeiXin = false
        for (i in packageInfo.indices) {
            val pn = packageInfo[i].packageName
            if (pn == "com.tencent.mm") {
                isInstallWeiXin = true
                break
            }
        }
        return isInstallWeiXin
    }

    /**
     * ShareBottomPop reports the chosen target as an index. The image comes from sharePicUrl when
     * it is non-empty and otherwise from the bundled share_logo drawable.
     */
    fun showSharePop(context: Context, shareTitle: String, shareDesc: String, shareUrl: String, sharePicUrl: String, callBack: (Boolean) -> Unit) {
        XPopup.Builder(context).asCustom(ShareBottomPop(context) {
            val params = ShareParams()
            // 网页分享
            params.shareType = 3
            params.title = shareTitle
            params.text = shareDesc
            params.url = shareUrl
            if (sharePicUrl.isNotEmpty()) {
                params.setImageUrl(sharePicUrl)
            } else {
                params.imageData = BitmapFactory.decodeResource(context.resources, R.drawable.share_logo)
            }
            JShareInterface.share(
                if (it == 0) {
                    Wechat.Name
                } else {
                    WechatMoments.Name
                }, params, object : PlatActionListener {
                    // callBack receives true only on completion; an error and a user cancel both
                    // report false.
                    override fun onComplete(platform: Platform, action: Int, data: HashMap<String, Any?>) {
                        callBack(true)
                    }

                    override fun onError(platform: Platform, action: Int, errorCode: Int, error: Throwable) {
                        callBack(false)
                    }

                    override fun onCancel(platform: Platform, action: Int) {
                        callBack(false)
                    }

                }
            )
        }
        ).show()
    }

}
