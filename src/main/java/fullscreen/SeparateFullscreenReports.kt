package fullscreen

import analytics.event.AnalyticsEvent
import analyticsevents.LogEventMapper

/*
 * What the separate fullscreen reports of its steps: each start, and each end with its outcome.
 */

internal fun trackError(fullscreen: SeparateFullscreen, builder: AnalyticsEvent.AnalyticsEventBuilder) {
    fullscreen.dependencyContainer?.analyticsLoggerDelegate?.log(builder)
}

private fun track(fullscreen: SeparateFullscreen, name: String, vararg extras: Pair<String, String?>) {
    val builder = AnalyticsEvent.info(name)
    extras.forEach { builder.addExtraPair(it) }
    trackError(fullscreen, builder)
}

private fun trackResult(fullscreen: SeparateFullscreen, name: String, result: Result<Unit>, vararg extras: Pair<String, String?>) {
    val error = result.exceptionOrNull()
    if (error == null) {
        track(fullscreen, name, *extras)
    } else {
        trackError(fullscreen, LogEventMapper.eventWithMessage("${name}Failed", error.message ?: name))
    }
}

internal fun onShowStarted(fullscreen: SeparateFullscreen) = track(fullscreen, "separateFullscreenShowStarted")

internal fun onShowFinished(fullscreen: SeparateFullscreen, result: Result<Unit>) =
    trackResult(fullscreen, "separateFullscreenShow", result)

internal fun onShowRejected(fullscreen: SeparateFullscreen, message: String) =
    trackError(fullscreen, LogEventMapper.eventWithMessage("separateFullscreenShowRejected", message))

internal fun trackShowError(fullscreen: SeparateFullscreen, message: String, configuration: FullscreenConfiguration) =
    trackError(
        fullscreen,
        LogEventMapper.eventWithMessage("failedToShowSeparateFullscreen", message)
            .addExtraPair("placement" to configuration.placement)
            .addExtraPair("background" to configuration.background)
    )

internal fun onDismissStarted(fullscreen: SeparateFullscreen) = track(fullscreen, "separateFullscreenDismissStarted")

internal fun onDismissFinished(fullscreen: SeparateFullscreen, result: Result<Unit>) =
    trackResult(fullscreen, "separateFullscreenDismiss", result)

internal fun onHeightChangeStarted(fullscreen: SeparateFullscreen) = track(fullscreen, "separateFullscreenHeightChangeStarted")

internal fun onHeightChangeFinished(fullscreen: SeparateFullscreen, result: Result<Unit>) =
    trackResult(fullscreen, "separateFullscreenHeightChange", result)

internal fun onLoadUrlStarted(fullscreen: SeparateFullscreen, url: String) =
    track(fullscreen, "separateFullscreenLoadUrlStarted", "url" to url)

internal fun onLoadUrlFinished(fullscreen: SeparateFullscreen, url: String, result: Result<Unit>) =
    trackResult(fullscreen, "separateFullscreenLoadUrl", result, "url" to url)
