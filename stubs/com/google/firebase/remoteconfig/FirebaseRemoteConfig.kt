// Stand-in for Firebase Remote Config, which needs Google's servers and a Firebase project: it
// serves the app's defaults XML, and a fetch brings no new values.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private val values = LinkedHashMap<String, String>()

    val all: Map<String, String>
        get() = LinkedHashMap(values)

    /** Reads a defaultsMap of entry, key and value elements. */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
        var key: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = null
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> key?.let { values[it] = parser.text.trim() }
                }
            }
        }
        parser.close()
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        defaults.forEach { (key, value) -> values[key] = value.toString() }
        return Tasks.forResult(null)
    }

    /** There is no server here: it completes without activating new values. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = values[key] ?: ""

    companion object {
        private val remoteConfig by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance() = remoteConfig
    }
}
