/*
 * Declares the app's HTTP endpoints as Retrofit suspend functions. Annotated paths are relative
 * and resolve against the base URL of the Retrofit instance that builds this interface, while
 * methods taking @Url use the full address passed in. Most calls return the BaseResponse envelope
 * holding either a typed payload or a loose JsonObject. getWeather and downloadFile return the raw
 * ResponseBody, which the caller must read and close, and userPoints returns nothing. @Streaming
 * on downloadFile keeps the body from being read into memory before it is handed back.
 */
package com.melvadex.wz.union.network

import com.custom.baselib.model.BaseResponse
import com.melvadex.wz.union.module.information.InformationModel
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit generates the implementation. A suspend call returns the converted body on a 2xx
 * status, throws HttpException on any other status, and throws an IOException on network failure.
 */
interface Api {
    /**
     * 检查版本更新
     */
    @GET("version")
    suspend fun checkUpdate(@Query("versionCode") code: Int, @Query("deviceType") type: Int = 0): BaseResponse<JsonObject>

    /**
     * 发送短信验证码
     */
    @POST("user/action/user/getAuthCode")
    suspend fun getMobileCode(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 注册接口
     */
    @POST("user/register")
    suspend fun registerUser(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 登录
     */
    @POST("user/action/user/login")
    suspend fun doLogin(@Body body: RequestBody): BaseResponse<JsonObject>

    /**
     * 首页数据
     */
    @GET("home")
    suspend fun getHomeData(): BaseResponse<JsonObject>

    /**
     * 首页新闻资讯
     */
    @GET
    suspend fun getHomeInformationList(@Url url: String): BaseResponse<List<InformationModel>>

    /**
     * 忘记密码
     */
    @POST("user/action/user/forget/password")
    suspend fun forgetPwd(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 获取个人中心首页数据
     */
    @GET("my")
    suspend fun getMyHomeData(): BaseResponse<JsonObject>

    /**
     * Sends no query or body and returns the user fields as an untyped JsonObject, so callers read
     * them by key name.
     */
    @GET("user/getUserInfo")
    suspend fun getUserInfoDetails(): BaseResponse<JsonObject>

    /**
     * 修改用户基本信息
     */
    @POST("user/update")
    suspend fun updateUserInfo(@Body body: RequestBody): BaseResponse<Any>


    /**
     * 修改头像
     */
    @Multipart
    @POST("user/upload/head")
    suspend fun updateHead(@Part body: MultipartBody.Part): BaseResponse<String>

    /**
     * 获取天气信息
     */
    @GET
    suspend fun getWeather(
        @Url url: String = "https://restapi.amap.com/v3/weather/weatherInfo",
        @Query("city") cityCode: String,
        @Query("key") key: String = "YOUR_AMAP_KEY"
    ): ResponseBody

    /**
     * 用户积分
     */
    @POST
    suspend fun userPoints(@Url url: String, @Body body: RequestBody)

    /**
     * 首页自定义栏目点击事件统计
     */
    @POST("clickService")
    suspend fun homeColumnStatistics(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 下载文件
     */
    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody

    /**
     * 获取文章初始化详情页面
     */
    @GET("app/getItemUrl")
    suspend fun getUrl(@Query("id") id: String): BaseResponse<JsonObject>
}
