package com.selviren.mobile.sdk.api

import app.config2.ConfigIdentifiers

/**
 * The region the SDK's components talk to.
 */
enum class KlarnaRegion(val configIdentifier: ConfigIdentifiers.RegionConfigIdentifier) {
    EU(ConfigIdentifiers.RegionConfigIdentifier.EU),
    NA(ConfigIdentifiers.RegionConfigIdentifier.NA),
    OC(ConfigIdentifiers.RegionConfigIdentifier.OC);

    companion object {
        @JvmStatic
        val default: KlarnaRegion get() = EU
    }
}
