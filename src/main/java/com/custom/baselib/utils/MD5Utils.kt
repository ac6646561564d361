/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters.
 */
package com.custom.baselib.utils

import java.security.MessageDigest

object MD5Utils {
    /**
     * 字符串 UTF-8 字节的 MD5，小写十六进制
     */
    fun encode(str: String): String {
        val bytes = MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so %02x prints ff with
            // no sign.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
