/*
 * Shows a splash image and a skip countdown, then opens MainActivity and finishes, either when the
 * countdown ends or when skip is tapped. When a stored user record exists, it also fetches the
 * user's details and updates the application's stored user info.
 */
package com.melvadex.wz.union

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.custom.baselib.BaseApplication
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.utils.DensityUtil
import com.custom.baselib.utils.MyLog
import com.custom.baselib.utils.singleClick
import com.custom.baselib.network.HttpRepository
import com.melvadex.wz.union.base.BaseActivityImpl
import com.melvadex.wz.union.entity.UserInfo
import com.melvadex.wz.union.network.Api
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivityImpl() {
    override fun initData() {
        if (App.instance.myUserInfo != null) {
            getUserInfoDetails()
        }
    }

    override fun init() {
        setTitleVisible(false)
        // Sizes the image height from the screen width, e.g. 1080 px wide gives 1080*2.9/1.8*0.9 =
        // 1566 px.
        findViewById<ImageView>(R.id.splash_iv).layoutParams.height = (DensityUtil.getScreenWidth(mContext) * 2.9 / 1.8 * 0.9).toInt()
        launch(CustomExceptionHandler {
        }) {
            withContext(Dispatchers.IO) {

                // Count the skip button down from 4 to 1, one second per step
                var time = 4

                delay(1000)
                do {
                    // The loop runs on the IO dispatcher, so each label update switches to Main.
                    withContext(Dispatchers.Main) {
                        findViewById<TextView>(R.id.tv_skip).text = "跳过 $time"
                    }
                    // At 1, the extra delay keeps "1" on screen for a full second before leaving,
                    // so navigation comes about five seconds after launch.
                    if (time == 1) {
                        delay(1000)
                        break
                    } else {
                        time--
                    }
                    delay(1000)
                } while (time >= 1)
            }
            // Runs only after the countdown block returns.
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }
        findViewById<TextView>(R.id.tv_skip).singleClick {
            startActivity(Intent(this@SplashActivity,
                    MainActivity::class.java))
            finish()
        }
    }

    private fun getUserInfoDetails(): Job {
        return launch(backMyHandler {
        }) {
            val result = withContext(io) {
                HttpRepository.getApiService(Api::class.java).getUserInfoDetails()
            }
            // A null data field leaves the stored user info unchanged; otherwise the data's string
            // form is parsed by Gson into UserInfo.
            result.data?.also {
                MyLog.d("获取用户信息 result:$it")
                BaseApplication.instance.updateUserInfo(Gson().fromJson(it.toString(), UserInfo::class.java))
            }

        }
    }

    override fun getContentLayoutId(): Int {
        return R.layout.layout_splash
    }
}
