/*
 * Two domain environments. Code that relies on ordinal() depends on the order of these constants.
 */
package com.custom.baselib.network

/**
 * 域名环境：正式、内测
 */
enum class DoMainEnum {
    OFFICIAL,
    CLOSE_BETA
}
