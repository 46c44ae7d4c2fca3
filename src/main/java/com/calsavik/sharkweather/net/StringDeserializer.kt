/*
 * Turns any JSON element into a String for Gson. Objects and arrays become their JSON text, a JSON
 * null becomes an empty string, and primitives become their plain text, so 25 gives "25" and true
 * gives "true".
 */
package com.calsavik.sharkweather.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

class StringDeserializer : JsonDeserializer<Any> {
    @Throws(JsonParseException::class)
    override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): Any {
        return if (json.isJsonObject || json.isJsonArray) json.toString() else {
            if (json.isJsonNull) {
                ""
            } else {
                json.asString
            }
        }
    }
}
