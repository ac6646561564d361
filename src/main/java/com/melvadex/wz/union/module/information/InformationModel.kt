package com.melvadex.wz.union.module.information

import com.google.gson.annotations.SerializedName

/**
 * A SHOW_TYPE suffix names the row template (InformationProvider1 to 5); its value is the
 * templateType that the server sends for that template.
 */
class InformationModel {
    companion object {
        const val SHOW_TYPE_01 = 1
        const val SHOW_TYPE_02 = 3
        const val SHOW_TYPE_03 = 2
        const val SHOW_TYPE_04 = 0
        const val SHOW_TYPE_05 = 4
    }
    @SerializedName("infoType") var infoType: Int = 0
    @SerializedName("covers") var newsCovers: Array<String>? = null
    /**
     * This is read by InformationAdapter.getItemType to choose the row layout.
     */
    @SerializedName("templateType") var showType: Int = 0
    @SerializedName("id") var newsId: String = ""
    @SerializedName("title") var newsTitle: String = ""
    /**
     * The counts stay as strings so the providers can append a label directly, e.g. "12" + "赞".
     */
    @SerializedName("likeNum") var newsZanCount: String = ""
    @SerializedName("browseNum") var newsLookCount: String = ""
    @SerializedName("commentNum") var commentCount: String = "0"
    @SerializedName("url") var newsDetailUrl: String = ""
    @SerializedName("publishTime") var updateTime: String = ""
    @SerializedName("coverImage") var homeIfmCover = ""
}
