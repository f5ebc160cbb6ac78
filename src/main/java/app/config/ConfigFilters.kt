/*
 * Filters a list of configuration overrides down to those whose conditions match the running app,
 * OS, SDK version and calling integration, then reads settings out of the ones that remain.
 * filterAllowed runs four checks on each override and keeps it only if all pass. Each check passes
 * when its condition list is missing or empty; otherwise at least one entry must match. The last*
 * helpers return the last non-null value, so later overrides win; the collect* helpers join the
 * lists from every override.
 */
package app.config

import access.AccessLevel
import app.utils.DeviceInfo
import app.utils.toLowerEnglish
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import integration.Integration

private fun isSourceAllowed(
    configOverride: ConfigOverride,
    caller: Integration?,
): Boolean {
    // A missing condition block or missing list means the override applies to every caller.
    val integrations = configOverride.condition?.integrationOverrides ?: return true
    // Null entries are dropped first. A non-empty list then needs an entry equal to the caller's
    // session id, so a null caller or session id matches nothing and the override is rejected.
    return integrations.filterNotNull().let { list ->
        list.isEmpty() || list.any { it == caller?.sessionInfo?.sessionId }
    }
}

private fun isOSAllowed(
    configOverride: ConfigOverride,
    osVersion: String?,
): Boolean {
    val osOverrides = configOverride.condition?.osOverrides ?: return true
    return osOverrides.filterNotNull().let { list ->
        list.isEmpty() || list.any {
            // An entry with no name counts as Android, and one with no version accepts any OS
            // version. For example, an entry named "iOS" never matches.
            val os = it.name?.toLowerEnglish()?.equals("android") ?: true
            os && (it.version?.isSatisfiedBy(osVersion) ?: true)
        }
    }
}

private fun isComponentAllowed(
    configOverride: ConfigOverride,
    packageName: String?,
    packageVersion: String?,
): Boolean {
    val conditions = configOverride.condition?.appOverrides ?: return true
    val components = conditions.filterNotNull()
    return components.let { list ->
        list.isEmpty() || list.any {
            // Package names are compared ignoring case. A null name on the entry matches any
            // package, but a named entry fails when the device package name is null.
            val validPackageName = it.packageName?.toLowerEnglish()
                ?.equals(packageName?.toLowerEnglish()) ?: true
            validPackageName &&
                (it.os?.toLowerEnglish()?.equals("android") ?: true) &&
                (it.version?.isSatisfiedBy(packageVersion) ?: true)
        }
    }
}

private fun isReceiverAllowed(
    override: ConfigOverride,
    radarVersion: String?,
): Boolean {
    // Same rule as the other checks: a null list, an empty list or one matching Android entry lets
    // the override apply.
    return override.condition?.sdkOverrides?.filterNotNull().let { receivers ->
        val receiverFound = receivers?.any {
            val platform = it.os?.toLowerEnglish()?.equals("android") ?: true
            platform && (it.version?.isSatisfiedBy(radarVersion) ?: true)
        }
        //if null or empty it applies to all receivers, if not it needs a receiver to apply
        (receivers == null || receivers.isEmpty() || receiverFound == true)
    }
}
/**
 * Keeps the order of the overrides and keeps duplicates.
 */
internal fun ArrayList<ConfigOverride?>.collectComponentRules(): List<String?> = flatMap { it?.override?.analytics?.blockEvents.orEmpty() }

internal fun ArrayList<ConfigOverride?>.collectStringRules(): List<String?> = flatMap { it?.override?.analytics?.forceLogEvents.orEmpty() }

/**
 * With privacy set in the first and third overrides, the third one's value is returned. Returns
 * null if no override sets it.
 */
internal fun ArrayList<ConfigOverride?>.lastEndpoint(): AccessLevel? = mapNotNull { it?.override?.console?.privacy }.lastOrNull()

internal fun ArrayList<ConfigOverride?>.lastLoggingLevel(): KlarnaLoggingLevel? = mapNotNull { it?.override?.console?.level }.lastOrNull()

internal fun ArrayList<ConfigOverride?>.lastTrackingConfig(): LogLevel? = mapNotNull { it?.override?.analytics?.level }.lastOrNull()

internal fun ArrayList<ConfigOverride?>.lastDisabled(): Boolean? = mapNotNull { it?.override?.disabled }.lastOrNull()

internal fun ArrayList<ConfigOverride?>.lastTimeout(): Int? = mapNotNull { it?.override?.signInWithKlarnaTokenizationTimeout }.lastOrNull()

internal fun ArrayList<ConfigOverride?>.filterAllowed(
    packageName: String? = DeviceInfo.packageName,
    packageVersion: String? = DeviceInfo.versionName,
    platformVersion: String? = DeviceInfo.androidVersion,
    radarVersion: String? = DeviceInfo.sdkVersion,
    caller: Integration?,
): ArrayList<ConfigOverride> {
    val filteredList = ArrayList<ConfigOverride>()

    // Null overrides are dropped, and order is kept so the last* helpers still let later overrides
    // win.
    filterNotNull().forEach {
        // An exception from any check, such as a version comparison, drops only this override.
        try {
            val componentOK = isComponentAllowed(it, packageName, packageVersion)
            val systemOK = isOSAllowed(it, platformVersion)
            val returnReceiverOK = isReceiverAllowed(it, radarVersion)
            val sourceOK = isSourceAllowed(it, caller)

            // All four checks have already run before this test, so the order here does not change
            // the result.
            if (listOf(
                    componentOK,
                    systemOK,
                    returnReceiverOK,
                    sourceOK,
                ).all { it }
            ) {
                filteredList.add(it)
            }
        } catch (throwable: Throwable) {
            //an override that fails to evaluate is skipped
        }
    }
    return filteredList
}
