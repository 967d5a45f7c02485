// Stand-in for Firebase Crashlytics (crash reporting is not rebuilt here): keys and exceptions go
// to the log.
package app.executors

import android.util.Log

class CrashReporter private constructor() {
    fun log(key: String, value: String) {
        Log.i(TAG, "$key=$value")
    }

    fun reportException(throwable: Throwable) {
        Log.e(TAG, "Reported exception", throwable)
    }

    companion object {
        private const val TAG = "CrashReporter"
        private val instance = CrashReporter()

        fun getInstance(): CrashReporter = instance
    }
}
