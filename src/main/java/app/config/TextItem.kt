package app.config

import kotlinx.serialization.Serializable
import app.utils.toLowerEnglish
import app.locale.LocaleParts

/**
 * Every field defaults to null, so keys absent from the input still deserialize.
 */
@Serializable
internal data class TextItem(
    val name: String? = null,
    val localizations: ArrayList<Localization>? = null,
    val placeholders: ArrayList<String>? = null
) {
    /**
     * Find the text for given locale. If matching locale text is not found in localizations
     * [default] variant is returned from localizations
     */
    fun findLocalizedText(localeString: String): String? {
        // Get locale parts
        val localeParts = LocaleParts.parse(localeString)
            ?: return localizations?.find { it.default == true }?.value

        // Lower case and into locale variants
        val language = localeParts.language.toLowerEnglish()
        // Both sides are lowered before comparing, so "EN" with "us" matches an entry for "en" and
        // "US".
        val region = localeParts.region.toLowerEnglish()

        // Find the text that matches locale
        var localizedText =
            localizations?.find { it.language?.toLowerEnglish() == language && it.region?.toLowerEnglish() == region }

        // If full locale is not match fallback to wildcard
        if (localizedText == null) {
            // A region of "*" covers any region, but only after the exact match misses.
            localizedText =
                localizations?.find { it.language?.toLowerEnglish() == language && it.region?.toLowerEnglish() == "*" }
        }

        // If there is no text fallback to default
        if (localizedText == null) {
            // If localizations is null or nothing matches, the result is null.
            localizedText =
                localizations?.find { it.default == true }
        }

        return localizedText?.value
    }
}
