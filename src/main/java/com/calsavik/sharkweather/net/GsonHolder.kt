/*
 * Keeps one Gson, built on first read, that reads every String through StringDeserializer and
 * writes nulls when serializing.
 */
package com.calsavik.sharkweather.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder {
    var gson: Gson? = null
        get() {
            if (field == null) {
                field = GsonBuilder()
                        .registerTypeHierarchyAdapter(String::class.java, StringDeserializer())
                        .serializeNulls().create()
            }
            return field
        }
}
