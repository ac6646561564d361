/*
 * Edits one text value and returns it to the caller as an activity result. The caller passes a key
 * name, a title and the old value as extras. initData copies them, and any missing extra becomes
 * an empty string. init puts the old value in the field, places the cursor at its end and wires
 * the save button. On save, empty input is refused with a toast. Otherwise the keyboard is hidden
 * and RESULT_OK is set with the new text under RESULT_VALUE.
 */
package com.melvadex.wz.union.module.user

import android.app.Activity
import android.content.Intent
import android.view.View
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.getContent
import com.custom.baselib.utils.singleClick
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseActivityImpl
import kotlinx.android.synthetic.main.layout_user_update.*

class UpdateActivity:BaseActivityImpl() {
    companion object{
        const val KEY_KEY_NAME = "key_name"
        /**标题*/
        const val KEY_TITLE = "title"
        /**原值*/
        const val KEY_CONTENT = "old_value"

        const val RESULT_VALUE = "result"
        const val REQUEST_CODE = 1108
    }

    var keyName = ""
    var topTitle = ""
    private var oldValue = ""

    override fun getContentLayoutId(): Int {
        return R.layout.layout_user_update
    }

    override fun initData() {
        keyName = intent.getStringExtra(KEY_KEY_NAME) ?: ""
        topTitle = intent.getStringExtra(KEY_TITLE) ?: ""
        oldValue = intent.getStringExtra(KEY_CONTENT) ?: ""
    }

    override fun init() {
        et_content.requestFocus()
        setTitle(topTitle)
        et_content.setText(oldValue)
        et_content.setSelection(et_content.getContent().length)
        tvSave?.visibility = View.VISIBLE
        // 800毫秒内的重复点击不处理
        tvSave?.singleClick {
            if (et_content.getContent().isEmpty()) {
                toastError("请输入$topTitle")
            } else {
                CommonUtils.hideSoftInput(mContext, et_content)
                val intent = Intent()
                intent.putExtra(RESULT_VALUE, et_content.getContent())
                // The key name is echoed back unchanged, so one result handler can tell which
                // field was edited.
                intent.putExtra(KEY_KEY_NAME, keyName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
