/*
 * Groups shared Android UI helpers: keyboard control, random strings, device id, date text,
 * pull-to-refresh styling, file URIs, loading dialogs and a clicked-item marker. The refresh setup
 * attaches a header and a footer that share the same arrow, sizes and finish time. The
 * click-status functions share one comma-separated string in the disk cache. setClickStatus writes
 * that string and getClickStatus reads it. setTextColor uses getClickStatus to grey out items
 * already clicked.
 */
package com.custom.baselib.utils

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.FileProvider
import com.custom.baselib.BaseApplication
import com.custom.baselib.R
import com.custom.baselib.base.BaseConstants
import com.custom.baselib.weight.LoadingDialog
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

object CommonUtils {
    /**
     * 强制显示/隐藏键盘
     */
    fun toggleSoftInput(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Shows the keyboard when hidden and hides it when shown; with HIDE_NOT_ALWAYS, a keyboard
        // shown with SHOW_FORCED is not hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 隐藏键盘
     */
    fun hideSoftInput(context: Context, view: View) {
        val imm = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the view's window token is used, so the view must be attached to a window for the
        // call to act.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 让view可以获取焦点
     */
    fun removeFocus(view: View) {
        // Both flags are set so the view can take focus from touch as well as from key navigation.
        view.isFocusable = true
        view.isFocusableInTouchMode = true
    }



    fun getRandomString(len: Int): String { //len表示生成字符串的长度
        // 字符取自 a 到 i
        val cs = CharArray(len)
        val random = Random()
        for (i in 0 until len) {
            // nextInt(9) yields 0 to 8, so codes run from 97 to 105; a len of 0 returns an empty
            // string, and a negative len throws from CharArray.
            cs[i] = (random.nextInt(9) + 97).toChar()
        }
        return String(cs)
    }
    fun getAndroidId(): String {
        return Settings.Secure.getString(
            BaseApplication.instance.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    fun getDateStr(format: String): String {
        // Locale.CHINA fixes month and day names regardless of the device language; a fresh
        // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
        val dd = SimpleDateFormat(format, Locale.CHINA)
        return dd.format(Date(System.currentTimeMillis()))
    }

    fun setRefreshAttribute(ctx: Context, refresh: SmartRefreshLayout) {
        refresh.setReboundDuration(500)
        refresh.setEnableAutoLoadMore(false)
        // Load-more is off, yet a footer is still attached, so a caller that re-enables load-more
        // gets the styled footer.
        refresh.setEnableLoadMore(false)
        refresh.setRefreshHeader(getRefreshHeader(ctx))
        refresh.setRefreshFooter(getRefreshFooter(ctx))

    }
    private fun getRefreshHeader(ctx: Context): ClassicsHeader {
        val header = ClassicsHeader(ctx)
        header.setTextSizeTitle(14f)
        // Hides the last-refresh timestamp line under the header title.
        header.setEnableLastTime(false)
        header.setArrowResource(R.mipmap.ic_pulltorefresh_arrow)
        header.setDrawableSize(15f)
        header.setDrawableMarginRight(7f)
        header.setFinishDuration(500)
        return header
    }

    private fun getRefreshFooter(ctx: Context): ClassicsFooter {
        val footer = ClassicsFooter(ctx)
        footer.setTextSizeTitle(14f)
        footer.setArrowResource(R.mipmap.ic_pulltorefresh_arrow)
        footer.setDrawableSize(15f)
        footer.setDrawableMarginRight(7f)
        footer.setFinishDuration(500)
        // Unlike the header, the footer gets a white background.
        footer.setBackgroundColor(Color.WHITE)
        return footer
    }

    /**
     * 获取文件Uri，需要对版本进行判断
     */
    fun getFileUri(ctx: Context, file: File): Uri { // 兼容android7.0
        val fileUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(
                ctx,
                ctx.packageName + ".fileprovider",
                file
            )
        } else {
            fileUri = Uri.fromFile(file)
        }
        return fileUri
    }

    fun getLoadingDialog(ctx: Context): LoadingDialog {
        // Same cancelable setup as the overload below, but with an empty message.
        return LoadingDialog.Builder(ctx)
            .setMessage("")
            .setCancelable(true)
            .setShowMessage(true)
            .setCancelOutside(true).create()
    }
    fun getLoadingDialog(ctx: Context, msg: String): LoadingDialog {
        return LoadingDialog.Builder(ctx)
            .setMessage(msg)
            .setCancelable(true)
            .setShowMessage(true)
            .setCancelOutside(true).create()
    }

    /**
     * Remembers clicked ids in the disk cache as a comma-ended list. Null or empty ids are ignored,
     * and an id already in the list is not added again.
     */
    fun setClickStatus(resId:String?) {
        if (resId.isNullOrEmpty()) {
            return
        }
        // 获取当前key的文字，看看
        val resStr = CacheDiskStaticUtils.getString(BaseConstants.INFORMATION_CLICK_STATUS)
        // 为空
        if (resStr.isNullOrEmpty()) {
            CacheDiskStaticUtils.put(BaseConstants.INFORMATION_CLICK_STATUS, "$resId,")
        } else {
            // Split of a stored "a1,b2," gives [a1, b2, ""]; for "b2" nothing is written, while
            // for "c3" the value becomes "a1,b2,c3,".
            if (!resStr.split(",").contains(resId)) {
                CacheDiskStaticUtils.put(BaseConstants.INFORMATION_CLICK_STATUS, "$resStr$resId,")
            }
        }
    }

    private fun getClickStatus(resId:String?):Boolean {
        if (resId.isNullOrEmpty()) {
            return false
        }
        // 获取当前key的文字
        val resStr = CacheDiskStaticUtils.getString(BaseConstants.INFORMATION_CLICK_STATUS)
        if (resStr.isNullOrEmpty()) {
            return false
        } else {
            // Matches whole ids only, so "b" is not found in "ab,".
            if (resStr.split(",").contains(resId)) {
                return true
            }
        }
        return false
    }

    fun setTextColor(tv : TextView?,resId:String?) {
        // A null TextView makes this a no-op.
        tv ?: return
        if (getClickStatus(resId)) {
            // Already-clicked items get the lighter grey, and all others get the darker text
            // color.
            tv.setTextColor(Color.parseColor("#999999"))
        } else {
            tv.setTextColor(Color.parseColor("#333333"))
        }
    }

}
