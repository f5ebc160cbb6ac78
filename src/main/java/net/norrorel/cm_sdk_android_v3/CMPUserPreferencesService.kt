package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

@Keep
interface CMPUserPreferencesService {
    fun getConsentData(): Pair<String?, String?>
    fun getMetadataValue(key: String): Any?
    fun resetConsentManagementData()
    fun saveConsentData(consentData: String, consentString: String)
}
