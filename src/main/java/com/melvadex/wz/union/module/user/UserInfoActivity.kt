/*
 * Shows the signed-in user's avatar and nickname from the shared App.instance.myUserInfo and lets
 * the user change them. Nickname edits open UpdateActivity through startUpdate and come back in
 * onActivityResult, which passes them to updateUserInfo. Avatar changes go from
 * showUpdateHeadDialog through a permission check and a PictureSelector square crop and compress,
 * then to the multipart upload in updateHead. Both save paths write the new value into the cached
 * user, pass it to App.instance.updateUserInfo and call loadUserInfo to redraw. showLoading runs
 * before each request, and both the success and the error handlers call hideLoading.
 */
package com.melvadex.wz.union.module.user

import android.Manifest
import android.app.Activity
import android.content.Intent

import com.custom.baselib.utils.getContent
import com.custom.baselib.utils.singleClick
import com.facebook.fresco.helper.Phoenix
import com.custom.baselib.network.HttpRepository
import com.melvadex.wz.union.App
import com.melvadex.wz.union.R
import com.melvadex.wz.union.base.BaseActivityImpl
import com.melvadex.wz.union.common.GlideEngine
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.network.Api
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.File
import java.util.HashMap

import kotlinx.android.synthetic.main.layout_user_info.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.ktx.withPermissionsCheck

class UserInfoActivity : BaseActivityImpl() {

    override fun getContentLayoutId(): Int {
        return R.layout.layout_user_info
    }

    /**
     * The click handlers are wired before loadUserInfo fills the views from the cached user.
     */
    override fun init() {
        setTitle("个人信息")
        view_head.singleClick {
            showUpdateHeadDialog()
        }
        view_nc.singleClick {
            startUpdate("昵称", "nickname", my_info_nc.getContent())
        }
        loadUserInfo()
    }

    fun loadUserInfo() {
        // With no cached user, the method returns and the views keep their layout defaults.
        val myUserInfo = App.instance.myUserInfo ?: return
        // A null avatar is loaded as an empty string rather than skipped.
        Phoenix.with(my_info_sdv).load(
            myUserInfo.avatar ?: ""
        )
        my_info_nc.text = myUserInfo.nickname

    }

    /**
     * Sends a one-entry map such as {"nickname": "Tom"}. On success, only the "sex", "nickname"
     * and "realName" keys change the cache, and the whole cached user is then saved back.
     */
    private fun updateUserInfo(keyName: String, value: String) {
        showLoading()
        val map = HashMap<String, String>()
        map[keyName] = value
        MyUtils.updateUserInfo(this, map, value, { msg, v ->
            hideLoading()
            toastNormal(msg)
            val myUserInfo = App.instance.myUserInfo
            when (keyName) {
                "sex" -> {
                    // For "sex", the cache stores v from the callback, not the value that was
                    // sent.
                    myUserInfo?.sex = v
                }
                "nickname" -> myUserInfo?.nickname = value
                "realName" -> myUserInfo?.realName = value
            }
            // The cached user may be null here; it is passed through unchanged.
            App.instance.updateUserInfo(myUserInfo)
            loadUserInfo()
        }, backMyHandler {
            hideLoading()
            toastNormal(it.msg)
        })
    }


    fun showUpdateHeadDialog() {
        // pos is the index of the chosen item in R.array.selectPhotoItems, and takePhoto maps it
        // to an action.
        showSingleDialog(R.array.selectPhotoItems) { pos, _ ->
            takePhoto(pos)
        }
    }

    private fun takePhoto(pos: Int) {
        // Index 0 opens the camera and index 1 opens the gallery. Any other index does nothing.
        if (pos == 0) {
            openCamera()
        } else if (pos == 1) {
            choosePhoto()
        }
    }

