/*
 * Drives one screen that serves either account registration or password reset, chosen by a boolean
 * extra read in initData. init wires the clicks: the eye icons toggle password visibility, and the
 * code button checks the phone number, asks MyUtils.getMobileCode for an SMS code, then starts a
 * 60-second TimeCount that relabels the button on each tick and re-enables it at the end. The
 * activity listens to its own four input fields and enables the submit button only while all of
 * them are non-empty. Submitting validates locally, then posts the account, code and salted MD5
 * password on the io context, and on success shows the server message and closes.
 */
package com.melvadex.wz.union.module.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.Selection
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.MD5Utils
import com.custom.baselib.utils.RegexUtils
import com.custom.baselib.utils.getContent
import com.custom.baselib.utils.singleClick
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseActivityImpl
import com.melvadex.wz.union.common.MyConstants
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.module.news_detail.NewsDetailActivity
import com.melvadex.wz.union.network.Api
import com.melvadex.wz.union.widget.TimeCount
import kotlinx.android.synthetic.main.layout_register_forget.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterForgetActivity : BaseActivityImpl(), TextWatcher {
    /**
     * isSee and isConfirmSee record whether each password field currently shows plain text; each
     * eye click flips one and picks the icon and input type from the new value.
     */
    private var isSee = false
    private var isConfirmSee = false
    /**
     * Both this field and the getBooleanExtra default are true, so a launch without the extra
     * gives the registration flow.
     */
    private var isRegister = true
    override fun getContentLayoutId(): Int {
        return R.layout.layout_register_forget
    }
    private val xxContent = "同意<font color='#F89E8A'>《用户服务协议》</font>"
    /**
     * lateinit: assigned in initData; the tick and finish listeners and onDestroy's cancel all
     * rely on it being set.
     */
    private lateinit var timeCount: TimeCount

    companion object {
        /**
         * Stores the mode under the same "is_register" key that initData reads back.
         */
        fun start(context: Context, isRegister: Boolean) {
            val intent = Intent(context, RegisterForgetActivity::class.java)
            intent.putExtra("is_register", isRegister)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        isRegister = intent.getBooleanExtra("is_register", true)
        // Runs for 60000 ms with 1000 ms ticks; the label is the tick value divided by 1000, so
        // 42000 shows "42秒".
        timeCount = TimeCount(60000, 1000).apply {
            setTickListener {
                tv_get_code.text = "${it / 1000}秒"
            }
            setFinishListener {
                tv_get_code.text = "发送验证码"
                tv_get_code.isEnabled = true
            }
        }
    }

    override fun init() {
        setTitle("注册")
        setTitleElevation(0f)
        register_xx.text = MyUtils.getHtmlText(xxContent)

        // The title is first set for registration and is overridden here in reset mode, which also
        // hides the agreement row and relabels the button.
        if (!isRegister) {
            setTitle("忘记密码")
            register_xx_ll.visibility = View.GONE
            register_btn.text = "确定"
        }


        register_xx.singleClick(800) {
            NewsDetailActivity.start(mContext, "", "", MyConstants.PRIVACY_POLICY_URL)
        }

        iv_see_pwd.singleClick(800) {
            isSee = !isSee
            if (isSee) {
                iv_see_pwd.setImageResource(R.mipmap.pw_see)
                et_pwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // Moves the cursor back to the end of the text after the input type change.
                Selection.setSelection(et_pwd.text, et_pwd.text.length)
            } else {
                iv_see_pwd.setImageResource(R.mipmap.pw_close)
                et_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                Selection.setSelection(et_pwd.text, et_pwd.text.length)
            }
        }
        iv_confirm_see_pwd.singleClick(800) {
            isConfirmSee = !isConfirmSee
            if (isConfirmSee) {
                iv_confirm_see_pwd.setImageResource(R.mipmap.pw_see)
                et_confirm_pwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                Selection.setSelection(et_confirm_pwd.text, et_confirm_pwd.text.length)
            } else {
                iv_confirm_see_pwd.setImageResource(R.mipmap.pw_close)
                et_confirm_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                Selection.setSelection(et_confirm_pwd.text, et_confirm_pwd.text.length)
            }
        }
        // Passing this routes every edit in the four fields to onTextChanged, which re-runs check.
        et_phone.addTextChangedListener(this)
        et_code.addTextChangedListener(this)
        et_pwd.addTextChangedListener(this)
        et_confirm_pwd.addTextChangedListener(this)
        tv_get_code.singleClick(800) {
            // The phone number must be non-empty and then pass RegexUtils.isMobileSimple, each
            // with its own toast, before any request is sent.
            if (et_phone.getContent().isEmpty()) {
                toastError("请输入您的手机号码")
                return@singleClick
            }
            if (!RegexUtils.isMobileSimple(et_phone.getContent())) {
                toastError("请输入正确的手机号码")
                return@singleClick
            }
            // The third argument is 0 for registration and 1 for reset. On success the button is
            // disabled and shows "59秒" at once until the first tick replaces it.
            MyUtils.getMobileCode(this, et_phone.getContent(), if (isRegister) 0 else 1 , success = {
                timeCount.start()
                tv_get_code.isEnabled = false
                tv_get_code.text = "59秒"
            },
                error = {
                    toastError(it)
                })

        }
        register_btn.singleClick(800) {
            if (isRegister) {
                register()
            } else {
                forgetPwd()
            }
        }

    }

    fun register() {
        // Checks run in order: agreement box, password rule (the keyboard is hidden first), then
        // match with the confirmation; the first failure shows a toast and returns.
        if (!cb.isChecked) {
            Toast.makeText(mContext, "请勾选同意《用户服务协议》", Toast.LENGTH_SHORT).show()
            return
        }
        if (!RegexUtils.checkPwd(et_pwd.getContent())) {
            CommonUtils.hideSoftInput(mContext, et_pwd)
            toastNormal("密码必须包含数字跟字母且长度在8位以上")
            return
        }
        if (et_pwd.getContent() != et_confirm_pwd.getContent()) {
            toastNormal("两次密码输入不一致")
            return
        }
        // Any exception from the request goes to this handler, which hides the loading view and
        // shows its message; finish runs only after a result has come back.
        launch(CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {
            showLoading()
            val map = HashMap<String, String>()
            map["account"] = et_phone.getContent()
            map["code"] = et_code.getContent()
            // The password is sent as an MD5 of the text with a fixed suffix appended; forgetPwd
            // uses the same suffix, so both flows produce the same hash for the same password.
            map["password"] = MD5Utils.encode(et_pwd.getContent() + "PASSWORD_SALT_PLACEHOLDER")
            val result = withContext(io) {
                HttpRepository.getApiService(Api::class.java).registerUser(MyUtils.getParam(map))
            }
            toastNormal(result.msg)
            finish()
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        check()
    }


    /**
     * Disables first and re-enables only after every field passes, so one empty field, for example
     * a cleared code, keeps the button disabled.
     */
    private fun check() {
        register_btn.setBackgroundResource(R.drawable.login_btn_unenable)
        register_btn.isEnabled = false
        if (et_phone.getContent().isEmpty()) {
            return
        }
        if (et_code.getContent().isEmpty()) {
            return
        }
        if (et_pwd.getContent().isEmpty()) {
            return
        }
        if (et_confirm_pwd.getContent().isEmpty()) {
            return
        }

        register_btn.setBackgroundResource(R.drawable.login_btn_bg)
        register_btn.isEnabled = true

    }

    override fun onDestroy() {
        super.onDestroy()
        timeCount.cancel()
    }

    private fun forgetPwd() {
        // Only checks that the two passwords match before sending the same request fields as
        // register.
        if (et_pwd.getContent() != et_confirm_pwd.getContent()) {
            toastNormal("两次密码输入不一致")
            return
        }
        launch(CustomExceptionHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {
            showLoading()
            val map = HashMap<String, String>()
            map["account"] = et_phone.getContent()
            map["code"] = et_code.getContent()
            map["password"] = MD5Utils.encode(et_pwd.getContent() + "PASSWORD_SALT_PLACEHOLDER")
            val result = withContext(io) {
                HttpRepository.getApiService(Api::class.java).forgetPwd(MyUtils.getParam(map))
            }
            toastNormal(result.msg)
            finish()
        }
    }
}
