package com.custom.baselib.base

/**
 * Test hosts use plain http, official ones https; API bases end in a slash so relative paths
 * append after /gbs/api/.
 */
object BaseConstants {

    /**　内部测试区端口 */
    private const val TEST_HOST_PREFIX = "http://staging-api.example"

    /** 外网（正式） */
    private const val HOST_PREFIX = "https://api.example"

    /** 测试 h5 api预拼接 */
    const val TEST_H5_PREFIX = "http://staging-h5.example"

    /** 正式 h5 api预拼接 */
    const val SITE_H5_PREFIX = "https://h5.example"

    /*------------------------------------ 预拼接分割 -------------------------------------*/

    /** 封闭内部（测试） */
    const val TEST_HOST_SITE_HTTPS = "${TEST_HOST_PREFIX}/gbs/api/"

    /** 正式 */
    const val HOST_SITE_HTTPS = "${HOST_PREFIX}/gbs/api/"

    /** 项目缓存盘符 */
    const val APP_IMAGE = "fresco_cache_img"

    /** 用户信息缓存 key */
    const val USER_CACHE_KEY = "cache_user_key"

    /** 资讯点击状态缓存 key */
    const val INFORMATION_CLICK_STATUS = "information_status"
}
