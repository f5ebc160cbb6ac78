/*
 * Receives the intent that brings the user back to the app, records it, and closes at once. The
 * companion builds the return URL from a resource-defined scheme and the app's package name.
 * onCreate logs arrival before any check, then logs a for-result launch or an unsanitized intent,
 * and never forwards anything. finish() is also called from onNewIntent and onResume, so any later
 * delivery or resume closes the activity again.
 */
package com.selviren.mobile.sdk.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import analytics.AnalyticsManager
import analytics.EventType
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import app.platform.IntentResolver
import app.platform.hasCallingActivity
import app.platform.hasMultipleTasks
import bridge.payload.ActivityPayload
import resources.R.string as StringResources
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import app.utils.DeviceInfo
import logging.debug
import logging.warning

internal class KlarnaReturnReceiverActivity : AppCompatActivity() {

    companion object {
        fun getReturnUrl(): String {
            // The literal default applies when no application or context is available; otherwise
            // the string resource supplies the scheme.
            val scheme =
                KlarnaMobileSDKCommon.application?.applicationContext?.getString(StringResources.klarna_mobile_sdk_return_url_scheme)
                    ?: "klarna-mobile-sdk-return"
            val packageName: String = DeviceInfo.packageName

            return mergeSchemeAndPackageName(scheme = scheme, packageName = packageName)
        }

        private fun mergeSchemeAndPackageName(scheme: String, packageName: String): String {
            // The package name is inserted as the host with no escaping or validation.
            return "$scheme://$packageName"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            val analyticsLogger = AnalyticsManager(null)
            // This is logged before the caller check, so it is recorded on every launch, including
            // for-result ones.
            analyticsLogger.log(LogEventMapper.fromEvent(EventType.RETURN_RECEIVER_RECEIVED_INTENT))

            if (hasCallingActivity()) {
                // We should never start this Activity for a result.
                val message =
                    "KlarnaReturnReceiverActivity was started for a result unexpectedly by ${callingActivity?.className}"
                this.debug(message)
                analyticsLogger.log(
                    AnalyticsEvent.withMessage("returnReceiverCalledForResult", message).addPayload(ActivityPayload.create(this))
                )
            } else {
                // Log warning if multiple tasks for existing Activity stack are detected
                if (this@KlarnaReturnReceiverActivity.hasMultipleTasks()) {
                    val warningMessage = "Detected multiple tasks."
                    this.warning(warningMessage)
                    analyticsLogger.log(
                        AnalyticsEvent.withMessage(
                            "returnReceiverMultipleTasksDetected",
                            warningMessage
                        )
                    )
                }
                // Ensure that incoming Intent is sanitized
                IntentResolver.sanitizeIntent(this.intent).onFailure {
                    // Only failure is handled; a sanitized intent leads straight to finish() with
                    // no further action.
                    val message =
                        it.message ?: "KlarnaReturnReceiverActivity was created but its intent is not sanitized.Source: ${callingActivity?.className}"
                    this.debug(message)
                    analyticsLogger.log(
                        AnalyticsEvent.withMessage("returnReceiverCalledWithUnsanitizedIntent", message)
                            .addPayload(ActivityPayload.create(this))
                    )
                }
            }
        } catch (ex: Exception) {
            // Errors are ignored; the activity finishes in any case.
        }
        // This call sits outside the try, so it runs even when logging or sanitizing throws.
        finish()
    }

    /**
     * A new intent delivered to an existing instance is neither logged nor sanitized; the activity
     * just closes.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        finish()
    }
}
