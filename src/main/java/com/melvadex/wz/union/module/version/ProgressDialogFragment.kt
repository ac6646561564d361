/*
 * Wraps MyProgressDialog in a DialogFragment. onCreate builds the dialog and makes it
 * non-cancelable by back press or outside touch. onCreateDialog returns that same instance.
 * setProgress feeds one value to both the bar and the percent label, so it must only be called
 * after onCreate has run, because pd is lateinit.
 */
package com.melvadex.wz.union.module.version

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 版本更新
 */
class ProgressDialogFragment: DialogFragment() {
    private lateinit var mContext: Context
    private lateinit var pd: MyProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity as Context
        pd = MyProgressDialog(mContext)
        pd.setCancelable(false)
        pd.setCanceledOnTouchOutside(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return pd
    }

    fun setProgress(progress: Int) {
        pd.setProgress(progress)
        pd.setPercent(progress)// 设置百分比
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * 重写show，使用commitAllowingStateLoss提交
     *
     * @param manager
     * @param tag
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
