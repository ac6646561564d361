// Stand-in for JiGuang's share SDK ShareParams (cn.jiguang.share.android.api), written for this
// project: called members only.
package cn.jiguang.share.android.api

import android.graphics.Bitmap

class ShareParams {
    var shareType: Int = 0
    var title: String? = null
    var text: String? = null
    var url: String? = null
    var imageData: Bitmap? = null
    private var imageUrl: String? = null

    fun setImageUrl(imageUrl: String) {
        this.imageUrl = imageUrl
    }
}
