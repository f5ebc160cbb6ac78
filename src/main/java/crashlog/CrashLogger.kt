package crashlog

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** The app's crash log: each message goes to Crashlytics as a breadcrumb of the next crash report. */
class CrashLogger private constructor() {
    fun log(msg: String) {
        FirebaseCrashlytics.getInstance().log(msg)
    }

    companion object {
        private val instance = CrashLogger()

        @JvmStatic
        fun getInstance(): CrashLogger = instance
    }
}
