/*
 * App-wide constants: H5 page URLs built from the host that BaseApplication reports, the list page
 * size, cache and push keys, and a request code.
 */
package com.melvadex.wz.union.common

import com.custom.baselib.BaseApplication

object MyConstants {

    /**
     * Read once, when MyConstants is first accessed, so BaseApplication.instance must already be
     * set by then.
     */
    private val H5_PREFIX = BaseApplication.instance.getH5Host()

    /**
     * {0} is a placeholder that callers fill with a token.
     */
    val RZ_URL = "${H5_PREFIX}/initiate/memberCertification?token={0}"

    val PRIVACY_POLICY_URL = "${H5_PREFIX}/statement/privacy"

    val USER_XY = "${H5_PREFIX}/statement/privacy-agreement"

    const val SHOPPING_MALL_URL = "http://shop.example:8001/index.php/wap?auditVersion=1&from=out&token={0}"

    const val REGISTER_KEY = "push_register_key"

    /**
     * Page length the list bases compare against to decide whether more pages exist.
     */
    const val PAGE_SIZE = 10

    const val SERVICE_CACHE_NAME = "service_history"

    const val MAIN_SEARCH_KEY = "main_search_cache"

    const val ToNewActivityRequestCode = 1000
}
