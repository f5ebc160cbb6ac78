/*
 * Turns a map of consent category and status strings into Firebase Analytics consent enum values
 * and passes them to FirebaseAnalytics.setConsent, making each Firebase call through reflection.
 * applyConsent runs three stages in order: get the FirebaseAnalytics instance, build a map from
 * ConsentType to ConsentStatus constants, then invoke setConsent on that instance with the map.
 * Each stage catches its own exceptions, logs a warning and returns false, so no exception reaches
 * the caller. The method returns true only when setConsent completes. Keys or values outside the
 * four known types and two statuses are dropped without logging.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.reflect.InvocationTargetException

/**
 * Manages Firebase Analytics consent using reflection.
 */
@Keep
internal class FirebaseConsentManager {
    companion object {
        private const val TAG = "FirebaseConsentManager"

        /** Returns whether FirebaseAnalytics can be used; always true. */
        fun isAvailable(): Boolean {
            return true
        }

        /**
         * Applies consent settings to Firebase Analytics using reflection.
         *
         * @param context The application context
         * @param consentSettings Map of consent types to status (granted/denied)
         * @return true if consent was successfully applied, false otherwise
         */
        fun applyConsent(context: Context, consentSettings: Map<String, String>): Boolean {
            // Early return if FirebaseAnalytics is not available
            if (!isAvailable()) {
                return false
            }

            // Get FirebaseAnalytics instance using reflection
            val firebaseInstance: Any?
            try {
                // getInstance is looked up by its Context parameter and invoked with a null
                // receiver because it is static.
                val getInstanceMethod =
                    FirebaseAnalytics::class.java.getDeclaredMethod("getInstance", Context::class.java)
                firebaseInstance = getInstanceMethod.invoke(null, context)
            } catch (e: Exception) {
                // The branches differ only in their log message; each one ends in the return false
                // below, before any consent is touched.
                when (e) {
                    is ClassNotFoundException -> {
                        Log.w(TAG, "FirebaseAnalytics SDK is not linked in")
                    }

                    is NoSuchMethodException -> {
                        Log.w(TAG, "Unable to invoke FirebaseAnalytics getInstance method")
                    }

                    is IllegalAccessException -> {
                        Log.w(TAG, "Unable to invoke FirebaseAnalytics getInstance method")
                    }

                    is InvocationTargetException -> {
                        Log.w(TAG, "Unable to invoke FirebaseAnalytics getInstance method")
                    }

                    else -> {
                        Log.w(TAG, "Unknown error when getting FirebaseAnalytics instance: ${e.message}")
                    }
                }
                return false
            }

            // Check if ConsentType and ConsentStatus classes exist
            val consentTypeClass: Class<*>
            val consentStatusClass: Class<*>
            try {
                // These class objects are the nested enum types whose static fields are read by
                // name in the loop below.
                consentTypeClass = FirebaseAnalytics.ConsentType::class.java
                consentStatusClass = FirebaseAnalytics.ConsentStatus::class.java
            } catch (e: ClassNotFoundException) {
                Log.w(TAG, "FirebaseAnalytics SDK does not support setConsent API")
                return false
            }

            // Map consent settings
            val firebaseConsent = mutableMapOf<Any, Any>()

            try {
                // Iterate through consent settings and map them
                consentSettings.forEach { (typeStr, statusStr) ->
                    val consentType =
                        when (typeStr) {
                            "ad_storage" ->
                                consentTypeClass.getDeclaredField("AD_STORAGE").get(null)

                            "ad_user_data" ->
                                consentTypeClass.getDeclaredField("AD_USER_DATA").get(null)

                            "ad_personalization" ->
                                consentTypeClass.getDeclaredField("AD_PERSONALIZATION").get(null)

                            "analytics_storage" ->
                                consentTypeClass.getDeclaredField("ANALYTICS_STORAGE").get(null)

                            else -> null
                        }

                    val consentStatus =
                        when (statusStr) {
                            "granted" -> consentStatusClass.getDeclaredField("GRANTED").get(null)
                            "denied" -> consentStatusClass.getDeclaredField("DENIED").get(null)
                            else -> null
                        }

                    // An entry is added only when both strings match. For example, {"ad_storage":
                    // "granted", "foo": "denied"} yields one entry, AD_STORAGE to GRANTED. An
                    // empty input map leaves this map empty, and setConsent is still called with
                    // it.
                    if (consentType != null && consentStatus != null) {
                        firebaseConsent[consentType] = consentStatus
                    }
                }
            } catch (e: Exception) {
                // A failure on any one entry abandons the whole map, so no partial consent is
                // applied.
                when (e) {
                    is NoSuchFieldException -> {
                        Log.w(TAG, "FirebaseAnalytics SDK does not support required consent type")
                    }

                    is IllegalAccessException -> {
                        Log.w(TAG, "Unable to access consent fields")
                    }

                    else -> {
                        Log.w(TAG, "Error setting up consent map: ${e.message}")
                    }
                }
                return false
            }

            try {
                // Apply consent using Firebase's consent-mode API
                val setConsentMethod =
                    FirebaseAnalytics::class.java.getDeclaredMethod("setConsent", Map::class.java)
                // The map built above is passed as the single Map argument to the instance
                // returned by getInstance.
                setConsentMethod.invoke(firebaseInstance, firebaseConsent)

                Log.i(TAG, "Successfully set consent via reflection")
                return true
            } catch (e: Exception) {
                // InvocationTargetException wraps an exception thrown inside setConsent itself;
                // the other branches cover lookup and access failures.
                when (e) {
                    is NoSuchMethodException -> {
                        Log.w(TAG, "FirebaseAnalytics SDK does not support setConsent API")
                    }

                    is IllegalAccessException -> {
                        Log.w(TAG, "Unable to invoke FirebaseAnalytics setConsent method")
                    }

                    is InvocationTargetException -> {
                        Log.w(TAG, "Unable to invoke FirebaseAnalytics setConsent method")
                    }

                    else -> {
                        Log.w(TAG, "Error setting consent: ${e.message}")
                    }
                }
                return false
            }
        }
    }
}
