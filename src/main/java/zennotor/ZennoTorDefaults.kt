package zennotor

import com.selviren.mobile.sdk.api.KlarnaRegion

/** What the express button uses when the merchant sets nothing. */
internal object ZennoTorDefaults {
    val defaultRegion: KlarnaRegion = KlarnaRegion.default
}