    private fun openCamera() {
        // Asks for camera and external-write permission. The rationale step goes straight on
        // through requestPermission, so the user sees no explanation before the system prompt.
        withPermissionsCheck(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::openCameraDenied,
            onNeverAskAgain = ::openCameraNeverAskAgain
        ) {
            // Takes a photo, crops it to 1:1 under a circular mask and compresses it as PNG before
            // returning it.
            PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)
                .isCompress(true)
                .showCropGrid(false)
                .circleDimmedLayer(true)
                .imageFormat(".png")
                .withAspectRatio(1, 1)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result == null) return
                        val media = result[0]
                        // Picks the file to upload. A compressed media uses compressPath.
                        // Otherwise androidQToPath is used when it is non-empty, else the original
                        // path. For example, with isCompressed false and androidQToPath "", path
                        // is used.
                        val path = when {
                            media.isCompressed -> {
                                media.compressPath
                            }
                            media.androidQToPath.isNullOrEmpty() -> {
                                media.path
                            }
                            else -> {
                                media.androidQToPath
                            }
                        }
                        updateHead(File(path))
                    }

                    // Cancelling leaves the current avatar and shows no message.
                    override fun onCancel() {

                    }
                })
        }
    }

    private fun openCameraDenied() {
        toastError("没有相机权限!")
    }


    private fun openCameraNeverAskAgain() {
        toastError("没有相机权限!")
    }


    private fun choosePhoto() {
        // The gallery needs read and write storage permission. Its denial handlers show a
        // different message from the camera's.
        withPermissionsCheck(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            onShowRationale = ::requestPermission,
            onPermissionDenied = ::choosePhotoDenied,
            onNeverAskAgain = ::choosePhotoNeverAskAgain
        ) {
            // Allows exactly one image, shown four per row with preview. It is cropped and
            // compressed the same way as the camera flow.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isPreviewImage(true)
                .isCamera(true)
                .imageFormat(".png")
                .isEnableCrop(true)
                .isCompress(true)
                .circleDimmedLayer(true)
                .showCropGrid(false)
                .withAspectRatio(1, 1)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        if (result == null) return
                        val media = result[0]
                        // Uses the same path choice as the camera result.
                        val path = when {
                            media.isCompressed -> {
                                media.compressPath
                            }
                            media.androidQToPath.isNullOrEmpty() -> {
                                media.path
                            }
                            else -> {
                                media.androidQToPath
                            }
                        }
                        updateHead(File(path))
                    }

                    override fun onCancel() {

                    }
                })
        }
    }

    private fun choosePhotoDenied() {
        toastError("没有文件读写权限!")

    }

    private fun choosePhotoNeverAskAgain() {
        toastError("没有文件读写权限!")
    }

    private fun requestPermission(request: PermissionRequest) {
        // Continues the permission request at once, so the rationale is never shown.
        request.proceed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the shown values stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                UpdateActivity.REQUEST_CODE -> {
                    if (data == null) return
                    val keyName = data.getStringExtra(UpdateActivity.KEY_KEY_NAME)
                    val result = data.getStringExtra(UpdateActivity.RESULT_VALUE)
                    // A result without a key name is dropped. Only "nickname" and "realName" lead
                    // to a save.
                    if (keyName != null) {
                        when (keyName) {
                            "nickname" -> {
                                // The new nickname is shown before the server answers. On success,
                                // loadUserInfo redraws it from the updated cache.
                                my_info_nc.text = result
                                updateUserInfo("nickname", result)

                            }
                            "realName" -> {
                                // realName is saved but not shown on this screen.
                                updateUserInfo("realName", result)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
    }

    fun updateHead(file: File) {
        // The image is sent as the multipart part named "file", with its own file name.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        // The error handler passed to launch ends the spinner and shows the error's msg.
        launch(backMyHandler {
            hideLoading()
            toastNormal(it.msg)
        }) {
            showLoading()
            // The upload runs on the io context, so the loading and toast calls around it stay on
            // the launching context.
            val response = withContext(io) {
                HttpRepository.getApiService(Api::class.java)
                    .updateHead(body)
            }
            hideLoading()
            // The server message is shown whether or not an avatar URL came back.
            toastNormal(response.msg)
            val avatar = response.data
            // Only a non-null avatar value updates the cache and reloads the views.
            if (avatar != null) {
                val myUserInfo = App.instance.myUserInfo
                myUserInfo?.avatar = avatar
                App.instance.updateUserInfo(myUserInfo)
                loadUserInfo()
            }
        }
    }

    fun startUpdate(title: String, keyName: String, oldContent: String) {
        // keyName tells onActivityResult which field the returned value belongs to, and oldContent
        // fills the edit screen first.
        val intent = Intent(mContext, UpdateActivity::class.java)
        intent.putExtra(UpdateActivity.KEY_TITLE, title)
        intent.putExtra(UpdateActivity.KEY_CONTENT, oldContent)
        intent.putExtra(UpdateActivity.KEY_KEY_NAME, keyName)
        // The result comes back to onActivityResult with the KEY_KEY_NAME and RESULT_VALUE extras.
        startActivityForResult(intent, UpdateActivity.REQUEST_CODE)
    }
}
