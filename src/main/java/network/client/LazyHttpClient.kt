/*
 * Waits to build the OkHttpClient until it is first needed, then reuses that one instance for
 * getClient and as the base for every new builder.
 */
package network.client

import integration.Integration
import okhttp3.OkHttpClient

internal class LazyHttpClient(val settings: Integration, val tag: String) : OkHttpClientFactory {

    val lazyClient: OkHttpClient by lazy {
        OkHttpClientFactory.createClient(settings, tag)
    }

    override fun getClient(): OkHttpClient {
        return lazyClient
    }

    override fun createBuilder(): OkHttpClient.Builder {
        return lazyClient.newBuilder()
    }
}
