/*
 * Checks rules that lie below the screens. These are how MyConverterFactory unwraps the server's
 * code, msg and data envelope, and how CustomExceptionHandler turns failures and a 401 into app
 * state. Further tests cover what survives an app restart through the disk cache, the password and
 * mobile regexes, and the server's refusal of a request whose sign header was altered. envelope
 * runs one JSON string through the same converter Retrofit uses, with no network call. restartApp
 * builds a second App over the existing files, so cached state is read back as on a fresh start.
 */
package com.melvadex.wz.union

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.custom.baselib.model.BaseResponse
import com.custom.baselib.network.CustomException
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.network.MyConverterFactory
import com.custom.baselib.network.MyHeaderInterceptor
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.RegexUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.network.Api
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import retrofit2.Retrofit

class RulesTest : AppTest() {
    private fun api() = HttpRepository.getApiService(Api::class.java)

    @Suppress("UNCHECKED_CAST")
    private fun envelope(json: String): BaseResponse<JsonObject> {
        val type = object : TypeToken<BaseResponse<JsonObject>>() {}.type
        // The Retrofit instance only fills the converter's signature; no request is made and its
        // base URL is never used.
        val converter = MyConverterFactory(Gson()).responseBodyConverter(type, arrayOf(), Retrofit.Builder().baseUrl("http://h/").build())
        return converter.convert(ResponseBody.create(null, json)) as BaseResponse<JsonObject>
    }

    /** A new App over the same files, started as the system starts one. */
    private fun restartApp(): App = App().also {
        // Application.attach is not public, so it is called by reflection with the current app's
        // base context, which gives the new App the same files before onCreate reads the cache.
        ReflectionHelpers.callInstanceMethod<Unit>(Application::class.java, it, "attach", ClassParameter.from(Context::class.java, app.baseContext))
        it.onCreate()
    }

    @Test
    fun responseEnvelope() {
        // Codes 200 and 0 are accepted, and 0 even with null data. Every other code tried here,
        // with or without data, throws CustomException carrying the envelope's code and msg.
        assertEquals(1, envelope("""{"code":200,"msg":"ok","data":{"a":1}}""").data!!["a"].asInt)
        val noData = assertThrows(CustomException::class.java) { envelope("""{"code":500,"msg":"m"}""") }
        assertEquals(500 to "m", noData.code to noData.msg)
        envelope("""{"code":0,"msg":"done","data":null}""").let {
            assertNull(it.data)
            assertEquals("done", it.msg)
        }
        for (code in listOf(1, 201, 401, 500)) {
            val e = assertThrows(CustomException::class.java) { envelope("""{"code":$code,"msg":"m$code","data":{"a":1}}""") }
            assertEquals(code, e.code)
            assertEquals("m$code", e.msg)
        }
        // A real login with a wrong password must surface the same exception type, carrying the
        // server's 500 and message.
        val e = assertThrows(CustomException::class.java) { runBlocking { api().doLogin(MyUtils.getParam(mapOf("mobile" to "13800000001", "password" to "x"))) } }
        assertEquals(500 to "账号或密码错误", e.code to e.msg)
    }

