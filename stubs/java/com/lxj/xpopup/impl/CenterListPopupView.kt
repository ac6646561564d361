// Stand-in for XPopup's CenterListPopupView (com.lxj.xpopup.impl), written for this project: called
// members only. A title over a scrolling column with one TextView row per item.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnSelectListener

class CenterListPopupView(context: Context) : BasePopupView(context) {

    private val titleView = titleView()
    private val rows = LinearLayout(context)
    private var selectListener: OnSelectListener? = null

    init {
        titleView.setPadding(dp(16), dp(16), dp(16), dp(8))
        rows.orientation = LinearLayout.VERTICAL
        addView(card().apply {
            addView(titleView)
            addView(ScrollView(context).apply { addView(rows) })
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    internal fun setItems(title: CharSequence?, data: Array<String>, iconIds: IntArray?) {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        rows.removeAllViews()
        // XPopup lists the items in a RecyclerView from its own layout; this stub adds one plain
        // TextView per item, with fixed size, colour and padding.
        data.forEachIndexed { position, text ->
            rows.addView(TextView(context).apply {
                this.text = text
                textSize = 16f
                setTextColor(Color.parseColor("#333333"))
                setPadding(dp(20), dp(14), dp(20), dp(14))
                iconIds?.getOrNull(position)?.let {
                    setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0)
                    compoundDrawablePadding = dp(10)
                }
                // Callers usually dismiss inside the listener (dismissWith); dismissing twice is harmless.
                setOnClickListener {
                    selectListener?.onSelect(position, text)
                    // XPopup dismisses here only when autoDismiss is on; this stub always
                    // dismisses after onSelect.
                    dismiss()
                }
            }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnSelectListener(listener: OnSelectListener): CenterListPopupView {
        selectListener = listener
        return this
    }
}
