/*
 * An OkHttp interceptor that checks connectivity before each request. When no connected network is
 * reported, it rebuilds the request with FORCE_CACHE so only a stored response can answer it.
 * Otherwise the request passes through unchanged.
 */
package com.custom.baselib.network

import android.content.Context
import android.net.ConnectivityManager
import com.custom.baselib.BaseApplication
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 无网时强制读取缓存
 */
class CacheForceInterceptorNoNet : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // With FORCE_CACHE and no stored entry, OkHttp returns a 504 response instead of going to
        // the network.
        if (!isNetConnected()) {
            request = request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build()
        }
        return chain.proceed(request)
    }

    @Suppress("DEPRECATION")
    private fun isNetConnected(): Boolean {
        // The connectivity service is reached through BaseApplication.instance, so that instance
        // must exist before the first request runs.
        val manager = BaseApplication.instance
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
