package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a metadata value with both string and optional integer representations.
 */
@Keep
@Serializable
sealed class MetadataValue {
    /**
     * String representation of the metadata value.
     */
    abstract val stringValue: String

    /**
     * Optional integer representation of the metadata value.
     */
    abstract val intValue: Int?

    /**
     * String metadata value.
     */
    @Serializable
    @SerialName("string")
    data class StringValue(
        val value: String
    ) : MetadataValue() {
        override val stringValue: String = value
        // Null unless the whole string parses as a base-10 Int, e.g. "42" gives 42, while "4.2",
        // "" or an out-of-range number give null.
        override val intValue: Int? = value.toIntOrNull()
    }

    /**
     * Integer metadata value.
     */
    @Serializable
    @SerialName("int")
    data class IntValue(
        val value: Int
    ) : MetadataValue() {
        /**
         * Decimal form of the number, e.g. -7 becomes "-7", so both subclasses expose a string.
         */
        override val stringValue: String = value.toString()
        override val intValue: Int = value
    }
}
