/*
 * Reads styled XML attributes from a TypedArray into SDK enums and strings. Each enum reader first
 * checks hasValue, then reads the integer and maps it to the enum entry at that ordinal position,
 * so the attribute's integer values must follow the enum's declaration order. A missing attribute
 * or an integer outside the entries range yields null rather than a default value or an exception.
 */
package app.platform

import android.content.res.TypedArray
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme

fun TypedArray.getButtonLabel(index: Int): KlarnaButtonLabel? {
    // The default 0 passed to getInt is never used here, since hasValue has already confirmed the
    // attribute is present.
    return if (hasValue(index)) {
        val labelValue = getInt(index, 0)
        // The range check keeps the entries lookup from throwing: with three entries, 2 maps to
        // the third entry, while 3 or -1 give null.
        if (labelValue in KlarnaButtonLabel.entries.indices) {
            KlarnaButtonLabel.entries[labelValue]
        } else {
            null
        }
    } else {
        null
    }
}

fun TypedArray.getButtonShape(index: Int): KlarnaButtonShape? {
    return if (hasValue(index)) {
        val shapeValue = getInt(index, 0)
        if (shapeValue in KlarnaButtonShape.entries.indices) {
            KlarnaButtonShape.entries[shapeValue]
        } else {
            null
        }
    } else {
        null
    }
}

fun TypedArray.getButtonTheme(index: Int): KlarnaButtonTheme? {
    return if (hasValue(index)) {
        val themeValue = getInt(index, 0)
        if (themeValue in KlarnaButtonTheme.entries.indices) {
            KlarnaButtonTheme.entries[themeValue]
        } else {
            null
        }
    } else {
        null
    }
}

fun TypedArray.getEnvironment(index: Int): KlarnaEnvironment? {
    return if (hasValue(index)) {
        val envValue = getInt(index, 0)
        if (envValue in KlarnaEnvironment.entries.indices) {
            KlarnaEnvironment.entries[envValue]
        } else {
            null
        }
    } else {
        null
    }
}

fun TypedArray.getLoggingLevel(index: Int): KlarnaLoggingLevel? {
    return if (hasValue(index)) {
        val loggingLevelValue = getInt(index, 0)
        if (loggingLevelValue in KlarnaLoggingLevel.entries.indices) {
            KlarnaLoggingLevel.entries[loggingLevelValue]
        } else {
            null
        }
    } else {
        null
    }
}

fun TypedArray.getRegion(index: Int): KlarnaRegion? {
    return if (hasValue(index)) {
        val regionValue = getInt(index, 0)
        if (regionValue in KlarnaRegion.entries.indices) {
            KlarnaRegion.entries[regionValue]
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * Endpoint integers map by ordinal like the others, so reordering KlarnaResourceEndpoint entries
 * changes which value each XML integer selects.
 */
fun TypedArray.getResourceEndpoint(index: Int): KlarnaResourceEndpoint? {
    return if (hasValue(index)) {
        val resourceEndpointValue = getInt(index, 0)
        if (resourceEndpointValue in KlarnaResourceEndpoint.entries.indices) {
            KlarnaResourceEndpoint.entries[resourceEndpointValue]
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * The call inside resolves to TypedArray's own getString member, because member functions take
 * precedence over extensions with the same signature. It returns null when hasValue is false.
 */
fun TypedArray.getString(index: Int): String? {
    return if (hasValue(index)) {
        getString(index)
    } else {
        null
    }
}

fun TypedArray.getTheme(index: Int): KlarnaTheme? {
    return if (hasValue(index)) {
        val themeValue = getInt(index, 0)
        if (themeValue in KlarnaTheme.entries.indices) {
            KlarnaTheme.entries[themeValue]
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * Same lookup as getString above: null when the attribute is absent, otherwise the member
 * getString result.
 */
fun TypedArray.getOptionalString(index: Int): String? {
    return if (hasValue(index)) {
        getString(index)
    } else {
        null
    }
}
