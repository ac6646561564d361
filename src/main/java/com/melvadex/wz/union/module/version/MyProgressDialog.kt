/*
 * Dialog with a progress bar capped at 100 and a percent label, built from
 * layout_my_progress_dialog in onCreate. setProgress and setPercent use safe calls, so any update
 * made before onCreate has found the views is silently dropped.
 */
package com.melvadex.wz.union.module.version

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.melvadex.wz.union.R

class MyProgressDialog(context: Context, themeResId: Int = R.style.MyDialogStyle): Dialog(context, themeResId) {
    private var pb: ProgressBar? = null
    private var tvPercent: TextView? = null
    fun setProgress(progress: Int) {
        pb?.progress = progress
    }

    fun setPercent(percent: Int) {
        // For example, 42 shows as "42/100%".
        tvPercent?.text = "$percent/100%"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.layout_my_progress_dialog, null)
        pb = view.findViewById(R.id.item_pb)
        pb?.max = 100
        tvPercent = view.findViewById(R.id.tv_percent)
        setContentView(view)
    }
}
