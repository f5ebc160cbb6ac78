package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/** The user's choice for one purpose or vendor; NO_CHOICE while no consent is saved. */
@Keep
enum class ConsentStatus {
    GRANTED,
    DENIED,
    NO_CHOICE,
}
