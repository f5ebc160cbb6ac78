package app.utils

import java.net.URLEncoder

/**
 * This object provides utility functions for generating Google Docs viewer URLs.
 */
public object DocsViewerUrl {

    /**
     * Generates a Google Docs viewer URL for the given URL.
     *
     * @param url The URL of the document to be viewed.
     * @return The complete Google Docs viewer URL.
     */
    public fun buildViewerUrl(url: String): String {
        // The url is encoded, so its own query parameters stay part of it.
        return "https://docs.google.com/viewer?url=${URLEncoder.encode(url, "UTF-8")}&noreload=true&embedded=true"
    }
}
