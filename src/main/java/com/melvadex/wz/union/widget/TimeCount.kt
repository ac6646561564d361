/*
 * Forwards CountDownTimer ticks and the finish event to lambdas set by the caller. Both setters
 * must run before start(), since an unset lateinit throws UninitializedPropertyAccessException at
 * the first tick or at finish.
 */
package com.melvadex.wz.union.widget

import android.os.CountDownTimer

/**
 * 倒计时，回调由外部设置
 */
class TimeCount(millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    private lateinit var onTick: (Long) -> Unit
    private lateinit var finish: () -> Unit

    fun setTickListener(listener: (Long) -> Unit) {
        onTick = listener
    }

    fun setFinishListener(listener: () -> Unit) {
        finish = listener
    }

    override fun onTick(millisUntilFinished: Long) {
        onTick.invoke(millisUntilFinished)
    }

    override fun onFinish() {
        finish.invoke()
    }
}
