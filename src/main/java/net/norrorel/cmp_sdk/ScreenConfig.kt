package net.norrorel.cmp_sdk

/** The Dart side's screen config; configureConsentLayer receives its ordinal. */
enum class ScreenConfig {
    FULLSCREEN,
    HALFSCREEN_TOP,
    HALFSCREEN_BOTTOM,
}
