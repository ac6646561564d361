/*
 * A key-value store on disk. Each key maps to one file in a folder under the app's files
 * directory, and the file holds either UTF-8 text or a Java-serialized object. Failed writes are
 * printed and then ignored. Reads return null for a missing file or any read failure.
 */
package com.custom.baselib.utils

import com.custom.baselib.BaseApplication
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * 磁盘缓存：每个 key 一个文件，放在 filesDir 下（清除缓存不会清掉登录信息）。
 * 每次读取都走磁盘，重启后依然有效；文件不存在或读取失败返回 null。
 */
object CacheDiskStaticUtils {
    private const val DIR_NAME = "disk_cache"

    private fun cacheDir(): File {
        val dir = File(BaseApplication.instance.filesDir, DIR_NAME)
        // Checked on every access, so a deleted folder is created again before the next read or
        // write.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    // key 取 MD5 作为文件名，避免特殊字符
    private fun fileOf(key: String): File = File(cacheDir(), MD5Utils.encode(key))

    fun put(key: String, value: String) {
        try {
            fileOf(key).writeText(value, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun put(key: String, value: Serializable) {
        try {
            // Opening the output stream truncates the file, so this replaces any earlier value for
            // the key, text or object.
            ObjectOutputStream(fileOf(key).outputStream()).use { it.writeObject(value) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getString(key: String): String? {
        val file = fileOf(key)
        if (!file.exists()) return null
        return try {
            file.readText(Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    fun getSerializable(key: String): Any? {
        val file = fileOf(key)
        if (!file.exists()) return null
        return try {
            // A file written by put(String) fails the stream header check here. Reading text back
            // as an object therefore gives null, not an exception.
            ObjectInputStream(file.inputStream()).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    fun remove(key: String) {
        // On a missing file, delete just returns false, so removing an unknown key is harmless.
        fileOf(key).delete()
    }
}
