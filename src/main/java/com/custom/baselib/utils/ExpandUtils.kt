/*
 * Kotlin extensions for views and Gson: trimmed text reads, a click listener that drops rapid
 * repeats, reified JSON parsing, and density and drawable lookups. singleClick stores the last
 * accepted click time as a tag on the view itself, so each view throttles separately.
 */
package com.custom.baselib.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.custom.baselib.BaseApplication
import com.google.gson.Gson

fun TextView.getContent(): String {
    return this.text.toString().trim()
}
fun EditText.getContent(): String {
    return this.text.toString().trim()
}
fun <T : View> T.singleClick(time: Long = 800, block: (T) -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            // Checkable views skip the throttle so every toggle registers; otherwise, with time
            // 800, clicks at 1000 and 1500 ms fire only once.
            if (currentTime - lastClickTime > time || this@singleClick is Checkable) {
                lastClickTime = currentTime
                block(this@singleClick)
            }
        }
    })
}
var <T : View> T.lastClickTime: Long
    set(value) = setTag(1766613352, value)
    get() = getTag(1766613352) as? Long ?: 0

inline fun <reified T> Gson.fromJson(json:String) :T = this.fromJson(json, T::class.java)
inline fun <reified T> String.toBeanList():List<T>{
    // A reified T alone would lose the List element type, so ParameterizedTypeImpl supplies
    // List<T> to Gson.
    return Gson().fromJson<List<T>>(this, ParameterizedTypeImpl(T::class.java))
}
fun getDpi():Int {
    // Truncates toward zero, so a density of 2.75 gives 2.
    return getDp().toInt()
}

fun getDp(): Float {
    val system = Resources.getSystem()
    return system.displayMetrics.density
}
fun getDrawable(drawRes: Int): Drawable? {
    return ContextCompat.getDrawable(BaseApplication.instance, drawRes)
}
