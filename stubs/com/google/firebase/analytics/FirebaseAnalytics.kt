// Stand-in for Firebase Analytics, which needs Google's servers: it writes each event to Logcat.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "$name ${params?.keySet()?.associateWith { params.get(it) } ?: "{}"}")
    }

    companion object {
        internal const val TAG = "FirebaseAnalytics"
    }
}
