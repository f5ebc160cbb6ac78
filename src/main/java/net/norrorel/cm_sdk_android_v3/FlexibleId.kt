/*
 * Models an ID that JSON may give as an integer or a string; the "int" and "string" serial names
 * pick the variant from the tagged object that FlexibleIdTransformingSerializer builds.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents flexible ID values that can be either string or integer in JSON
 */
@Serializable
sealed class FlexibleId {
    abstract val stringValue: String
    
    @Serializable
    @SerialName("int")
    data class IntId(
        val value: Int
    ) : FlexibleId() {
        override val stringValue: String = value.toString()
        val intValue: Int = value
    }

    @Serializable
    @SerialName("string")
    data class StringId(
        val value: String
    ) : FlexibleId() {
        override val stringValue: String = value
        /**
         * For example, "42" yields 42, while "a1" or "4.2" yields null.
         */
        val intValue: Int? = value.toIntOrNull()
    }
}
