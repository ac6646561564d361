package com.custom.baselib.network

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.MyLog
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * 提供了构建retrofit-client 框架
 */
object HttpRepository {
    private const val DEFAULT_TIMEOUT = 30L

    fun <T> getApiService(service: Class<T>): T {
        return Retrofit.Builder()
            .run {
                baseUrl(BaseApplication.getInstance().getDoMainUrl())

                //添加请求头
                client(provideOkHttpClient())
                addConverterFactory(MyConverterFactory(Gson()))
                build()
            }
            .create(service)
    }

    /**
     * @return OkHttpClient
     */
    private fun provideOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .run {
                cache(getCache())
                addInterceptor(provideLoggingInterceptor()) //配置打印日志
                connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                addNetworkInterceptor(CacheInterceptorOnNet())
                addInterceptor(CacheForceInterceptorNoNet())
                addInterceptor(MyHeaderInterceptor())  //添加请求头及签名
                build()
            }


    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {

        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }


    /**
     * 设置缓存大小为50M
     */
    private fun getCache(): Cache {
        MyLog.d("BaseApplication.getInstance().externalCacheDir:${BaseApplication.getInstance().externalCacheDir}")
        return Cache(BaseApplication.getInstance().externalCacheDir, 50 * 1024 * 1024)
    }
}
