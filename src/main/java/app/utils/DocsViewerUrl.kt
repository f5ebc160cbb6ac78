package app.utils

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
        // The url is inserted as given, with no encoding applied here.
        return "https://docs.google.com/viewer?url=$url&noreload=true&embedded=true"
    }
}
