/*
 * Opens the dialer prefilled with a number. A null context does nothing at all.
 */
package com.custom.baselib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object SysIntentUtil {
    /**
     * 打开拨号界面
     */
    fun jumpCallPhone(context: Context?, phone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        context?.startActivity(intent)
    }
}
