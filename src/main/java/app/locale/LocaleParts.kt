package app.locale

/**
 * The language and region of a locale name such as "en-US" or "en_US".
 */
internal data class LocaleParts(val language: String, val region: String) {
    companion object {
        fun parse(localeString: String): LocaleParts? {
            val parts = localeString.split('-', '_')
            if (parts.size < 2 || parts[0].isBlank() || parts[1].isBlank()) return null
            return LocaleParts(parts[0], parts[1])
        }
    }
}
