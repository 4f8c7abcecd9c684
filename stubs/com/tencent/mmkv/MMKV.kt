// Stand-in for MMKV, whose served build is a native library for Android devices that won't load in
// a desktop JVM: a key-value store backed by the app's SharedPreferences.
package com.tencent.mmkv

import android.app.ActivityThread
import android.content.Context

class MMKV private constructor() {
    private val prefs
        get() = ActivityThread.currentApplication().getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)

    fun decodeInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long) = prefs.getLong(key, defaultValue)

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).commit()

    fun encode(key: String, value: Long) = prefs.edit().putLong(key, value).commit()

    fun encode(key: String, value: String) = prefs.edit().putString(key, value).commit()

    companion object {
        /** Returns the root folder; the preferences are taken from the running app on each use. */
        @JvmStatic
        fun initialize(context: Context): String = context.filesDir.absolutePath + "/mmkv"

        @JvmStatic
        fun defaultMMKV() = MMKV()
    }
}
