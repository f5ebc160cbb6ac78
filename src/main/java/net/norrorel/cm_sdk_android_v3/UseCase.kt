package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/** Why the consent page is loaded; decides how its "open" and "consent" messages complete. */
@Keep
enum class UseCase {
    VERIFY_CONSENT_ON_INITIALIZE,
    CHECK_CONSENT,
    PERFORM_DRY_CHECK_CONSENT,
    OPEN_CONSENT_LAYER,
    IMPORT_CONSENT,
    ACCEPT_ALL,
    REJECT_ALL,
}
