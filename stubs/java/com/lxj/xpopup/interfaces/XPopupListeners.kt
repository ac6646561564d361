// Stand-in for XPopup's listener interfaces (com.lxj.xpopup.interfaces), written for this project:
// called members only.
package com.lxj.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}

fun interface OnCancelListener {
    fun onCancel()
}

fun interface OnSelectListener {
    fun onSelect(position: Int, text: String)
}
