/*
 * Stores consent state in the app's default SharedPreferences. saveConsentData parses the consent
 * JSON, writes the raw JSON and the consent string under two fixed keys, and copies each typed
 * entry of its "metadata" array to a key of that entry's name. getConsentData reads the two fixed
 * keys back, and getMetadataValue reads any single key whatever its stored type.
 * resetConsentManagementData uses the metadata names in the saved JSON to know which keys to
 * remove. Every method catches its exceptions, logs them and returns null or does nothing.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import androidx.annotation.Keep
import androidx.core.content.edit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Keep
class CMPUserPreferencesServiceImpl(context: Context) : CMPUserPreferencesService {
    companion object {
        private const val KEY_CONSENT_JSON = "consentJson"
        private const val KEY_CONSENT_STRING = "consentString"
    }

    /**
     * This is the default preferences file shared with the rest of the app, so metadata names are
     * stored as keys beside the app's own.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override fun getConsentData(): Pair<String?, String?> {
        return try {
            // Either half of the pair is null when its key was never saved.
            prefs.getString(KEY_CONSENT_JSON, null) to prefs.getString(KEY_CONSENT_STRING, null)
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error retrieving consent data", e)
            null to null
        }
    }

    override fun getMetadataValue(key: String): Any? {
        return try {
            when {
                prefs.contains(key) -> {
                    try {
                        // Tries int, then String, then Boolean. A getter for the wrong stored type
                        // throws ClassCastException, which moves on to the next type, so a key
                        // stored as float, long or string set ends up null.
                        prefs.getInt(key, -1).takeIf { prefs.contains(key) }
                    } catch (e: ClassCastException) {
                        try {
                            prefs.getString(key, null)
                        } catch (e: ClassCastException) {
                            try {
                                prefs.getBoolean(key, false).takeIf { prefs.contains(key) }
                            } catch (e: ClassCastException) {
                                null
                            }
                        }
                    }
                }
                else -> null
            }
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error retrieving metadata value for key: $key", e)
            null
        }
    }

    /**
     * Removes the two consent keys and the metadata keys that the saved consent JSON names; the
     * app's own keys in the same file stay.
     */
    override fun resetConsentManagementData() {
        try {
            // With no saved JSON, or no metadata array in it, only the two fixed keys are removed,
            // and entries without a name are skipped. Malformed JSON throws here before the edit,
            // so nothing is removed.
            val metadataNames = prefs.getString(KEY_CONSENT_JSON, null)?.let { json ->
                Json.parseToJsonElement(json).jsonObject["metadata"]?.jsonArray?.mapNotNull { it.jsonObject["name"]?.jsonPrimitive?.content }
            }.orEmpty()
            prefs.edit {
                (metadataNames + KEY_CONSENT_JSON + KEY_CONSENT_STRING).forEach { remove(it) }
            }
            Log.d("CMPUserPrefsService", "Consent data cleared successfully")
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error clearing consent data", e)
        }
    }

    override fun saveConsentData(json: String, consentString: String) {
        try {
            // Parsing happens before edit, so malformed JSON fails before anything is written.
            val jsonObj = Json.parseToJsonElement(json).jsonObject
            prefs.edit {
                putString(KEY_CONSENT_JSON, json)
                putString(KEY_CONSENT_STRING, consentString)

                // For example, {"name":"a","type":"int","value":3} stores int 3 under "a". An int
                // entry whose value is not an integer stores nothing, and so does any type other
                // than int or string. An element that is not an object throws inside the edit
                // block, which skips the apply, so none of this call's writes are saved.
                jsonObj["metadata"]?.jsonArray?.forEach { element ->
                    val metadata = element.jsonObject
                    val name = metadata["name"]?.jsonPrimitive?.content ?: return@forEach
                    val type = metadata["type"]?.jsonPrimitive?.content
                    val value = metadata["value"]?.jsonPrimitive
                    when(type) {
                        "int" -> value?.intOrNull?.let { putInt(name, it) }
                        "string" -> value?.let { putString(name, it.content) }
                    }
                }
            }
            Log.d("CMPUserPrefsService", "Consent data saved successfully")
        } catch (e: Exception) {
            Log.e("CMPUserPrefsService", "Error saving consent data", e)
        }
    }
}
