/*
 * Checks passwords and mobile numbers with whole-string regex matches. Each call compiles its
 * pattern again.
 */
package com.custom.baselib.utils

object RegexUtils {
    // 同时包含数字和字母，只能是数字和字母，8位以上
    private const val REGEX_PWD = "^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{8,}$"

    // 1 开头的 11 位数字
    private const val REGEX_MOBILE_SIMPLE = "^1\\d{10}$"

    /**
     * For example, abc12345 passes, while 12345678 (no letter) and abc1234 (seven characters)
     * fail.
     */
    fun checkPwd(pwd: String): Boolean = Regex(REGEX_PWD).matches(pwd)

    fun isMobileSimple(input: CharSequence): Boolean = Regex(REGEX_MOBILE_SIMPLE).matches(input)
}
