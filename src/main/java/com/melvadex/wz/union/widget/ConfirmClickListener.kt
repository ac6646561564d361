/*
 * Accepts the agreement only when the checkbox is ticked. It writes the AGREEMENT_FIRST flag to
 * the disk cache, dismisses the dialog and only then runs confirmInvoke; if the box is unticked it
 * shows a toast instead.
 */
package com.melvadex.wz.union.widget

import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.Toast
import com.custom.baselib.utils.CacheDiskStaticUtils
import com.custom.baselib.utils.lastClickTime

/**
 * 同意协议，间隔时间内的重复点击会被忽略（可勾选控件除外）
 */
class ConfirmClickListener(
    private val target: View,
    private val time: Long,
    private val dialog: AgreementDialog,
    private val cb: CheckBox
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // With time 800 and a last tap at 1000, a tap at 1500 is dropped and one at 1900 proceeds.
        // The timestamp updates even when the toast is shown.
        if (currentTime - target.lastClickTime > time || target is Checkable) {
            target.lastClickTime = currentTime
            if (cb.isChecked) {
                CacheDiskStaticUtils.put(AgreementDialog.AGREEMENT_FIRST, AgreementDialog.AGREEMENT_FIRST)
                dialog.dismiss()
                dialog.confirmInvoke.invoke()
            } else {
                Toast.makeText(dialog.context, "请勾选同意《隐私政策》", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
