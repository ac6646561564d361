/*
 * Base fragment that nests each subclass layout inside a shared frame with an optional title bar,
 * a content container, a status layout for loading, empty and error states, and a loading dialog.
 * onCreateView inflates the frame and calls parentInit to fill it. initData and then init run
 * either in onViewCreated or on the first onResume of each view. onDestroyView cancels child
 * coroutines and re-arms the load flag. The remaining helpers cover navigation, toasts, finishing
 * refreshes and XPopup dialogs, and all of them read mContext.
 */
package com.custom.baselib.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.ArrayRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.custom.baselib.R
import com.custom.baselib.utils.DensityUtil
import com.custom.baselib.weight.LoadingDialogFragment
import com.custom.baselib.weight.LoadingLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.CenterListPopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

import es.dmoral.toasty.Toasty

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

/**
 * onDestroyView cancels the coroutines launched so far; the scope stays open for the next view.
 */
abstract class BaseFragment : Fragment(), CoroutineScope by MainScope(){
    /**
     * Set in onAttach and overwritten in onViewCreated with the host activity; any helper that
     * runs before onAttach throws, because the property is lateinit.
     */
    lateinit var mContext: Context


    /**
     * Assigned in onCreateView; calling getRootView before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    /**
     * 子类布局
     */
    private var frameContainer: FrameLayout? = null
    /**
     * 标题栏
     */
    private var topContainer: FrameLayout? = null
    /**
     * 公共状态布局
     */
    private var loadingLayout: LoadingLayout? = null

    /**
     * Inflated into frame_container by parentInit during onCreateView, so the subclass content
     * always sits below the optional title bar container.
     */
    @LayoutRes
    abstract fun getContentLayoutId(): Int
    /**
     * 是否为懒加载，默认懒加载
     */
    private var isLazyLoad = true
    /**
     * 标题布局，默认为0
     */
    private var topLayoutId = 0
    /**
     * 是否需要重新加载
     */
    private var isNeedLoad = true
    /**
     * loading框
     */
    private lateinit var loadingDialog : LoadingDialogFragment

