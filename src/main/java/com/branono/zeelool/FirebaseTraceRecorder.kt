package com.branono.zeelool

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/** The cold-start trace: started with the host activity, stopped once Flutter's home page is up. */
class FirebaseTraceRecorder private constructor() {
    private var coldStartTrace: Trace? = null

    fun startColdStartTrace() {
        if (coldStartTrace != null) return
        coldStartTrace = FirebasePerformance.getInstance().newTrace("cold_start").also { it.start() }
    }

    fun stopColdStartTrace() {
        coldStartTrace?.stop()
        coldStartTrace = null
    }

    companion object {
        val instance = FirebaseTraceRecorder()
    }
}
