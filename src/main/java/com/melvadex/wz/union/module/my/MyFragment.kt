/*
 * Shows the "my" page: a list of columns loaded from the server plus a local settings entry, a
 * sign-in button, and a header that reflects login state. init binds the adapter created in
 * initData to the RecyclerView and fetches column data once. onResume re-checks login every time
 * and fetches user details when a user is stored. Column clicks open settings for id "99" and
 * otherwise pass the item's loginFlag, name and url to jump. The click handler reads columnData by
 * position, so it relies on the adapter showing items in the same order.
 */
package com.melvadex.wz.union.module.my

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.custom.baselib.BaseApplication
import com.custom.baselib.network.HttpRepository
import com.custom.baselib.utils.MyLog
import com.custom.baselib.utils.ParameterizedTypeImpl
import com.custom.baselib.utils.singleClick
import com.facebook.fresco.helper.Phoenix
import com.melvadex.wz.union.App
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseFragmentImpl
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.module.login.LoginActivity
import com.melvadex.wz.union.module.setting.SettingActivity
import com.melvadex.wz.union.module.user.UserInfoActivity
import com.melvadex.wz.union.network.Api
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_my.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyFragment : BaseFragmentImpl(), OnItemClickListener {
    private val columnData: MutableList<MyColumnModel> = mutableListOf()
    private lateinit var columnAdapter: MyColumnAdapter
    /**
     * Stays null until getUrlInfo succeeds; until then a click on my_sign does nothing.
     */
    var signModel: MyColumnModel? = null
    override fun getContentLayoutId(): Int = R.layout.fragment_my
    override fun initData() {
        // columnAdapter is lateinit, so it must be assigned here before init and initListener use
        // it.
        columnAdapter = MyColumnAdapter(columnData)
    }

    override fun init() {
        initListener()
        my_rv.layoutManager = LinearLayoutManager(mContext)
        my_rv.adapter = columnAdapter
        getUrlInfo()
    }

    private fun initListener() {
        columnAdapter.setOnItemClickListener(this)

        sdv_head.singleClick {
            checkLogin { start(UserInfoActivity::class.java) }
        }

        tv_un_login.singleClick {
            start(LoginActivity::class.java)
        }

        my_sign.singleClick {
            signModel?.run {
                // Passes an empty string and 0 for the first two arguments, then the sign entry's
                // loginFlag and url.
                jump("",0, loginFlag, "",url)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the header refreshes after returning from the login or user
        // info screens.
        loadUserInfo()
    }

    private fun loadUserInfo() {
        // 未登录显示登录
        if (App.instance.myUserInfo == null) {
            login_group.visibility = View.INVISIBLE
            tv_un_login.visibility = View.VISIBLE
            // Clears any avatar left from an earlier logged-in state.
            sdv_head.setImageURI("")
        } else {
            getUserInfoDetails()
        }
    }

    private fun getUrlInfo() = launch(
        backMyHandler {
            MyLog.d("获取我的页面url失败")
        }
    ) {
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getMyHomeData()
        }
        result.data?.run {
            //获取需要展示的cell数据
            val jsonArray = this["bottomItems"].toString()
            val mResult: MutableList<MyColumnModel> =
                Gson().fromJson(jsonArray, ParameterizedTypeImpl(MyColumnModel::class.java))
            // Clearing first keeps a repeated load from duplicating entries.
            columnData.clear()
            columnData.addAll(mResult);
            //添加设置项
            val item = MyColumnModel()
            item.run {
                res = R.mipmap.my_column_icon9
                name = "设置"
                // "99" is the id onItemClick checks to open SettingActivity, so a server item with
                // that id would also open settings.
                id = "99"
            }
            columnData.add(item)
            columnAdapter.setList(columnData)

            //获取签到URL
            signModel = MyColumnModel()
            // A fresh signModel is filled from the "loginFlag" and "url" fields of the "sign"
            // object.
            val signObject = asJsonObject["sign"]
            signModel?.run {
                loginFlag = signObject.asJsonObject["loginFlag"].asInt
            }
            signModel?.run {
                url = signObject.asJsonObject["url"].asString
            }
        }
    }

    private fun getUserInfoDetails() = launch(backMyHandler { }) {
        val result = withContext(io) {
            HttpRepository.getApiService(Api::class.java).getUserInfoDetails()
        }
        result.data?.run {
            MyLog.d("获取用户信息 result:" + this.toString())
            // The data is serialized back to a string, parsed as UserInfo and stored app-wide
            // before the header is filled.
            val userInfo = Gson().fromJson(this.toString(), UserInfo::class.java)
            BaseApplication.instance.updateUserInfo(userInfo)
            login_group.visibility = View.VISIBLE
            tv_un_login.visibility = View.GONE
            // A null avatar becomes an empty string.
            Phoenix.with(sdv_head).load(userInfo.avatar ?: "")
            // The name is read from App.instance, not from the parsed userInfo.
            tv_name.setText(App.instance.userName)
            my_level.setText(userInfo.level)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val model = columnData[position]
        // Only the locally added settings entry is expected to carry id "99"; every other id goes
        // through jump.
        when (model.id) {
            "99" -> {
                start(SettingActivity::class.java)
            }

            else -> {
                //跳转链接
                model.run {
                    jump("", 0, loginFlag, name, url)
                }
            }
        }
    }
}
