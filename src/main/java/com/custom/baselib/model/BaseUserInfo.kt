/*
 * Serializable user record; Gson maps the JSON key auid onto uid, which stays null until set.
 */
package com.custom.baselib.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseUserInfo : Serializable {

    @SerializedName("auid")
    var uid: String? = null

    companion object {
        const val WZ_USER_TOKEN_KEY = "login_user_token"
    }


}
