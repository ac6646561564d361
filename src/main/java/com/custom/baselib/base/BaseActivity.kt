/*
 * Abstract base screen that places each subclass's content inside a shared shell layout with a
 * title bar, optional top and bottom slots, a content frame and a loading/empty/error overlay.
 * onCreate sets the shell, then initialize() inflates the subclass layouts into their containers,
 * wires the overlay, back button and status bar, and only then calls initData() followed by
 * init(), so both can use every view. The activity is itself a coroutine scope on the main
 * dispatcher and cancels it in onDestroy, ending launched jobs with the screen. Helpers add a
 * dialog loading indicator, toasts, navigation, a fragment back stack, SmartRefreshLayout
 * completion and XPopup dialogs.
 */
package com.custom.baselib.base

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.custom.baselib.R
import com.custom.baselib.weight.LoadingDialogFragment
import com.custom.baselib.weight.LoadingLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.CenterListPopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_base.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : FragmentActivity(), CoroutineScope by MainScope() {

    /**
     * Found by id during initialize(); every overlay helper uses a safe call, so each does nothing
     * while this is null.
     */
    private var loadingLayout: LoadingLayout? = null

    @LayoutRes
    protected abstract fun getContentLayoutId(): Int

    protected abstract fun init()

    protected abstract fun initData()

    /**
     * Returning 0 means no top view is inflated, because initialize() only adds a view for a
     * non-zero id.
     */
    @LayoutRes
    open fun getTopLayoutId(): Int = 0

    @LayoutRes
    open fun getBottomLayoutId(): Int = 0

    /**
     * 是否显示标题
     */
    open fun isShowBack(): Boolean = true

    /**
     * 网络错误点击回调
     */
    open fun errorClickCallback() {

    }

    /**
     * 空数据点击回调
     */
    open fun emptyClickCallback() {

    }

    /**
     * Assigned in onCreate; reading it earlier, such as from a dialog helper, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * IO
     */
    val io = Dispatchers.IO

    /**
     * 主线程
     */
    val main:MainCoroutineDispatcher = Dispatchers.Main

    /**
     * 列表为空或者网络错误显示的view
     */
    protected val emptyView: View by lazy {
        // Inflated once, on first access, with no parent, so the root's layout params from the XML
        // are not applied until a caller attaches it.
        layoutInflater.inflate(R.layout.layout_custom_empty, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        mContext = this
        // Must run before initData() and init() so that the content views, title widgets and
        // loading dialog exist when subclass code touches them.
        initialize()
        initData()
        init()
    }

    /**
     * Created in initialize(); showLoading, hideLoading or setLoadingText called before onCreate
     * would throw because it is lateinit.
     */
    private lateinit var loadingDialog: LoadingDialogFragment;

    protected var tvSave: TextView? = null
    private fun initialize() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The parent is passed only so the content root's layout params resolve; attachToRoot is
        // false because the view is added explicitly on the next line.
        val view = layoutInflater.inflate(getContentLayoutId(), frame_container, false)
        frame_container.addView(view)
        loadingLayout = findViewById(R.id.loading_layout)
        // The overlay starts hidden so the content shows until a subclass asks for loading, empty
        // or error.
        hideCustomLoading()
        loadingLayout?.setEmptyClickListener(View.OnClickListener {
            emptyClickCallback()
        })
        loadingLayout?.setErrorClickListener(View.OnClickListener {
            errorClickCallback()
        })
        // Returning false hides only the title text; the back icon stays visible and clickable.
        if (!isShowBack()) {
            title_tv.visibility = View.GONE
        }
        title_iv_back.setOnClickListener {
            backClick()
        }
        loadingDialog = LoadingDialogFragment.newInstance()
        setTranslucentStatus()
        // Runs after setTranslucentStatus and replaces the systemUiVisibility it set, so on API
        // 23+ the final flags are LAYOUT_FULLSCREEN plus LIGHT_STATUS_BAR, without LAYOUT_STABLE.
        setStatueBarIconDark()
        tvSave = findViewById(R.id.tv_save)
        if (getTopLayoutId() != 0){
            top_container.addView(layoutInflater.inflate(getTopLayoutId(),top_container,false))
        }
        if (getBottomLayoutId() != 0){
            bottom_container.addView(layoutInflater.inflate(getBottomLayoutId(),bottom_container,false))
        }
        ivRight = title_iv_right
        ivClose = title_iv_close
    }

    protected var ivRight: ImageView? = null
    protected var ivClose: ImageView? = null

    /**
     * 显示自定义loading
     */
    protected fun showCustomLoading() {
        loadingLayout?.showLoading()
    }

    protected fun hideCustomLoading() {
        loadingLayout?.hideLoading()
    }

    /**
     * 显示自定义空数据
     */
    protected fun showCustomEmpty() {
        loadingLayout?.showEmpty()
    }

    protected fun showCustomError() {
        loadingLayout?.showError()
    }


    /**
     * Always hides the loading state first, then shows the error only when the list is empty; a
     * non-empty list leaves the current content visible.
     */
    protected fun showCustomError(list:List<*>){
        hideCustomLoading()
        if (list.isEmpty())
            loadingLayout?.showError()
    }

    protected fun hideEmptyOrError() {
        loadingLayout?.hideErrorOrEmpty()
    }

    protected fun setTitleVisible(visible: Boolean) {
        top_cd.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    protected fun setTitleElevation(value: Float) {
        top_cd.elevation = value
    }

    /**
     * The argument is passed to setBackgroundResource, so any drawable or color resource id works.
     */
    protected fun setTitleBackground(@DrawableRes colorRes: Int) {
        title_cl.setBackgroundResource(colorRes)
    }

    protected fun setTitleBackground(color: String) {
        // Color.parseColor throws IllegalArgumentException unless the string is in a supported
        // form such as #RRGGBB or #AARRGGBB.
        title_cl.setBackgroundColor(Color.parseColor(color))
    }

    /**
     * Default handler for the title back icon; subclasses override it to intercept back from the
     * title bar.
     */
    protected open fun backClick() {
        finish()
    }

    fun showLoading() {
        // The isAdded guard stops a second show call from adding the same fragment twice;
        // hideLoading guards dismiss the same way.
        if (!loadingDialog.isAdded) loadingDialog.show(supportFragmentManager, "loading")
    }

    fun hideLoading() {
        if (loadingDialog.isAdded) loadingDialog.dismiss()
    }

    /**
     * 设置Loading文字
     */
    protected fun setLoadingText(msg: String) {
        loadingDialog.setLoadingText(msg)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope job, so coroutines launched through this activity stop when it is
        // destroyed.
        cancel()
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun setTranslucentStatus() {
        // On API 21+ the status bar is drawn by the app as a transparent bar with the content laid
        // out behind it; older versions fall back to the translucent-status window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 设置状态栏黑色字体图标
     */
    protected fun setStatueBarIconDark() {
        // Dark status bar icons need API 23; below that the bar gets a fixed ARGB color from the
        // string below instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            window.statusBarColor = Color.parseColor("#80000000")

        }
    }

    /**
     * 改变沉浸式主题图标
     */
    protected fun setStatueBarIconTint() {
        // Resets the flags without LIGHT_STATUS_BAR, undoing setStatueBarIconDark so icons return
        // to the default light style.
        val decorView = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    protected fun setTitle(title: String) {
        title_tv.text = title
    }

    fun start(clz: Class<*>) {
        start(clz, null)
    }

    protected fun start(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this, clz)
        // Extras are copied only when a bundle is given; start(clz) passes null and launches with
        // no extras.
        bundle?.run {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    protected fun addFragment(@IdRes containerId: Int, fragment: Fragment) {
        // The fragment's simple class name serves as both its tag and its back-stack entry name;
        // commitAllowingStateLoss lets this run after state is saved, at the cost of the change
        // possibly being lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(containerId, fragment, fragment.javaClass.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .addToBackStack(fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    protected fun removeFragment() {
        // Each addFragment call pushes an entry, so with two entries popping returns to the first
        // fragment, while with one entry the activity finishes instead of leaving the container
        // empty.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    /**
     * Each non-null argument shows its own toast, so passing both content and res shows two error
     * toasts.
     */
    protected fun toastError(content: String? = null, res: Int? = null) {
        content?.let {
            Toasty.error(this, it).show()
        }
        res?.let {
            Toasty.error(this, res).show()
        }
    }

    protected fun toastNormal(content: String? = null, res: Int? = null) {
        content?.let {
            Toasty.normal(this, it).show()
        }
        res?.let {
            Toasty.normal(this, res).show()
        }
    }



    protected fun refreshOrLoadSuccess(refresh: SmartRefreshLayout) {
        // Only the phase currently running is finished; if the layout is neither refreshing nor
        // loading more, nothing happens.
        if (refresh.state == RefreshState.Refreshing) {
            refresh.finishRefresh(true)
        }
        if (refresh.state == RefreshState.Loading) {
            refresh.finishLoadMore(true)
        }
    }

    protected fun refreshOrLoadError(refresh: SmartRefreshLayout) {
        if (refresh.state == RefreshState.Refreshing) {
            refresh.finishRefresh(false)
        }
        if (refresh.state == RefreshState.Loading) {
            refresh.finishLoadMore(false)
        }
    }

    protected fun showHintDialog(content: String, confirmCallBack: () -> Unit): ConfirmPopupView {
        // The last asConfirm argument is false, so the cancel button is shown; cancel only closes
        // the dialog because its listener is empty.
        val confirmPopupView =
            XPopup.Builder(mContext).asConfirm("温馨提示", content, "取消", "确定", null, null, false).show() as ConfirmPopupView
        confirmPopupView.setListener(OnConfirmListener {
            // dismissWith runs the callback after the dismiss finishes, so confirmCallBack never
            // runs while this dialog is still on screen.
            confirmPopupView.dismissWith {
                confirmCallBack.invoke()
            }
        }, OnCancelListener {

        })
        return confirmPopupView
    }

    /**
     * 温馨提示弹框
     */
    protected fun showHintDialog(
        res: Int,
        title: String,
        confirmText: String,
        showCancel: Boolean = true,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        // The message comes from a string resource, and showCancel is inverted because asConfirm
        // takes a hide-cancel flag.
        val confirmPopupView =
            XPopup.Builder(mContext).asConfirm(
                title,
                mContext.resources.getString(res),
                "取消",
                confirmText,
                null,
                null,
                !showCancel
            ).show() as ConfirmPopupView
        confirmPopupView.setListener(OnConfirmListener {
            confirmPopupView.dismissWith {
                confirmCallBack.invoke()
            }
        }, OnCancelListener {

        })
        return confirmPopupView
    }



    /**
     * 温馨提示弹框
     */
    protected fun showHintDialog(
        res: Int,
        title: String,
        content: String,
        confirmText: String,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        // The message shown is the content string passed in, with the cancel button always
        // visible.
        val confirmPopupView =
            XPopup.Builder(mContext).asConfirm(
                title,
                content,
                "取消",
                confirmText,
                null,
                null,
                false
            ).show() as ConfirmPopupView
        confirmPopupView.setListener(OnConfirmListener {
            confirmPopupView.dismissWith {
                confirmCallBack.invoke()
            }
        }, OnCancelListener {

        })
        return confirmPopupView
    }

    /**
     * 温馨提示弹框
     */
    fun showHintDialog(
        title: String,
        content: String,
        confirmText: String,
        confirmCallBack: () -> Unit
    ): ConfirmPopupView {
        val confirmPopupView =
            XPopup.Builder(mContext).asConfirm(
                title,
                content,
                "取消",
                confirmText,
                null,
                null,
                false
            ).show() as ConfirmPopupView
        confirmPopupView.setListener(OnConfirmListener {
            confirmPopupView.dismissWith {
                confirmCallBack.invoke()
            }
        }, OnCancelListener {

        })
        return confirmPopupView
    }

    /**
     * 显示单选dialog
     */
    protected fun showSingleDialog(resId: Int, invoke: (position: Int, CharSequence) -> Unit): CenterListPopupView {
        // The dialog title is fixed and the items come from the string array resource; the
        // selection callback runs only after the dialog has dismissed, receiving the chosen index
        // and its text.
        val dialog =
            XPopup.Builder(mContext).asCenterList("请选择", mContext.resources.getStringArray(resId), null)
                .show() as CenterListPopupView
        dialog.setOnSelectListener { position, text ->
            dialog.dismissWith {
                invoke.invoke(position, text)
            }
        }
        return dialog
    }
}
