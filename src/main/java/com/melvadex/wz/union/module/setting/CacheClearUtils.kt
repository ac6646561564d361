/*
 * Measures and clears the app's internal and external cache directories. getTotalCacheSize adds
 * getFolderSize for both directories and turns the byte count into text with getFormatSize.
 * clearAllCache runs deleteDir on both trees. A null external cache directory is accepted: it adds
 * zero to the size and is skipped when deleting.
 */
package com.melvadex.wz.union.module.setting

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

object CacheClearUtils {
    fun getTotalCacheSize(context: Context):String{
        var cacheSize =getFolderSize(context.cacheDir)+getFolderSize(context.externalCacheDir)
        return getFormatSize(cacheSize.toDouble())
    }

    fun clearAllCache(context: Context){
        deleteDir(context.cacheDir)
        deleteDir(context.externalCacheDir)

    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete call runs. It
     * stops at the first child that fails and returns false, which leaves the rest of the entries
     * in place.
     */
    private fun deleteDir(dir: File?):Boolean {
        if (dir!=null && dir.isDirectory){
            val children = dir.list()
            if (children != null) {
                for (element in children) {
                    val success = deleteDir(File(dir,element))
                    if (!success)
                        return false
                }
            }
        }
        // Plain files and emptied directories reach this delete; a null dir returns false without
        // touching anything.
        return dir != null &&  dir.delete()
    }

    /**
     * Adds up file lengths recursively. A missing path, or a directory whose listFiles returns
     * null, counts as zero bytes.
     */
    private fun getFolderSize(file: File?):Long{
        var size:Long = 0
        if (file!=null && file.exists()) {
            val fileList = file.listFiles()
            if (fileList != null) {
                for (aFileList in fileList) {
                    size += if (aFileList.isDirectory) {
                        getFolderSize(aFileList)
                    } else {
                        aFileList.length()
                    }
                }
            }
        }
        return size
    }

    /**
     * Each unit is 1024 of the one below, and under 1 KB shows "0K". For example, 1536 bytes gives
     * 1.50K. Values are rounded half-up to two decimals.
     */
    private fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1)
            return "0K"

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return BigDecimal(kiloByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "K"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return BigDecimal(megaByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "M"
        }

        val teraByte = gigaByte / 1024
        if (teraByte < 1) {
            return BigDecimal(gigaByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
        }
        // This branch builds the BigDecimal straight from the double rather than from its string;
        // the two-decimal rounding then trims the long binary expansion.
        return BigDecimal(teraByte).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB"
    }
}
