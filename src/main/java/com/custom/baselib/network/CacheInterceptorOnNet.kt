package com.custom.baselib.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 有网时的网络拦截器：响应可被缓存，但每次都要向服务器重新验证
 */
class CacheInterceptorOnNet : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=0")
            .build()
    }
}
