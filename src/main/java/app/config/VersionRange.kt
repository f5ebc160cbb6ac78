/*
 * Decides whether a version string meets optional constraints: a list of exact versions, a lower
 * bound and an upper bound. isSatisfiedBy parses the input and accepts any parseable version when
 * nothing is set. Otherwise an exact match wins, and the bounds are then checked by isInRange.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.VersionRange")
data class VersionRange(

    @SerialName("equal")
    val equal: ArrayList<String>? = null,

    @SerialName("gte")
    val greaterThanOrEqual: String? = null,

    @SerialName("lte")
    val lessThanOrEqual: String? = null,

    ) {
    val isEmpty: Boolean
        get() = equal.isNullOrEmpty() && greaterThanOrEqual == null && lessThanOrEqual == null

    fun isSatisfiedBy(version: String?): Boolean {
        // Input that Version.parse rejects fails even when the range is empty.
        val givenVersion: Version = Version.parse(version) ?: return false
        if (isEmpty) return true
        return when {
            containsVersion(givenVersion) -> true
            else -> isInRange(
                givenVersion = givenVersion,
                gteVersion = Version.parse(greaterThanOrEqual),
                lteVersion = Version.parse(lessThanOrEqual),
            )
        }
    }

    fun containsVersion(givenVersion: Version): Boolean {
        // Unparseable entries are dropped, not treated as failures.
        return equal?.mapNotNull { Version.parse(it) }?.contains(givenVersion) == true
    }

    fun isInRange(
        givenVersion: Version,
        gteVersion: Version?,
        lteVersion: Version?
    ): Boolean = when {
        // A bound string that fails to parse counts as absent, and with no bounds left the result
        // is false.
        gteVersion != null && lteVersion != null -> when {
            // When gte sorts above lte, a version at or beyond either bound passes, so only the
            // gap between them is rejected.
            gteVersion > lteVersion -> {
                // gte, lte
                // gte, min
                // max, lte
                givenVersion >= gteVersion || givenVersion <= lteVersion
            }

            else -> {
                // lte, gte
                // gte, gte
                // lte, lte
                givenVersion >= gteVersion && givenVersion <= lteVersion
            }
        }
        gteVersion != null -> {
            // min, gte
            // gte, max
            // gte, gte
            givenVersion >= gteVersion
        }
        lteVersion != null -> {
            // lte, min
            // max, lte
            // lte, lte
            givenVersion <= lteVersion
        }
        else -> false
    }

    companion object
}
