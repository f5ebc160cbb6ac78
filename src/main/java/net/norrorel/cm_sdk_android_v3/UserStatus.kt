package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

@Keep
data class UserStatus(val hasUserChoice: UserChoiceStatus)
