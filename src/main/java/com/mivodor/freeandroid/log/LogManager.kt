/*
 * Wraps Firebase Analytics in one shared object so any screen can log a named event with optional
 * parameters.
 */
package com.mivodor.freeandroid.log

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object LogManager {
    val firebaseAnalytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }

    fun sendLog(key: String, bundle: Bundle? = null) {
        firebaseAnalytics.logEvent(key, bundle)
    }
}
