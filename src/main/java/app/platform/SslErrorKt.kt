/*
 * Maps an SslError's primary error code to the name of the matching SslError constant, or null for
 * any code other than the six listed.
 */
package app.platform

import android.net.http.SslError

internal fun SslError.getSslErrorName(): String? {
    return when (primaryError) {
        SslError.SSL_DATE_INVALID -> "SSL_DATE_INVALID"
        SslError.SSL_EXPIRED -> "SSL_EXPIRED"
        SslError.SSL_IDMISMATCH -> "SSL_IDMISMATCH"
        SslError.SSL_INVALID -> "SSL_INVALID"
        SslError.SSL_UNTRUSTED -> "SSL_UNTRUSTED"
        SslError.SSL_NOTYETVALID -> "SSL_NOTYETVALID"
        else -> null
    }
}
