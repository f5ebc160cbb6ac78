/*
 * Adds identifying headers to every outgoing OkHttp request. On each call to intercept, the header
 * values are built fresh from device, app, web view and integration data plus the session ID. They
 * are then appended after the request's own headers. The rebuilt request is passed down the chain,
 * and its response is returned unchanged.
 */
package sdk.headers

import app.utils.DeviceInfo
import app.utils.WebViewUtils
import app.utils.fastRemove
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import integration.Integration
import java.io.IOException
import natives.models.MobileDeviceEnvironment
import natives.models.PlatformType
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Both arguments may be null. A null integration or integration type becomes "not-available" in
 * the client type header, and a null session ID becomes "not-available" in the session header.
 */
internal class HeadersInterceptor(
    private val integration: Integration?,
    private val sessionId: String?
) : Interceptor {

    companion object {
        const val HEADER_NAME_CLIENT_TYPE = "klarna-client-type"
        const val HEADER_NAME_SESSION_ID = "klarna-msdk-session-id"
    }

    /**
     * The client type header is one value made of four space-separated segments: device, app,
     * browser and sdk. In each segment, the parts go through fastRemove("/") and are joined with
     * "/". With no integration, the sdk segment reads "sdk/true/msdk/not-available/2.9.1". Values
     * are added with addUnsafeNonAscii, so OkHttp does not reject non-ASCII characters in values
     * such as the model or app name.
     */
    private fun buildHeaders(): Headers {
        return Headers.Builder()
            .also { builder ->
                buildHeaderMap().forEach { (name, values) ->
                    values.forEach { value ->
                        builder.addUnsafeNonAscii(name, value)
                    }
                }
            }
            .build()
    }

    private fun mergeHeaders(
        customHeaders: Headers,
        defaultHeaders: Headers
    ): Headers {
        // The request's headers come first and the defaults are appended after them. addAll does
        // not replace existing entries, so a name the request already set ends up with both
        // values.
        return customHeaders
            .newBuilder()
            .addAll(defaultHeaders)
            .build()
    }

    /**
     * Builds the client type header from the device, app, browser and SDK identities,
     * and the session ID header.
     */
    private fun buildHeaderMap() = mapOf(

        HEADER_NAME_CLIENT_TYPE to
                listOf(
                    listOf(
                        listOf(
                            "device",
                            "android",
                            DeviceInfo.androidVersion,
                            DeviceInfo.model,
                            if (DeviceInfo.isEmulator()) MobileDeviceEnvironment.EMULATOR.value else MobileDeviceEnvironment.PHYSICAL.value
                        )
                            .map { it.fastRemove("/") }.joinToString("/"),
                        listOf(
                            "app",
                            DeviceInfo.appNameAscii,
                            DeviceInfo.packageName,
                            DeviceInfo.versionName
                        )
                            .map { it.fastRemove("/") }.joinToString("/"),
                        listOf(
                            "browser",
                            PlatformType.WEB_VIEW.toString(),
                            "android_web_view",
                            WebViewUtils.getVersionNameOrDefault(KlarnaMobileSDKCommon.application?.applicationContext)
                        )
                            .map { it.fastRemove("/") }.joinToString("/"),
                        listOf(
                            "sdk",
                            "true",
                            "msdk",
                            integration?.type?.name,
                            "2.9.1"
                        ).map { nullableString ->
                            nullableString?.fastRemove("/") ?: "not-available"
                        }.joinToString("/")
                    ).joinToString(" ")
                ),

        // Falls back to "not-available" when no session ID was given.
        HEADER_NAME_SESSION_ID to
                listOf(sessionId ?: "not-available")
    )

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Only the header set is swapped. newBuilder carries over the method, URL, body and tags.
        val newRequest = request.newBuilder()
            .apply {
                headers(
                    mergeHeaders(
                        customHeaders = request.headers,
                        defaultHeaders = buildHeaders()
                    )
                )
            }
            .build()

        return chain.proceed(newRequest)
    }
}
