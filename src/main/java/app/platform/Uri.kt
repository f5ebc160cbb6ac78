package app.platform

import android.net.Uri
import app.utils.QueryParser
import app.utils.toLowerEnglish

internal fun Uri.getParameter(key: String): String? {
    return when {
        // Opaque URIs go through QueryParser because Uri.getQueryParameter throws for them. Only
        // the first value of a repeated key is returned.
        this.isOpaque -> QueryParser.parseQueryParams(this.query)[key]?.firstOrNull()
        else -> this.getQueryParameter(key)
    }
}

internal fun Uri.isSupportedScheme(): Boolean {
    val unsupportedSchemes = listOf("http", "javascript", "content", "file", "data")
    // Lowercased so scheme case doesn't matter. A URI without a scheme gives null, which is not in
    // the list, so it counts as supported.
    val scheme = this.scheme?.toLowerEnglish()
    return scheme !in unsupportedSchemes
}
