/*
 * Login screen. The button is enabled only while both the phone and password fields hold text. A
 * tap checks the password format, then doLogin posts the phone number and a salted MD5 of the
 * password on the io dispatcher. On success the returned user info and token are stored and the
 * activity closes. An eye icon switches the password field between masked and visible input.
 */
package com.melvadex.wz.union.module.login

import android.text.Editable
import android.text.InputType
import android.text.Selection
import android.text.TextWatcher

import com.custom.baselib.BaseApplication
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.MD5Utils
import com.custom.baselib.utils.MyLog
import com.custom.baselib.utils.RegexUtils
import com.custom.baselib.utils.getContent
import com.custom.baselib.utils.singleClick
import com.melvadex.wz.union.App
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseActivityImpl
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.network.Api
import com.google.gson.Gson

import kotlinx.android.synthetic.main.layout_login.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : BaseActivityImpl(), TextWatcher {
    /**
     * True while the password is shown as plain text. It starts false to match the masked field.
     */
    private var isSee = false

    override fun getContentLayoutId(): Int = R.layout.layout_login

    override fun initData() {
    }

    override fun init() {
        setTitle("登录")
        setTitleElevation(0F)

        // The boolean picks the mode of RegisterForgetActivity: false from the forget link, true
        // from the register link.
        login_forget.singleClick {
            RegisterForgetActivity.start(mContext, false)
        }

        login_register.singleClick {
            RegisterForgetActivity.start(mContext, true)
        }

        iv_see_pwd.singleClick {
            isSee = !isSee
            if (isSee) {
                iv_see_pwd.setImageResource(R.mipmap.pw_see)
                et_pwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // Puts the caret back at the end of the text after the input type changes, so
                // further typing appends.
                Selection.setSelection(et_pwd.text, et_pwd.text.length)
            } else {
                iv_see_pwd.setImageResource(R.mipmap.pw_close)
                // The masked state needs TYPE_CLASS_TEXT combined with the password variation. The
                // visible branch sets only its variation.
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                Selection.setSelection(et_pwd.text, et_pwd.text.length)
            }
        }

        // Both fields share this activity as their watcher, so an edit in either one re-runs
        // check.
        et_phone.addTextChangedListener(this)
        et_pwd.addTextChangedListener(this)

        login_btn.singleClick {
            // The format rule is applied only on click, because check tests only that the fields
            // are non-empty. The keyboard is hidden before the toast.
            if (!RegexUtils.checkPwd(et_pwd.getContent())) {
                CommonUtils.hideSoftInput(mContext, et_pwd)
                toastNormal("密码必须包含数字跟字母且长度在8位以上")
            } else {
                doLogin()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        check()
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Disables the button first and re-enables it only when both fields have text. For example,
     * with a phone number entered and an empty password, it returns at the second test and the
     * button stays disabled. init never calls it, so the starting state comes from the layout.
     */
    private fun check() {
        login_btn.setBackgroundResource(R.drawable.login_btn_unenable)
        login_btn.isEnabled = false
        if (et_phone.getContent().isEmpty())
            return
        if (et_pwd.getContent().isEmpty())
            return
        login_btn.setBackgroundResource(R.drawable.login_btn_bg)
        login_btn.isEnabled = true
    }

    /**
     * On any failure the handler hides the loader and toasts the error message. The success path
     * hides the loader separately.
     */
    private fun doLogin(): Job = launch(CustomExceptionHandler {
        hideLoading()
        toastNormal(it.msg)
    }) {
        showLoading()
        val hashMap = HashMap<String, String>()
        hashMap["mobile"] = et_phone.getContent()
        // The entered password is sent only as the MD5 of the text followed by a fixed suffix.
        hashMap["password"] = MD5Utils.encode(et_pwd.getContent() + "PASSWORD_SALT_PLACEHOLDER")
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).doLogin(MyUtils.getParam(hashMap))
        }
        hideLoading()

        MyLog.d("登录成功")
        // When data is null, the loader is hidden and nothing else happens: there is no message
        // and the screen stays open.
        result.data?.let {
            // The userInfo object is re-serialised and parsed into UserInfo, and the token is read
            // as a string from the "token" key.
            val uif = Gson().fromJson(it.getAsJsonObject("userInfo").toString(), UserInfo::class.java)
            BaseApplication.instance.updateUserInfo(uif)
            BaseApplication.instance.setLoginUserToken(it["token"].asString)
            loginSuccessCallBack(uif)
        }
    }

    /**
     * Stores the user in App as well as in BaseApplication, then closes the screen.
     */
    private fun loginSuccessCallBack(uif: UserInfo) {
        // 保存登录信息
        App.instance.updateUserInfo(uif)
        this.finish()
    }
}
