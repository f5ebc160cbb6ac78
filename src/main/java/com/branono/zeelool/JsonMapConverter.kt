package com.branono.zeelool

import org.json.JSONArray
import org.json.JSONObject

/** JSON to the maps and lists that Flutter's codec sends: nested arrays become lists, JSONObject.NULL null. */
class JsonMapConverter {
    companion object {
        fun toMap(json: JSONObject): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            for (key in json.keys()) {
                map[key] = convert(json.get(key))
            }
            return map
        }

        @JvmName("toMapOf")
        fun JSONObject.toMap(): Map<String, Any?> = toMap(this)

        private fun convert(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> toMap(value)
            is JSONArray -> (0 until value.length()).map { convert(value.get(it)) }
            else -> value
        }
    }
}
