/*
 * Handles "httpRequest" bridge messages by running an HTTP call with OkHttp and sending the result
 * back as an "httpResponse" message. processHttpRequest checks the string params first. A missing
 * url, method or followRedirects, or headers JSON that can't be parsed, gets an immediate 400
 * reply. Otherwise the params go into HttpRequest, and performRequest runs on the IO dispatcher.
 * performRequest builds the Request and a client for that one call, maps build failures to 400 and
 * call failures to 503, and its HttpResponse is sent from the main dispatcher through
 * sendResponse. Each request and each reply is also logged to the analytics manager when the
 * container supplies one.
 */
package app.bridge.handlers

import analytics.EventType
import analyticsevents.LogEventMapper
import app.core.MainController
import app.core.NativeFunctionHandler
import app.utils.JsonHolder
import app.utils.WeakDelegate
import app.utils.toUpperEnglish
import bridge.payload.HttpRequestPayload
import bridge.payload.HttpResponsePayload
import bridge.message.BridgeMessage
import browser.messages.CoroutineDispatchers
import browser.messages.DependencyContainer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import logging.error
import network.client.OkHttpClientFactory
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

/**
 * Param keys used both to read the incoming message and to fill the reply.
 */
private const val key_body = "body"

private const val key_followRedirects = "followRedirects"

private const val key_headers = "headers"

private const val key_message = "message"

private const val key_method = "method"

private const val key_status = "status"

private const val key_timeout = "timeout"

private const val key_url = "url"

