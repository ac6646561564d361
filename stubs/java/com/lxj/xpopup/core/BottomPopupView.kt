// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup.core), written for this project: called
// members only. A BasePopupView whose window sits at the bottom of the screen, full width.
package com.lxj.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

open class BottomPopupView(context: Context) : BasePopupView(context) {

    /**
     * There is no slide-in or drag-to-dismiss here, unlike XPopup's BottomPopupView.
     */
    override fun placeWindow(window: Window) {
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.BOTTOM)
    }
}
