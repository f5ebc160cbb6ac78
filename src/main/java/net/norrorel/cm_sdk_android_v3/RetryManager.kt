package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Manages retry logic with exponential backoff strategy for web view operations.
 */
@Keep
class RetryManager(
    private val maxRetryCount: Int = 3,
    private val baseDelay: Long = 2000L,
    private val retryable: WebViewManager,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {
    private var retryCount: Int = 0

    /**
     * Check if more retries are allowed
     */
    private fun canRetry(): Boolean {
        return retryCount < maxRetryCount
    }

    /**
     * Resets retry count after a successful operation.
     */
    fun reset() {
        retryCount = 0
    }

    /**
     * Schedules a retry operation based on the current retry count.
     */
    fun retry(completion: (Boolean) -> Unit) {
        if (!canRetry()) {
            println("Max retry count reached.")
            completion(false)
            return
        }

        // Counted before the delay starts; this attempt uses the pre-increment value, so the first
        // wait is exactly baseDelay.
        val currentRetryCount = retryCount++

        coroutineScope.launch {
            // Delay doubles per attempt: with baseDelay 2000 and three retries, waits are 2000,
            // 4000 and 8000 ms.
            delay(baseDelay * (1 shl currentRetryCount))
            retryable.performRetry { success ->
                if (success) {
                    // Success starts later failures from baseDelay again.
                    reset()
                }
                completion(success)
            }
        }
    }
}
