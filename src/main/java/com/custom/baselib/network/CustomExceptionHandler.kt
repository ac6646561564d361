/*
 * Turns every uncaught coroutine failure into a CustomException for the supplied callback. A
 * CustomException passes through unchanged, while any other throwable becomes code 3000 with a
 * fixed message, so the callback never sees the original cause.
 */
package com.custom.baselib.network

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.MyLog
import es.dmoral.toasty.Toasty
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CustomExceptionHandler(var invoke: (exception: CustomException) -> Unit) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        MyLog.d("handleException:$exception")
        if (exception is CustomException) {

            invoke(exception)
            if (exception.code == 401) { //用户信息过期
                // The callback has already run by now, so anything it reads from BaseApplication
                // still shows the old user info and token.
                BaseApplication.instance.updateUserInfo(null)
                BaseApplication.instance.setLoginUserToken(null)
                Toasty.normal(BaseApplication.instance, "用户信息已过期，请重新登录").show()
            }
        } else {
            invoke(CustomException(3000, "网络有了点问题，请稍后重试"))
        }
    }
}
