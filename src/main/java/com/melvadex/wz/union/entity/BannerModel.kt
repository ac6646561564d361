/*
 * Holds one banner parsed by Gson, mapping JSON keys router and imageUrl onto detailUrl and cover.
 */
package com.melvadex.wz.union.entity

import com.google.gson.annotations.SerializedName

class BannerModel {
	var id: String = ""
	var title: String = ""

	@SerializedName("router")
	var detailUrl: String = ""

	@SerializedName("imageUrl")
	var cover: String = ""
}
