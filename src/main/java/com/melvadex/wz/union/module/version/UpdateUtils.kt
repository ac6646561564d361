/*
 * Checks the server for a newer app version, asks the user to update, then downloads the APK and
 * opens the system installer. checkUpdate sends the installed versionCode and reads the "app"
 * object of the reply. It shows an optional or forced dialog and passes the download url to the
 * caller's confirmListener. The caller then passes that url to downloadApk, which streams the file
 * to the external cache dir and shows progress in a shared dialog. Once the file is written,
 * downloadApk hands it to doInstall.
 */
package com.melvadex.wz.union.module.version

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import com.custom.baselib.network.CustomExceptionHandler
import com.custom.baselib.network.HttpRepository
import com.melvadex.wz.union.common.MyUtils
import com.melvadex.wz.union.network.Api
import com.google.gson.Gson
import es.dmoral.toasty.Toasty
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateUtils(var context: Context, private var manager: FragmentManager) {

    /**
     * A single dialog per instance, shown by downloadApk and updated and dismissed by saveFile or
     * by the failure handler.
     */
    private val progressDialog = ProgressDialogFragment()

    fun checkUpdate(
        scope: CoroutineScope,
        confirmListener: (url: String) -> Unit,
        callback: (msg: String) -> Unit
    ) {
        scope.launch(CustomExceptionHandler {}) {
            val response = withContext(Dispatchers.IO) {
                HttpRepository.getApiService(Api::class.java)
                    .checkUpdate(context.packageManager.getPackageInfo(context.packageName, 0).versionCode)
            }
            val data = response.data
            if (data != null) {
                val app = data.getAsJsonObject("app")
                val versionInfo = Gson().fromJson(app.toString(), VersionInfo::class.java)
                // 1: optional update, 2: forced update
                if (versionInfo.url.isNotEmpty()) when (versionInfo.forceUpdate) {
                    // Any forceUpdate value other than 1 or 2 shows no dialog and does not call
                    // callback either.
                    1 -> MyUtils.showHintDialog(context, "版本更新", versionInfo.detail, {
                        confirmListener(versionInfo.url)
                    }).show()
                    2 -> MyUtils.getHintDialogForce(
                        context, "版本更新", "您需要更新应用才能继续使用\n\n" + versionInfo.detail,
                        {
                            confirmListener(versionInfo.url)
                        }
                    ).show()
                } else callback(response.msg)
            }
            // Reached only when the reply has no data, so callback fires at most once per check.
            if (response.data == null) callback(response.msg)
        }
    }

    fun downloadApk(scope: CoroutineScope, url: String) {
        // On any failure, this handler shows a toast and dismisses the progress dialog, so a
        // failed download does not leave it open.
        scope.launch(CustomExceptionHandler {
            Toasty.normal(context, "下载失败").show()
            progressDialog.dismiss()
        }) {
            Toasty.normal(context, "开始下载").show()
            progressDialog.show(manager, "progressDialog")
            withContext(Dispatchers.IO) {
                val body = HttpRepository.getApiService(Api::class.java)
                    .downloadFile(url)
                // saveFile runs inside the IO context, so every UI step in it must switch to Main.
                saveFile(body.byteStream(), body.contentLength())
            }
        }
    }

    private suspend fun saveFile(inputStream: InputStream, contentLength: Long) {
        // Each download gets a new file named by the current millisecond timestamp, so an earlier
        // APK is never overwritten.
        val writePath =
            "${context.externalCacheDir?.absolutePath}/${System.currentTimeMillis()}.apk"
        val outputFile = File(writePath)
        val folder: File = outputFile.parentFile
        if (!folder.exists()) {
            folder.mkdir()
            outputFile.createNewFile()
        }
        var currentLength = 0L
        var percent = 0
        // Bytes per percent: for contentLength 250000, unit is 2500, and after 5000 bytes p is 2.
        // A length below 100, or -1 when unknown, gives unit 0.
        val unit: Int = (contentLength / 100).toInt()
        val buff = ByteArray(1024)
        FileOutputStream(outputFile).use { outStream ->
            inputStream.use { stream ->
                var len: Int
                while (-1 != stream.read(buff).also { len = it }) {
                    outStream.write(buff, 0, len)
                    currentLength += len
                    // Progress is only reported on whole-percent steps; unknown or tiny lengths report none
                    val p = if (unit > 0) (currentLength / unit).toInt() else 0
                    if (p >= 1 && p > percent) {
                        percent = p
                        // The dialog is a UI object, so its progress is set on the main thread.
                        withContext(Dispatchers.Main) {
                            progressDialog.setProgress(percent)
                        }
                    }
                }
            }
        }
        // Reached after use has closed both streams, so the file is complete before install
        // starts.
        withContext(Dispatchers.Main) {
            Toasty.normal(context, "下载完成").show()
            progressDialog.dismiss()
        }
        doInstall(outputFile)
    }

    private fun doInstall(apkFile: File) {
        if (apkFile.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            // From Android N, the installer gets a content URI through FileProvider instead of a
            // file URI. This needs a provider declared for packageName.fileprovider, and the grant
            // flag lets the installer read it.
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val authority = "${context.packageName}.fileprovider"
                FileProvider.getUriForFile(context, authority, apkFile).apply {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            } else {
                Uri.fromFile(apkFile).apply {
                    // Both branches add NEW_TASK because startActivity may be called from a
                    // Context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(intent)
        }
    }

}