    @Test
    fun errorHandler() {
        registerAndLogin()
        var got: CustomException? = null
        // A blank nickname is refused with 500, and the handler receives it but must leave the
        // user logged in.
        MainScope().launch(CustomExceptionHandler { got = it }) { api().updateUserInfo(MyUtils.getParam(mapOf("nickname" to " "))) }
        idleUntil { got != null }
        assertEquals(500, got!!.code)
        assertNotNull(app.myUserInfo)
        // An IOException is mapped to code 3000 with a network-problem message, again without
        // logging out.
        CustomExceptionHandler { got = it }.handleException(EmptyCoroutineContext, IOException("down"))
        assertEquals(3000 to "网络有了点问题，请稍后重试", got!!.code to got!!.msg)
        assertNotNull(app.myUserInfo)
        // A stale token makes the server answer 401, which the handler turns into a logout: no
        // user, an empty token and an expired-session toast.
        app.setLoginUserToken("stale")
        got = null
        MainScope().launch(CustomExceptionHandler { got = it }) { api().getUserInfoDetails() }
        idleUntil { got != null }
        assertEquals(401, got!!.code)
        assertNull(app.myUserInfo)
        assertEquals("", app.getLoginUserToken())
        assertEquals("用户信息已过期，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun diskCacheSurvivesRestart() {
        val user = registerAndLogin()
        val token = app.getLoginUserToken()
        // Marking n101 twice must store it only once, and n10 must stay unmarked although it is a
        // prefix of n101. Marked ids get #999999 and unmarked ones #333333.
        CommonUtils.setClickStatus("n101")
        CommonUtils.setClickStatus("n102")
        CommonUtils.setClickStatus("n101")
        CommonUtils.setClickStatus("")
        var fresh = restartApp()
        assertEquals(user.uid, fresh.myUserInfo!!.uid)
        assertEquals(user.nickname, fresh.userName)
        assertEquals(token, fresh.getLoginUserToken())
        val tv = TextView(fresh)
        for ((id, color) in listOf("n101" to "#999999", "n102" to "#999999", "n103" to "#333333", "n10" to "#333333")) {
            CommonUtils.setTextColor(tv, id)
            assertEquals(id, Color.parseColor(color), tv.currentTextColor)
        }
        assertEquals(1, Regex("n101").findAll(CacheDiskStaticUtils.getString("information_status")!!).count())
        // Clearing both before the second restart shows that a logged-out state persists too.
        fresh.updateUserInfo(null)
        fresh.setLoginUserToken(null)
        fresh = restartApp()
        assertNull(fresh.myUserInfo)
        assertEquals("", fresh.getLoginUserToken())
    }

    @Test
    fun passwordAndMobileRules() {
        // A password needs at least 8 characters, only letters and digits, and at least one of
        // each. abc1234 is too short, abc 12345 has a space and abc12345! a symbol.
        for (ok in listOf("abc12345", "A1b2C3d4e5", "12345678a")) assertTrue(ok, RegexUtils.checkPwd(ok))
        for (bad in listOf("abc1234", "abcdefgh", "12345678", "abc 12345", "abc12345!", "")) assertFalse(bad, RegexUtils.checkPwd(bad))
        assertTrue(RegexUtils.isMobileSimple("13800000001"))
        // A mobile must be exactly 11 digits starting with 1, so lengths 10 and 12, a letter or a
        // leading space all fail.
        for (bad in listOf("1380000000", "138000000011", "23800000001", "1380000000a", " 13800000001", ""))
            assertFalse(bad, RegexUtils.isMobileSimple(bad))
    }

    @Test
    fun serverChecksSign() {
        val host = System.getProperty("wz.api.host")
        val get = Request.Builder().url("$host/gbs/api/version?versionCode=99&deviceType=0").build()
        val post = Request.Builder().url("$host/gbs/api/clickService").post(MyUtils.getParam(mapOf("serviceId" to "服务A"))).build()
        for (request in listOf(get, post)) {
            for (tamper in listOf(false, true)) {
                val client = OkHttpClient.Builder().addInterceptor(MyHeaderInterceptor()).apply {
                    // Added after MyHeaderInterceptor, this overwrites the computed sign with a
                    // fixed value, so the server sees a signature that does not match.
                    if (tamper) addInterceptor { it.proceed(it.request().newBuilder().header("sign", "0".repeat(32)).build()) }
                }.build()
                val code = JSONObject(client.newCall(request).execute().body()!!.string()).getInt("code")
                // The message joins the method and the flag, for example GETtrue, so a failure
                // names its case. Signed requests get 200 and altered ones 403.
                assertEquals(request.method() + tamper, if (tamper) 403 else 200, code)
            }
        }
    }
}
