// Stand-in for XPopup (com.lxj.xpopup.XPopup), written for this project: called members only.
// The builder collects the dialog options and hands them to the popup it builds.
package com.lxj.xpopup

import android.content.Context
import android.graphics.Color
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.CenterListPopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

object XPopup {

    /** Colour of the confirm text in confirm popups. */
    internal var primary = Color.parseColor("#121212")

    @JvmStatic
    fun setPrimaryColor(color: Int) {
        primary = color
    }

    class Builder(private val context: Context) {
        private var maxHeight = 0
        private var dismissOnBack = true
        private var dismissOnOutside = true

        /** Caps the popup's height in px; 0 leaves it uncapped. */
        fun maxHeight(maxHeight: Int): Builder = apply { this.maxHeight = maxHeight }

        fun dismissOnBackPressed(enable: Boolean): Builder = apply { dismissOnBack = enable }

        fun dismissOnTouchOutside(enable: Boolean): Builder = apply { dismissOnOutside = enable }

        fun asConfirm(
            title: CharSequence?,
            content: CharSequence?,
            cancelBtnText: CharSequence?,
            confirmBtnText: CharSequence?,
            confirmListener: OnConfirmListener?,
            cancelListener: OnCancelListener?,
            isHideCancel: Boolean
        ): ConfirmPopupView = configure(ConfirmPopupView(context)).apply {
            setTexts(title, content, cancelBtnText, confirmBtnText, isHideCancel)
            setListener(confirmListener, cancelListener)
        }

        fun asCenterList(title: CharSequence?, data: Array<String>, iconIds: IntArray?): CenterListPopupView =
            configure(CenterListPopupView(context)).apply { setItems(title, data, iconIds) }

        fun asCustom(popup: BasePopupView): BasePopupView = configure(popup)

        private fun <T : BasePopupView> configure(popup: T): T = popup.also {
            it.maxHeight = maxHeight
            it.dismissOnBackPressed = dismissOnBack
            it.dismissOnTouchOutside = dismissOnOutside
        }
    }
}
