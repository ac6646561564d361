/*
 * Holds a status code, a message and an optional payload of type T, defaulting to 0, an empty
 * string and null.
 */
package com.custom.baselib.model

/**
 * 接口统一返回结构：code、msg、data
 */
class BaseResponse<T> {
    var code: Int = 0
    var msg: String = ""
    var data: T? = null
}
