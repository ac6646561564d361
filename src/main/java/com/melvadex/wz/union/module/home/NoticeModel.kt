/*
 * Gson-mapped notice: the router and notice fields fill detailUrl and title, and loginFlag can
 * only be written inside the class.
 */
package com.melvadex.wz.union.module.home

import com.google.gson.annotations.SerializedName

class NoticeModel {

    var loginFlag: Int = 0
        private set

    @SerializedName("router")
    val detailUrl: String = ""

    @SerializedName("notice")
    val title: String = ""

}
