/*
 * Routes an incoming link intent to the in-app redirect launcher activity and then closes itself.
 * A launch made for a result is only logged and is never forwarded. Otherwise, a multi-task
 * warning may be logged and the intent goes through IntentResolver.sanitizeIntent. Only a
 * successful result produces a new explicit intent carrying the original data URI. finish()
 * follows every branch, so the activity never stays on screen.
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

internal class KlarnaAuthenticationRedirectReceiverActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When a caller is reported, nothing is forwarded; only a debug line and an analytics
        // event with the activity payload are recorded.
        if (hasCallingActivity()) {
            // We should never start this Activity for a result.
            val message =
                "KlarnaAuthenticationRedirectReceiverActivity was started for a result unexpectedly by ${callingActivity?.className}"
            this.debug(message)
            AnalyticsManager(null).log(
                AnalyticsEvent.withMessage("authenticationRedirectReceiverCalledForResult", message).addPayload(ActivityPayload.create(this))
            )
        } else {
            // One AnalyticsManager instance is shared by the multi-task warning and by both
            // outcomes of the sanitize check.
            val analyticsLogger = AnalyticsManager(null)
            // Log warning if multiple tasks for existing Activity stack are detected
            if (this@KlarnaAuthenticationRedirectReceiverActivity.hasMultipleTasks()) {
                val warningMessage =
                    "Detected multiple tasks. Authentication Browser might not be able to work properly on multiple task app."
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
                    LogEventMapper.fromEvent(EventType.AUTHENTICATION_REDIRECT_RECEIVER_CALLED)
                )
                // The forwarding intent names its target class but still sets ACTION_VIEW and
                // CATEGORY_BROWSABLE, keeping the shape of a link intent.
                val browserIntent =
                    Intent(this@KlarnaAuthenticationRedirectReceiverActivity, KlarnaRedirectLauncherActivity::class.java)
                browserIntent.action = Intent.ACTION_VIEW
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Only the data URI is copied; extras and flags of the incoming intent are not
                // carried over.
                browserIntent.data = intent.data
                // With CLEAR_TOP and SINGLE_TOP, an existing launcher instance in the task has the
                // activities above it removed and receives the intent in onNewIntent, instead of a
                // new instance being created.
                browserIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                startActivity(browserIntent)
            }.onFailure {
                val message =
                    it.message ?: "KlarnaAuthenticationRedirectReceiverActivity was created but its intent is not sanitized.Source: ${callingActivity?.className}"
                this.debug(message)
                analyticsLogger.log(
                    AnalyticsEvent.withMessage("authenticationRedirectReceiverCalledWithUnsanitizedIntent", message)
                        .addPayload(ActivityPayload.create(this))
                )
            }
        }
        finish()
    }
}
