/*
 * A span that stays an UnderlineSpan by type but turns underlining off on the text paint whenever
 * it draws.
 */
package com.melvadex.wz.union.widget

import android.text.TextPaint
import android.text.style.UnderlineSpan

/**
 * 去掉下划线
 */
class NoUnderlineSpan : UnderlineSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
