package com.custom.baselib.network

/**
 * 接口返回的业务异常，code 为服务端返回的错误码
 */
class CustomException(val code: Int, val msg: String) : RuntimeException(msg)
