/*
 * Adds device, time, signature, token and user headers to every outgoing request. intercept stamps
 * did and timestamp, rebuilds form, multipart or JSON bodies for POST and PUT, passes the rebuilt
 * request to getSign, and finally builds the request it sends from the same builder. getSign
 * gathers lowercased parameter names and values from the query string or body, adds timestamp and
 * did, sorts them by name, joins the values with "-" plus a salt and hashes the result.
 * getParamContent turns a body into text for both methods.
 */
package com.custom.baselib.network

import com.custom.baselib.BaseApplication
import com.custom.baselib.utils.CommonUtils
import com.custom.baselib.utils.MD5Utils
import java.util.Locale
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject

/**
 * 请求拦截器
 */
class MyHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        // request is reassigned as bodies are rebuilt, but every header and body change also lands
        // in requestBuilder, which yields the final request at the end.
        var request = chain.request()
        val requestBuilder = request.newBuilder()

        // did 请求设备号
        requestBuilder.addHeader("did", CommonUtils.getAndroidId())

        //时间戳
        val timestamp = System.currentTimeMillis().toString()
        // getSign receives this same string, so the header and the signed value always match.
        requestBuilder.addHeader("timestamp", timestamp)

        var method = request.method()
        // Other methods, such as DELETE, keep their body untouched, and getSign then signs only
        // timestamp and did.
        when (method) {
            "GET" -> {
                val url = request.url()
                    .newBuilder()
                    .build()
                request = requestBuilder.url(url).build()
            }
            "POST", "PUT" -> {
                val body = request.body()
                // addEncoded copies each pair in its already percent-encoded form, so the rebuilt
                // body carries the same bytes as the original.
                if (body is FormBody) {
                    val formBodyBuilder = FormBody.Builder()
                    for (i in 0 until body.size()) {
                        formBodyBuilder.addEncoded(body.encodedName(i), body.encodedValue(i))

                    }
                    val formBody = formBodyBuilder.build()
                    request = if (method == "POST") {
                        requestBuilder.post(formBody).build()
                    } else {
                        requestBuilder.put(formBody).build()
                    }
                } else if (body is MultipartBody) {
                    val parts = body.parts()
                    // A fresh builder gets a new random boundary; all parts, file parts included,
                    // are copied as they are, and the type is forced to multipart/form-data.
                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)
                    for (part in parts) {
                        builder.addPart(part)
                    }
                    request = if (method == "POST") {
                        requestBuilder.post(builder.build()).build()
                    } else {
                        requestBuilder.put(builder.build()).build()
                    }
                } else {
                    // 其余请求体按 JSON 处理
                    val paramContent =
                        getParamContent(body)
                    // Only a non-empty body that parses as a JSON object is replaced,
                    // re-serialized compactly as application/json. An empty body or a parse
                    // failure leaves the original body and content type in place.
                    try {
                        if (paramContent.isNotEmpty()) {
                            val paramJson = JSONObject(paramContent)
                            request = if (method == "POST") {
                                requestBuilder.post(
                                    RequestBody.create(
                                        MediaType.parse("application/json"),
                                        paramJson.toString()
                                    )
                                ).build()
                            } else {
                                requestBuilder.put(
                                    RequestBody.create(
                                        MediaType.parse("application/json"),
                                        paramJson.toString()
                                    )
                                ).build()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // The signature is computed from the rebuilt request, so it covers the same body that is
        // sent.
        requestBuilder.addHeader("sign", getSign(request, timestamp))
        requestBuilder.addHeader("token", BaseApplication.instance.getLoginUserToken())
        val uid = BaseApplication.instance.userInfo?.uid
        // A missing user or uid is sent as the text "null", because toString on a null String?
        // yields that word.
        requestBuilder.addHeader("auid", uid.toString())
        // The request built earlier lacks the sign, token and auid headers. Rebuilding from
        // requestBuilder with the body already set changes only the headers.
        request = requestBuilder.method(method, request.body()).build()

        return chain.proceed(request)
    }


    /**
     * 获取sign
     */
    private fun getSign(request: Request, timestamp: String): String {
        // Values are joined in sorted-name order, each followed by "-", then the salt is appended
        // and MD5Utils.encode hashes the whole string. Example: GET ?b=2&a=1 with timestamp 1000
        // and did D sorts to a, b, did, timestamp, giving 1-2-D-1000-YOUR_SIGN_SALT.
        val stringBuilder = StringBuilder()
        val method = request.method()
        val paramsNames: MutableList<String> = ArrayList()
        val paramsValues: MutableMap<String, String> = HashMap()
        when (method) {
            "GET" -> {
                // Names are lowercased, so the case of query names does not affect the signature;
                // queryParameterValue returns values already decoded.
                for (name in request.url().queryParameterNames()) {
                    paramsNames.add(name.lowercase(Locale.CHINA))
                }
                for (i in paramsNames.indices) {
                    paramsValues[request.url().queryParameterName(i)
                        .lowercase(Locale.CHINA)] = request.url().queryParameterValue(i)
                }
            }
            "POST" -> {
                val body = request.body()
                if (body is FormBody) {
                    val formBody = body
                    // Names are taken encoded but values decoded, so a field sent as a%20b is
                    // signed as "a b".
                    for (i in 0 until formBody.size()) {
                        paramsNames.add(formBody.encodedName(i).lowercase(Locale.CHINA))
                        paramsValues[formBody.encodedName(i).lowercase(Locale.CHINA)] =
                            formBody.value(i)
                    }
                } else if (body is MultipartBody) {
                    val parts = body.parts()
                    for (part in parts) {
                        val headers = part.headers()
                        if (headers != null) {
                            for (i in 0 until headers.names().size) {
                                val headValue = headers.value(i)
                                // A header value that contains "file" is skipped, so file uploads
                                // never enter the signature, and neither does a text field whose
                                // name contains "file", such as profile. For other fields,
                                // form-data; name="title" is reduced to title.
                                if (headValue.contains("file")) {
                                    continue
                                }
                                if (headValue.contains("form-data; name=")) {
                                    var param =
                                        headValue.replace("form-data; name=", "")
                                    param = param.replace(Regex("\""), "")
                                    if (param.contains("filename=")) {
                                        continue
                                    }
                                    paramsNames.add(param.lowercase(Locale.CHINA))
                                    paramsValues[param.lowercase(Locale.CHINA)] =
                                        getParamContent(part.body())
                                }
                            }
                        }
                    }
                } else {
                    val paramContent =
                        getParamContent(request.body())
                    try {
                        // Keys are lowercased in paramsValues and paramsNames is rebuilt from
                        // those keys, so keys that differ only in case collapse into one entry and
                        // the later value wins. If the body is not a JSON object (empty, an array
                        // or plain text), the exception leaves only timestamp and did to be
                        // signed.
                        val paramJson = JSONObject(paramContent)
                        val iterator = paramJson.keys()
                        while (iterator.hasNext()) {
                            paramsNames.add(iterator.next())
                        }
                        for (name in paramsNames) {
                            paramsValues[name.lowercase(Locale.CHINA)] =
                                paramJson.optString(name)
                        }
                        paramsNames.clear()
                        paramsNames.addAll(paramsValues.keys)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            "PUT" -> {
                val body = request.body()
                if (body is FormBody) {
                    val formBody = body
                    for (i in 0 until formBody.size()) {
                        paramsNames.add(formBody.encodedName(i).lowercase(Locale.CHINA))
                        paramsValues[formBody.encodedName(i).lowercase(Locale.CHINA)] =
                            formBody.value(i)
                    }
                } else if (body is MultipartBody) {
                    val parts = body.parts()
                    for (part in parts) {
                        val headers = part.headers()
                        if (headers != null) {
                            for (i in 0 until headers.names().size) {
                                val headValue = headers.value(i)
                                if (headValue.contains("file")) {
                                    continue
                                }
                                if (headValue.contains("form-data; name=")) {
                                    var param =
                                        headValue.replace("form-data; name=", "")
                                    param = param.replace(Regex("\""), "")
                                    paramsNames.add(param.lowercase(Locale.CHINA))
                                    paramsValues[param.lowercase(Locale.CHINA)] =
                                        getParamContent(
                                            part.body()
                                        )
                                }
                            }
                        }
                    }
                } else {
                    val paramContent =
                        getParamContent(request.body())
                    try {
                        val paramJson = JSONObject(paramContent)
                        val iterator = paramJson.keys()
                        while (iterator.hasNext()) {
                            paramsNames.add(iterator.next())
                        }
                        // Unlike the POST branch, PUT JSON keys keep their original case, both in
                        // the map and in the sort.
                        for (name in paramsNames) {
                            paramsValues[name] = paramJson.optString(name)
                        }
                        paramsNames.clear()
                        paramsNames.addAll(paramsValues.keys)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // A parameter already named timestamp or did gets its value overwritten here, and because
        // the name is now listed twice, that value is appended twice.
        paramsNames.add("timestamp") //时间戳参与排序
        paramsValues["timestamp"] = timestamp //时间戳参与排序
        paramsNames.add("did") //did参与排序
        paramsValues["did"] = CommonUtils.getAndroidId() //did参与排序
        // Natural String order compares UTF-16 code units, so digits come before uppercase letters
        // and uppercase before lowercase; only PUT JSON keys can still contain uppercase.
        paramsNames.sort()
        for (i in paramsNames.indices) {
            stringBuilder.append(paramsValues[paramsNames[i]]).append("-")
        }
        stringBuilder.append("YOUR_SIGN_SALT") //参与md5编码
        return MD5Utils.encode(stringBuilder.toString())
    }

    /**
     * Writes the body into an in-memory Buffer and decodes it as UTF-8; a null body yields an
     * empty string.
     */
    private fun getParamContent(requestBody: RequestBody?): String {
        val buffer = Buffer()
        requestBody?.writeTo(buffer)
        return buffer.readUtf8()
    }

}
