/*
 * Follows the same flow as the authentication redirect receiver, differing only in its event names
 * and warning text. A for-result launch is logged and dropped, and a multi-task stack triggers a
 * warning. A sanitized intent is forwarded with its data URI to the redirect launcher activity.
 * Every path ends in finish(), so this activity only passes the link on.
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
import logging.debug
import logging.warning

internal class KlarnaRedirectReceiverActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A for-result launch is not forwarded; the event name redirectReceiverCalledForResult
        // tells it apart from the authentication receiver's events.
        if (hasCallingActivity()) {
            // We should never start this Activity for a result.
            val message =
                "KlarnaRedirectReceiverActivity was started for a result unexpectedly by ${callingActivity?.className}"
            this.debug(message)
            AnalyticsManager(null).log(
                AnalyticsEvent.withMessage("redirectReceiverCalledForResult", message).addPayload(ActivityPayload.create(this))
            )
        } else {
            val analyticsLogger = AnalyticsManager(null)
            // Log warning if multiple tasks for existing Activity stack are detected
            if (this@KlarnaRedirectReceiverActivity.hasMultipleTasks()) {
                val warningMessage =
                    "Detected multiple tasks. Sign in with Klarna might not be able to work properly on multiple task app."
                this.warning(warningMessage)
                analyticsLogger.log(
                    AnalyticsEvent.withMessage(
                        "multipleTaskDetected",
                        warningMessage
                    )
                )
            }
            // Ensure that incoming Intent is sanitized
            IntentResolver.sanitizeIntent(this.intent).onSuccess {
                analyticsLogger.log(
                    LogEventMapper.fromEvent(EventType.REDIRECT_RECEIVER_CALLED)
                )
                // This intent is built only after sanitizeIntent succeeds, so an unsanitized
                // intent never reaches the launcher activity.
                val browserIntent =
                    Intent(this@KlarnaRedirectReceiverActivity, KlarnaRedirectLauncherActivity::class.java)
                browserIntent.action = Intent.ACTION_VIEW
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                // The incoming data URI is passed through unchanged; if it is null, the forwarded
                // intent has no data either.
                browserIntent.data = intent.data
                // CLEAR_TOP together with SINGLE_TOP reuses an existing launcher instance in the
                // task through onNewIntent rather than stacking a new one.
                browserIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                startActivity(browserIntent)
            }.onFailure {
                // The failure's own message is preferred; the fallback text is used only when the
                // exception carries none.
                val message =
                    it.message ?: "KlarnaRedirectReceiverActivity was created but its intent is not sanitized. Source: ${callingActivity?.className}"
                this.debug(message)
                analyticsLogger.log(
                    AnalyticsEvent.withMessage("redirectReceiverCalledWithUnsanitizedIntent", message)
                        .addPayload(ActivityPayload.create(this))
                )
            }
        }
        finish()
    }
}
