/*
 * An overlay that shows at most one of three children over whatever lies beneath it: a centered
 * spinner, an empty message or an error message. show() makes one child visible and hides the
 * other two. After every change the layout recomputes its own visibility, so it is GONE whenever
 * no child shows. Callers attach retry actions through the click listeners on the empty and error
 * views.
 */
package com.custom.baselib.weight

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载中 / 空数据 / 网络错误 三种状态的覆盖层。
 * 没有状态显示时自身为 GONE，有状态时 VISIBLE 盖住内容。
 */
class LoadingLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val loadingView = ProgressBar(context)
    private val emptyView = createStateView("暂无数据")
    private val errorView = createStateView("网络有了点问题，点击重试")

    init {
        // The opaque background hides the content beneath while any state is showing.
        setBackgroundColor(Color.WHITE)
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        loadingView.visibility = View.GONE
        emptyView.visibility = View.GONE
        errorView.visibility = View.GONE
        // Starts hidden, so nothing covers the content until a show call.
        visibility = View.GONE
    }

    private fun createStateView(text: String): TextView {
        val tv = TextView(context)
        tv.text = text
        tv.gravity = Gravity.CENTER
        tv.textSize = 14f
        tv.setTextColor(Color.parseColor("#999999"))
        return tv
    }

    fun showLoading() = show(loadingView)

    /**
     * Hides only the spinner and leaves the empty and error views as they are.
     */
    fun hideLoading() {
        loadingView.visibility = View.GONE
        updateVisibility()
    }

    fun showEmpty() = show(emptyView)

    fun showError() = show(errorView)

    /**
     * Leaves the spinner alone, so the overlay stays visible if loading is still showing.
     */
    fun hideErrorOrEmpty() {
        emptyView.visibility = View.GONE
        errorView.visibility = View.GONE
        updateVisibility()
    }

    // 只显示给定的状态
    private fun show(state: View) {
        for (view in listOf(loadingView, emptyView, errorView)) {
            // An identity comparison over three distinct views, so exactly the requested one ends
            // up VISIBLE.
            view.visibility = if (view === state) View.VISIBLE else View.GONE
        }
        updateVisibility()
    }

    fun setEmptyClickListener(listener: View.OnClickListener) {
        emptyView.setOnClickListener(listener)
    }

    fun setErrorClickListener(listener: View.OnClickListener) {
        errorView.setOnClickListener(listener)
    }

    // 任一状态可见时显示自身，否则隐藏
    private fun updateVisibility() {
        // The overlay's own visibility is derived from the children after every change and is
        // never set on its own.
        val anyShown = loadingView.visibility == View.VISIBLE ||
                emptyView.visibility == View.VISIBLE ||
                errorView.visibility == View.VISIBLE
        visibility = if (anyShown) View.VISIBLE else View.GONE
    }
}
