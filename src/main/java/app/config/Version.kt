/*
 * Three-part version number parsed from loose text, and compared and hashed field by field so that
 * sorting and equality agree.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import logging.debug

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.Version")
open class Version(val major: Int, val minor: Int = 0, val patch: Int = 0) : Comparable<Version> {
    companion object {

        fun parse(str: String?): Version? {
            return try {
                if (str.isNullOrBlank()) return null
                // Characters other than digits and dots are stripped, so "v1.2" becomes [1, 2]; an
                // empty part, as in "1..2", makes toInt throw and parse return null.
                val v = str.replace("[^0-9.]".toRegex(), "").split(".").map {
                    it.toInt()
                }.toMutableList()
                // Missing parts are padded with zero, so [1, 2] gives 1.2.0; any parts past the
                // third are ignored.
                while (v.size < 3) v.add(0)
                Version(v[0], v[1], v[2])
            } catch (t: Throwable) {
                debug("Failed to parse version \"${str}\", exception: ${t.javaClass}: ${t.message}")
                null
            }
        }
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    /**
     * Major decides first, then minor, then patch.
     */
    override fun compareTo(other: Version) = compareValuesBy(this, other, Version::major, Version::minor, Version::patch)

    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is Version) false else major == other.major && minor == other.minor && patch == other.patch
    }

    override fun hashCode(): Int {
        return ((major * 31 + minor) * 31) + patch
    }
}
