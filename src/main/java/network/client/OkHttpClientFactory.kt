package network.client

import integration.Integration
import okhttp3.OkHttpClient
import sdk.headers.HeadersInterceptor

/**
 * Gives the OkHttp client the SDK's requests go through; every client sends the SDK's headers.
 */
internal interface OkHttpClientFactory {
    fun getClient(): OkHttpClient

    fun createBuilder(): OkHttpClient.Builder

    companion object {
        fun createBuilder(integration: Integration?, sessionId: String?): OkHttpClient.Builder =
            OkHttpClient.Builder().addInterceptor(HeadersInterceptor(integration, sessionId))

        fun createClient(settings: Integration?, tag: String?): OkHttpClient =
            createBuilder(settings, tag).build()
    }
}
