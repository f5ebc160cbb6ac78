/*
 * Builds the PlatformType serializer with the internal kotlinx.serialization enum helper, which
 * the file-level suppression makes callable; each invoke call builds it anew.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package natives.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

/**
 * Creates the serializer of [PlatformType] with the serial names "browser" and "web_view".
 */
internal object BrowserTypeSerializer : () -> KSerializer<PlatformType> {
    /**
     * Names are matched to PlatformType.values() by position, so the enum must keep exactly two
     * constants in this order; no element or class annotations are given.
     */
    override fun invoke(): KSerializer<PlatformType> =
        createAnnotatedEnumSerializer(
            "com.selviren.mobile.sdk.core.natives.models.BrowserType",
            PlatformType.values(),
            arrayOf("browser", "web_view"),
            arrayOfNulls(2),
            null
        )
}
