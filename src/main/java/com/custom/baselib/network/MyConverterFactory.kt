/*
 * A Retrofit converter factory that claims every type in both directions. Response bodies go to
 * MyResponseBodyConverter with the declared type. Request bodies go to MyRequestBodyConverter with
 * a Gson adapter for that type. Because it never returns null, Retrofit never asks any converter
 * factory registered after this one.
 */
package com.custom.baselib.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 请求体交给 MyRequestBodyConverter，返回体交给 MyResponseBodyConverter
 */
class MyConverterFactory(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        return MyResponseBodyConverter<Any>(gson, type)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        return MyRequestBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))
    }
}
