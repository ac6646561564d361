/*
 * Holds a user profile parsed by Gson on top of BaseUserInfo, with every string defaulting to
 * empty and memberInfo staying null when absent.
 */
package com.melvadex.wz.union.entity

import com.custom.baselib.model.BaseUserInfo
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserInfo : BaseUserInfo() {

	var account: String = ""
	var nickname: String = ""
	var avatar: String = ""
	var sex: String = ""
	var realName: String = ""
	var payPoints: String = ""
	var level: String = ""
	var memberInfo: MemberInfo? = null

	/**
	 * Serializable so the nested record can be passed with Java serialization; certificateNum and
	 * epocketNum arrive as cardNo and ePocketNum.
	 */
	class MemberInfo : Serializable {
		var stationCard: String = ""
		var name: String = ""
		var sex: String = ""
		var mobile: String = ""
		var deptName: String = ""

		@SerializedName("certificateNum")
		var cardNo: String = ""

		@SerializedName("epocketNum")
		var ePocketNum: String = ""
	}

}
