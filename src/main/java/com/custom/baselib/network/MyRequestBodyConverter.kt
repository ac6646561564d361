/*
 * Serializes an outgoing value to JSON for Retrofit. The given Gson adapter writes into an
 * in-memory buffer through a UTF-8 writer. The bytes then become a request body labeled as JSON.
 */
package com.custom.baselib.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonWriter
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.nio.charset.Charset

class MyRequestBodyConverter<T> : Converter<T, RequestBody> {
    private var gson: Gson
    var adapter: TypeAdapter<T>
    private val defaultMediaType: MediaType? = MediaType.parse("application/json; charset=UTF-8")
    private val charset: Charset = Charset.forName("UTF-8")

    constructor(gson: Gson, adapter: TypeAdapter<T>) {
        this.gson = gson
        this.adapter = adapter
    }

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer: Writer = OutputStreamWriter(buffer.outputStream(), charset)
        val jsonWriter: JsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing the JsonWriter flushes the writer chain into the buffer, so the buffer must be
        // read only after this call.
        jsonWriter.close()
        return RequestBody.create(defaultMediaType, buffer.readByteString())
    }
}