    /**
     * 缺省页
     */
    private var emptyView: View? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_base,container,false)
        // Must run after rootView is assigned, because parentInit looks up the container views
        // inside it.
        parentInit()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces the context stored in onAttach with the hosting activity, so dialogs and toasts
        // use the activity.
        mContext = activity as Context
        if (!isLazyLoad) {
            initData()
            init()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first resume of each view; onDestroyView resets isNeedLoad, so a rebuilt
        // view calls initData and init again.
        if (isNeedLoad && isLazyLoad) {
            // In both load paths initData runs before init.
            initData()
            init()
            //数据加载完毕,恢复标记,防止重复加载
            isNeedLoad = false
        }
    }

    protected fun getRootView():View =rootView

    /**
     * 框架初始化
     */
    private fun parentInit(){
        frameContainer = rootView.findViewById(R.id.frame_container)
        topContainer = rootView.findViewById(R.id.top_container)
        // Inflating with the parent but without attaching keeps the layout params of the XML root;
        // addView then attaches the view.
        frameContainer?.addView(layoutInflater.inflate(getContentLayoutId(), frameContainer, false))
        loadingLayout = rootView.findViewById(R.id.loading_layout)
        // Clicks on the status layout's empty and error views are forwarded to the overridable
        // callbacks, which do nothing by default.
        loadingLayout?.setEmptyClickListener {
            emptyClickCallback()
        }
        loadingLayout?.setErrorClickListener {
            errorClickCallback()
        }
        // A new dialog instance is created each time the view is rebuilt and replaces the previous
        // one.
        loadingDialog = LoadingDialogFragment.newInstance()
        // getTopLayoutId is open; a subclass returns a layout id to get a title bar, and 0 means
        // none.
        if (getTopLayoutId() != 0) {
            topContainer?.addView(layoutInflater.inflate(getTopLayoutId(), topContainer, false))
        }
    }

    protected fun showCustomLoading(){
        loadingLayout?.showLoading()
    }

    fun hideCustomLoading(){
        loadingLayout?.hideLoading()
    }
    protected fun showCustomEmpty(){
        loadingLayout?.showEmpty()
    }
    protected fun showCustomError(){
        loadingLayout?.showError()
    }

    /**
     * Always hides the loading state but shows the error only for an empty list; with three items,
     * any error already showing stays as it is.
     */
    protected fun showCustomError(list: List<*>) {
        hideCustomLoading()
        if (list.isEmpty()) {
            showCustomError()
        }
    }
    protected fun hideEmptyOrError(){
        loadingLayout?.hideErrorOrEmpty()
    }
    open fun getTopLayoutId() = topLayoutId

    fun showLoading(){
        // The isAdded check keeps the same dialog from being shown twice under the "loading" tag.
        if (!loadingDialog.isAdded) loadingDialog.show(childFragmentManager,"loading")
    }

    fun hideLoading(){
        if (loadingDialog.isAdded) loadingDialog.dismiss()
    }

    protected fun setLoadingText(msg:String){
        loadingDialog.setLoadingText(msg)
    }

    open fun emptyClickCallback(){}
    open fun errorClickCallback(){}

    /**
     * 加载数据
     */
    protected abstract fun initData()
    /**
     * 初始化
     */
    protected abstract fun init()




    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels only the running jobs, not the scope itself, so launch still works in the next
        // view; resetting isNeedLoad makes the next onResume load again.
        coroutineContext.cancelChildren()
        isNeedLoad = true
    }

    /**
     * 获取缺省页
     */
    protected fun getEmptyView(): View? {
        // Inflated once with no parent, so the XML root's layout params are dropped; every call
        // returns the same instance, and a View can have only one parent at a time.
        if (emptyView == null){
            emptyView = layoutInflater.inflate(R.layout.layout_custom_empty,null)
        }
        return emptyView
    }

    /**
     * 跳转
     */
    fun start(clz:Class<*>){
        start(clz,null)
    }

    /**
     * 跳转
     */
    protected fun start(clz:Class<*>, bundle: Bundle?){
        val intent = Intent()
        // Uses mContext, so this helper needs the fragment to be attached.
        intent.setClass(mContext,clz)
        if (bundle != null){
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * thread async
     */
    val io: CoroutineDispatcher = Dispatchers.IO

    /**
     * UI
     */
    val main: MainCoroutineDispatcher = Dispatchers.Main


    /**
     * Toasty封装
     */
    protected fun toastError(content:String?=null,@StringRes res:Int?=null){
        // Passing both arguments shows two toasts; passing neither shows nothing.
        if (content != null){
            Toasty.error(mContext,content).show()
        }
        if (res != null){
            Toasty.error(mContext,res).show()
        }
    }

    protected fun toastNormal(content:String?=null,@StringRes res:Int?=null){
        if (content != null){
            Toasty.normal(mContext,content).show()
        }
        if (res != null){
            Toasty.normal(mContext,res).show()
        }
    }

    protected fun refreshOrLoadSuccess(refresh: SmartRefreshLayout){
        // Only a refresh or a load-more in progress is finished; any other state is left alone.
        if (refresh.state == RefreshState.Refreshing){
            refresh.finishRefresh(true)
        }
        if (refresh.state == RefreshState.Loading){
            refresh.finishLoadMore(true)
        }
    }

    protected fun refreshOrLoadError(refresh: SmartRefreshLayout){
        if (refresh.state == RefreshState.Refreshing){
            refresh.finishRefresh(false)
        }
        if (refresh.state == RefreshState.Loading){
            refresh.finishLoadMore(false)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * 以下皆为弹窗封装
     */
    /**
     * 提示对话框，点确定后关闭窗口
     */
    protected fun showHintDialog(content: String, confirmCallBack: () -> Unit): ConfirmPopupView {
        // Fixed title and cancel text; confirm dismisses the dialog, and the callback runs only
        // after the dismissal completes.
        val dialog = XPopup.Builder(mContext)
            .asConfirm("温馨提示", content, "取消", "确定", null, null, false).show() as ConfirmPopupView
        dialog.setListener({ dialog.dismissWith { confirmCallBack() } }, {})
        return dialog
    }

    protected fun showHintDialog(title:String, content: String,confirmText:String, showCancel : Boolean =true): ConfirmPopupView {
        val dialog = XPopup.Builder(mContext)
            .asConfirm(title, content, "取消", confirmText, null, null, !showCancel).show() as ConfirmPopupView
        // Both listeners do nothing, so no caller code runs on confirm or cancel.
        dialog.setListener({  }, {}) //回调为空
        return dialog
    }

    /**
     * 提示对话框，点确定后回调
     */
    protected fun showHintDialog(title:String, content: String,confirmText:String, confirmCallBack: () -> Unit): ConfirmPopupView {
        // Same flow as the fixed-title version, but the title and confirm text come from the
        // caller, and cancel is always shown.
        val dialog = XPopup.Builder(mContext)
            .asConfirm(title, content, "取消", confirmText, null, null, false).show() as ConfirmPopupView
        dialog.setListener({ dialog.dismissWith { confirmCallBack() } }, {})
        return dialog
    }

    protected fun showSingleDialog(@ArrayRes res: Int, invoke: (position: Int, text: CharSequence) -> Unit): CenterListPopupView {
        // List height is capped at three quarters of the screen; for example, a 2000 px screen
        // gives a 1500 px maximum.
        val dialog = XPopup.Builder(mContext).maxHeight(
            (DensityUtil.getScreenHeight(mContext)  * 0.75).toInt()
        )
            .asCenterList("请选择", mContext.resources.getStringArray(res),null ).show() as CenterListPopupView
            // On selection the dialog dismisses first, then passes the chosen index and text to
            // invoke.
            dialog.setOnSelectListener { position, text -> dialog.dismissWith { invoke(position,text) } }
        return dialog
    }
}
