package com.selviren.mobile.sdk.api

/**
 * The region whose servers a component talks to.
 */
enum class KlarnaRegion {
    EU,
    NA,
    OC;

    companion object {
        @JvmStatic
        val default: KlarnaRegion = EU
    }
}