internal class HttpRequestHandler(
    dependencyContainer: DependencyContainer?
) : NativeFunctionHandler, CoroutineScope {

    /**
     * Reply sent to the bridge, with status kept as a string. A null body or message leaves that
     * key out of the reply params.
     */
    data class HttpResponse(
        val status: String,
        val headers: Map<String, List<String>>,
        val body: String?,
        val message: String?
    )

    /**
     * Checked request params. A null headers map means no headers are set on the OkHttp request.
     */
    data class HttpRequest(
        val url: String,
        val method: String,
        val body: String?,
        val headers: Map<String, List<String>>?,
        val followRedirects: Boolean,
        val timeout: Int
    )

    /**
     * Every launch in this handler runs under the single job held below.
     */
    override val coroutineContext: CoroutineContext
        get() = CoroutineDispatchers.io() + job

    private val dependencyContainerDelegate = WeakDelegate(dependencyContainer)

    /**
     * Read through dependencyContainerDelegate. When it yields null, analytics is skipped and the
     * static OkHttpClientFactory builder is used.
     */
    private val dependencyContainer by dependencyContainerDelegate

    private var job: Job = Job()

    override fun canHandle(message: BridgeMessage): Boolean {
        return message.action == key_httpRequest
    }

    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        // Checks the action again, so a direct call with any other action does nothing.
        if (message.action == key_httpRequest) {
            processHttpRequest(message, nativeFunctionsController)
        }
    }

    private fun processHttpRequest(
        message: BridgeMessage,
        controller: MainController
    ) {
        // Logged before any checks, so requests that are rejected with 400 are still recorded.
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.HTTP_REQUEST)
                .addPayload(HttpRequestPayload.fromMap(message.params))
        )

        val url = message.params[key_url]
        if (url.isNullOrBlank()) {
            val errorMessage = "Missing $key_url field in the $key_httpRequest message params."
            error(errorMessage)
            sendResponse(message, errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, errorMessage), controller)
            return
        }

        val method = message.params[key_method]
        if (method.isNullOrBlank()) {
            val errorMessage = "Missing $key_method field in the $key_httpRequest message params."
            error(errorMessage)
            sendResponse(message, errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, errorMessage), controller)
            return
        }

        // String.toBoolean is true only for "true" in any case. For example, "yes" gives false,
        // and only a missing key gives null.
        val followRedirects = message.params[key_followRedirects]?.toBoolean()
        if (followRedirects == null) {
            val errorMessage = "Missing $key_followRedirects field in the $key_httpRequest message params."
            error(errorMessage)
            sendResponse(message, errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, errorMessage), controller)
            return
        }

        // A headers value of the JSON literal null decodes to a null map, the same as a missing
        // key. Malformed JSON ends the request with 400.
        val headers = try {
            message.params[key_headers]?.let {
                JsonHolder.json.decodeFromString<Map<String, List<String>>?>(it)
            }
        } catch (t: Throwable) {
            val errorMessage = "Invalid $key_headers field in the $key_httpRequest message params: " +
                    message.params[key_headers]
            error(errorMessage)
            sendResponse(message, errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, errorMessage), controller)
            return
        }

        val body = message.params[key_body]

        val timeout = try {
            // A missing key or a non-numeric value such as "abc" falls back to 60 seconds and does
            // not reject the request.
            message.params[key_timeout]?.toInt() ?: 60
        } catch (t: Throwable) {
            error("Failed to read $key_timeout field in the $key_httpRequest message params: " +
                        message.params[key_timeout]
            )
            60
        }

        val httpRequest = HttpRequest(url, method, body, headers, followRedirects, timeout)
        // The request runs off the main thread. The nested launch sends the reply from the main
        // dispatcher.
        launch(CoroutineDispatchers.io()) {
            val response = performRequest(httpRequest)
            launch(CoroutineDispatchers.main()) {
                sendResponse(message, response, controller)
            }
        }
    }

    private fun sendResponse(
        message: BridgeMessage,
        response: HttpResponse,
        controller: MainController
    ) {
        // Goes back to the original sender with the same messageId, so the caller can match the
        // reply to its request.
        val responseBridgeMessage = BridgeMessage(
            action = key_httpResponse,
            sender = controller.nativeName,
            receiver = message.sender,
            messageId = message.messageId,
            params = mutableMapOf<String, String?>().apply {
                put(key_status, response.status)
                // Fall back to an empty JSON object if the headers can't be serialized
                val headers = try {
                    JsonHolder.json.encodeToString(response.headers)
                } catch (t: Throwable) {
                    JsonHolder.error("Failed to serialize object to string: ${t.message}")
                    JsonHolder.json.encodeToString(emptyMap<String, List<String>>())
                }
                put(key_headers, headers)
                // Error responses and empty bodies have no body, so this key is left out of the
                // reply.
                response.body?.let { put(key_body, it) }
                response.message?.let { put(key_message, it) }
            }
        )
        controller.sendMessage(responseBridgeMessage)

        // Logs the params as they were actually sent, including error replies.
        dependencyContainer?.analyticsManager?.logEvent(
            LogEventMapper.fromEvent(EventType.HTTP_RESPONSE)
                .addPayload(HttpResponsePayload.fromMap(responseBridgeMessage.params))
        )
    }

    @Suppress("TooGenericExceptionCaught")
    private suspend fun performRequest(request: HttpRequest): HttpResponse = withContext(CoroutineDispatchers.io()) {
        // Errors while building the request count as bad input. For example, OkHttp rejects a GET
        // with a body or a POST without one, and that gives 400.
        val httpRequest = try {
            buildRequest(request)
        } catch (t: Throwable) {
            val errorMessage = t.message ?: "Exception thrown while creating the network request: $request"
            error(errorMessage)
            return@withContext errorResponse(HttpURLConnection.HTTP_BAD_REQUEST, errorMessage)
        }
        // Any throw from building the client or running the call, including the call timeout,
        // gives 503.
        try {
            val response = createOkHttpClient(request).newCall(httpRequest).execute()
            // use closes the response after the body is read. An empty body becomes null so the
            // reply leaves out the body key.
            response.use {
                HttpResponse(
                    status = it.code.toString(),
                    headers = it.headers.toMultimap(),
                    body = it.body?.string()?.ifEmpty { null },
                    message = it.message
                )
            }
        } catch (t: Throwable) {
            val errorMessage = t.message ?: "Exception thrown while making the network request: $request"
            error(errorMessage)
            errorResponse(HttpURLConnection.HTTP_UNAVAILABLE, errorMessage)
        }
    }

    private fun createOkHttpClient(request: HttpRequest): OkHttpClient {
        // A factory from the container is preferred. Otherwise the static builder is used, with
        // integration and sessionId that may be null.
        val httpClient = dependencyContainer?.okHttpClientFactory?.createBuilder()
            ?: OkHttpClientFactory.createBuilder(
                integration = dependencyContainer?.componentApi?.integration,
                sessionId = dependencyContainer?.componentApi?.sessionId
            )
        val timeout = request.timeout.toLong()
        val followRedirects = request.followRedirects
        // One followRedirects flag controls both plain and HTTP-to-HTTPS redirects. callTimeout
        // limits the whole call in seconds.
        return httpClient
            .followRedirects(followRedirects)
            .followSslRedirects(followRedirects)
            .callTimeout(timeout, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Always has no headers and no body. The error text goes back in the message key.
     */
    private fun errorResponse(status: Int, errorMessage: String) =
        HttpResponse(
            status = status.toString(),
            headers = mutableMapOf(),
            body = null,
            message = errorMessage
        )

    private fun buildRequest(request: HttpRequest): Request {
        val builder = Request.Builder().url(request.url)
        val method = request.method.toUpperEnglish()
        // A blank body is sent as no body at all, and a non-blank one is sent with a null media
        // type.
        val body = request.body?.let {
            if (it.isNotBlank()) {
                RequestBody.create(null, it)
            } else {
                null
            }
        }
        builder.method(method, body)
        addHeaders(builder, request.headers)
        return builder.build()
    }

    /**
     * A null map leaves the builder's headers untouched. Otherwise builder.headers replaces them
     * with every value of every key, with non-ASCII values allowed.
     */
    private fun addHeaders(builder: Request.Builder, headers: Map<String, List<String>>?) {
        headers?.let {
            val headers = Headers.Builder()
            it.forEach { (key, value) ->
                value.forEach { value ->
                    headers.addUnsafeNonAscii(key, value)
                }
            }
            builder.headers(headers.build())
        }
    }

    /**
     * Action names matched in canHandle and set on replies.
     */
    companion object {
        private const val key_httpRequest = "httpRequest"
        private const val key_httpResponse = "httpResponse"
    }
}
