/*
 * Wraps a loading dialog, built in onCreate with the text 正在加载.., in a DialogFragment so that a
 * FragmentManager can show it. onCreateDialog hands back that prebuilt dialog, and setLoadingText
 * can swap in a rebuilt one while it is hidden.
 */
package com.custom.baselib.weight

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.custom.baselib.utils.CommonUtils

/**
 * Describe : 全局loadingDialog
 * 使用 newInstance().show(mActivity.supportFragmentManager,"")
 */
class LoadingDialogFragment : DialogFragment() {
    companion object {
        fun newInstance(): LoadingDialogFragment {
            return LoadingDialogFragment()
        }
    }

    private lateinit var mContext: Context
    private lateinit var dialog: LoadingDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity as Context
        dialog = CommonUtils.getLoadingDialog(mContext, "正在加载..")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    fun setLoadingText(text: String) {
        // The dialog is rebuilt only while it is hidden, so the call does nothing on a showing
        // dialog. Calling this before onCreate throws, because dialog is not yet set.
        if (!dialog.isShowing) {
            dialog = dialog.builder.setMessage(text).create()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The add is committed even after the host has saved its state, where a plain commit would
        // throw, but the add may then be lost on restore.
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
