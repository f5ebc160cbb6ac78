package flutter.amazonlogin

import io.flutter.plugin.common.MethodChannel

/**
 * Keeps the Dart call that waits for the payment dialog's result until the dialog answers it.
 */
class ResultHolder private constructor() {

    private var result: MethodChannel.Result? = null

    @Synchronized
    fun hold(result: MethodChannel.Result) {
        this.result = result
    }

    /** Hands back the waiting result and clears it, so that it is answered once. */
    @Synchronized
    fun take(): MethodChannel.Result? {
        val waiting = result
        result = null
        return waiting
    }

    companion object {
        val instance = ResultHolder()
    }
}
