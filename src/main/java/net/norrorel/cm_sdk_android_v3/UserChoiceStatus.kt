package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/** Whether the user has made a consent choice that is saved. */
@Keep
enum class UserChoiceStatus {
    CHOICE_EXISTS,
    NO_CHOICE,
}
