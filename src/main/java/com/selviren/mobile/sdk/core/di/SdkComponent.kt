package com.selviren.mobile.sdk.core.di

import analytics.AnalyticsManager
import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper
import browser.messages.DependencyContainer
import com.selviren.mobile.sdk.api.component.KlarnaComponent

/**
 * A part of a component's tree (a view, a button renderer, a client): it reaches the component's
 * dependencies, analytics and merchant-facing component through its parent.
 */
internal interface SdkComponent {
    var parentComponent: SdkComponent?

    val dependencyContainer: DependencyContainer?
        get() = parentComponent?.dependencyContainer

    val analyticsManager: AnalyticsManager?
        get() = dependencyContainer?.analyticsManager

    val klarnaComponent: KlarnaComponent?
        get() = parentComponent?.klarnaComponent
}

/**
 * An SDK error event named [name] carrying [message].
 */
internal fun SdkComponent.createSdkError(name: String, message: String): AnalyticsEvent.AnalyticsEventBuilder =
    LogEventMapper.eventWithMessage(name, message)

internal fun SdkComponent.sendSdkError(error: AnalyticsEvent.AnalyticsEventBuilder) {
    analyticsManager?.log(error)
}
