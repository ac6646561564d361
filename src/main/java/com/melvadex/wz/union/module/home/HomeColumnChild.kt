/*
 * Holds one column entry parsed by Gson, mapping JSON keys logo and url onto img and detailUrl.
 */
package com.melvadex.wz.union.module.home

import com.google.gson.annotations.SerializedName

class HomeColumnChild {
    var loginFlag: Int = 0
    var id: String = ""
    var name: String = ""

    @SerializedName("logo")
    var img: String = ""

    @SerializedName("url")
    var detailUrl: String = ""
}
