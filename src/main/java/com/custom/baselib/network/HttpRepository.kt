/*
 * Builds Retrofit service proxies on demand. Each call gets a new Retrofit and OkHttpClient that
 * share one lazily created disk cache. The base URL is read from BaseApplication at call time, so
 * a changed domain affects only proxies created afterwards. Application interceptors run in the
 * order added: logging, CacheForceInterceptorNoNet, MyHeaderInterceptor, then the optional host
 * rewrite.
 */
package com.custom.baselib.network

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.MyLog
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * 提供了构建retrofit-client 框架
 */
object HttpRepository {
    private const val DEFAULT_TIMEOUT = 30L

    /** 所有 client 共用一个缓存，同一目录上不能有两个 Cache */
    private val httpCache by lazy { getCache() }

    /**
     * Every call builds a fresh client with its own connection pool, so callers that hold on to
     * the returned proxy avoid repeating that work.
     */
    fun <T> getApiService(service: Class<T>): T {
        return Retrofit.Builder()
            .run {
                baseUrl(BaseApplication.instance.getDoMainUrl())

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
                // Logging is added first, so it sees a request before MyHeaderInterceptor adds the
                // did, timestamp, sign, token and auid headers.
                cache(httpCache)
                addInterceptor(provideLoggingInterceptor()) //配置打印日志
                connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                // A network interceptor runs only when a call really reaches the network, not when
                // httpCache answers it.
                addNetworkInterceptor(CacheInterceptorOnNet())
                addInterceptor(CacheForceInterceptorNoNet())
                addInterceptor(MyHeaderInterceptor())  //添加请求头及签名
                // 设置了 wz.api.host（如 http://127.0.0.1:8080）时，所有请求改发到该地址
                System.getProperty("wz.api.host")?.let { HttpUrl.get(it) }?.let { to ->
                    addInterceptor { chain -> chain.request().let { chain.proceed(it.newBuilder().url(it.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build()).build()) } }
                }
                build()
            }


    private fun provideLoggingInterceptor(): HttpLoggingInterceptor {

        return HttpLoggingInterceptor().apply {
            // BODY logs the headers and full bodies of every request and response.
            level = HttpLoggingInterceptor.Level.BODY
        }
    }


    /**
     * 设置缓存大小为50M
     */
    private fun getCache(): Cache {
        MyLog.d("BaseApplication.instance.externalCacheDir:${BaseApplication.instance.externalCacheDir}")
        // The cap is 50 * 1024 * 1024 = 52,428,800 bytes, and the directory is read only once
        // because httpCache is lazy.
        return Cache(BaseApplication.instance.externalCacheDir, 50 * 1024 * 1024)
    }
}
