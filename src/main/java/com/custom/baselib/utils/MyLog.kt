/*
 * Sends values to Logcat at debug level, and JSON to Logger's formatter.
 */
package com.custom.baselib.utils

import android.util.Log
import com.orhanobut.logger.Logger

object MyLog {
    var isDebug:Boolean = true

    fun d(any:Any){
        Log.d("isDebug", "" + any)
    }
    fun json(json:String) {
        Logger.json(json)
    }
}
