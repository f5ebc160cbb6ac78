/*
 * Suspends a coroutine on an OkHttp call until it finishes, resuming with the Response or throwing
 * the IOException. The call is enqueued through the Firebase Performance OkHttp wrapper.
 * Cancelling the coroutine cancels the call, and callbacks that arrive after cancellation are
 * dropped.
 */
package app.utils

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal suspend fun Call.awaitCall() = suspendCancellableCoroutine<Response> { continuation ->

    continuation.invokeOnCancellation { cancel() }

    FirebasePerfOkHttpClient.enqueue(this, object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // Failures seen after cancellation are dropped rather than resumed, because the
            // continuation is already finished.
            if (continuation.isCancelled) return

            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // Once cancelled, nobody awaits the result, so it is not delivered and is closed here.
            if (continuation.isCancelled) {
                response.close()
                return
            }

            // The caller receives the Response and is responsible for closing it.
            continuation.resume(response)
        }
    })
}
