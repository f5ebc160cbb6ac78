/*
 * Supplies a kotlinx serializer for LogLevel under a fixed serial name, mapping each constant to
 * the wire names off, error, info and all.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.config

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.createAnnotatedEnumSerializer

object AnalyticsLogLevelSerializerProvider : Function0<KSerializer<LogLevel>> {
    /**
     * Each name pairs with the LogLevel.values() entry at the same index, and the null arrays
     * attach no annotations.
     */
    @OptIn(InternalSerializationApi::class)
    override fun invoke(): KSerializer<LogLevel> = createAnnotatedEnumSerializer(
        "com.selviren.mobile.sdk.core.io.configuration.model.config.AnalyticsLogLevel",
        LogLevel.values(),
        arrayOf("off", "error", "info", "all"),
        arrayOf(null, null, null, null),
        null
    )
}
