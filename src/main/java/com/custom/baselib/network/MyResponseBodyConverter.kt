/*
 * Turns a response body into the caller's type. It logs the full JSON text, parses it as an object
 * and checks the code field. Only then does Gson bind the object to the target type. A code other
 * than 200 or 0 becomes a CustomException carrying the msg text.
 */
package com.custom.baselib.network

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.orhanobut.logger.Logger
import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException
import java.lang.reflect.Type

class MyResponseBodyConverter<T>: Converter<ResponseBody, T> {
    var gson: Gson
    var type: Type


    constructor(gson: Gson, type: Type) {
        this.gson = gson
        this.type = type
    }
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        /*方法中的value是服务器返回的完整的json字符串，是一个jsonObject结构，与下面代码里的 jsonObject是同一个东西
        * 正常结构是  data msg code  三个字段
        * */
        val json = value.string()
        Logger.json(json)//此处是在控制台格式化打印服务器返回的json数据
        //转化为jsonobject
        val jsonParser = JsonParser()
        val jsonObject = jsonParser.parse(json).asJsonObject
        val dataJson = jsonObject.get("data")
        //当data没有返回值的时候
        if (dataJson == null || dataJson.isJsonNull) {
            // A missing or JSON-null data field is removed, so Gson leaves the target's data
            // property as constructed instead of assigning null.
            jsonObject.remove("data")
        }
        val code = jsonObject.getAsJsonPrimitive("code").asInt
        val message = jsonObject.get("msg").asString
        if (200 != code && code != 0) {
            throw CustomException(code, message)
        }
        //最后返回解析是json数据，将json数据实体化为实体bean
        return gson.fromJson(jsonObject.toString(), type)
    }
}
