package com.custom.baselib.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Tells reflection-based parsers such as Gson that the type is List of the given class, with no
 * owner type.
 */
class ParameterizedTypeImpl(clz: Class<*>) : ParameterizedType {
    val clz:Class<*>

    init {
        this.clz=clz
    }
    override fun getRawType(): Type {
        return List::class.java
    }
    override fun getOwnerType(): Type? {
        return null
    }
    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf(clz)
    }

}
