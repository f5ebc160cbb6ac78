package app.utils

import java.net.URLDecoder

/**
 * Utility object for parsing query parameters from a URL string.
 *
 * This object provides functionality to extract query parameter keys and values
 * from a URL string or query string. It handles URL-encoded characters.
 */
public object QueryParser {

    /**
     * Parses query parameters from the given URI (URL or query string).
     *
     * @param uri The URI or query string from which to extract parameters.
     * @return A map where the keys are parameter names, and the values are lists of parameter values.
     *         If a parameter is not present in the query, its key is not in the resulting map.
     */
    public fun parseQueryParams(uri: String?): Map<String, List<String>> = hashMapOf<String, MutableList<String>>().apply {
        // Any failure, such as a malformed percent escape, stops parsing. Pairs added before it
        // stay in the map, and a null or empty uri gives an empty map.
        runCatching {
            // Only the text after the first '?' is parsed, or the whole string when there is no
            // '?'. For "a?b=1?c=2", only "b=1" is parsed.
            uri?.split("?")
                ?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray()
                ?.let { urlParts: Array<String> ->
                    urlParts.getOrElse(1) { urlParts[0] }
                        .split("&")
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                        .forEach { param: String ->
                            param.split("=", ignoreCase = true, limit = 2)
                                .toTypedArray()
                                .let { paramParts ->
                                    val paramKey = URLDecoder.decode(paramParts[0], "UTF-8")

                                    // Splitting with limit 2 keeps later '=' in the value, so
                                    // "k=a=b" maps k to "a=b". A bare "k" maps to "".
                                    val paramValue =
                                        if (paramParts.size > 1) {
                                            URLDecoder.decode(paramParts[1], "UTF-8")
                                        } else {
                                            ""
                                        }

                                    // Repeated keys collect their values in order, so "k=1&k=2"
                                    // maps k to ["1", "2"].
                                    getOrPut(paramKey) { mutableListOf() }.add(paramValue)
                                }
                        }
                }
        }
    }
}
