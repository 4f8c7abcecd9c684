/*
 * A serializable server entry. Its default names come from the fast_smart string resource, which
 * marks it as the default entry, and a time of 9999 counts as a timeout.
 */
package com.mivodor.freeandroid.data

import com.mivodor.freeandroid.R
import com.mivodor.freeandroid.app.CandyApp
import java.io.Serializable

class SServInfo(
    val ip: String = "",
    val countryName: String = CandyApp.context.resources.getString(R.string.fast_smart),
    val cityName: String = "",
    val displayName: String = CandyApp.context.resources.getString(R.string.fast_smart),
    val method: String = "chacha20-ietf-poly1305",
    val pass: String = "YOUR_SERVER_PASSWORD",
    val port: Int = 1739,
    var time: Int = 9999,
    var isSelect: Boolean = false) : Serializable {

    /**
     * Compares against the resource string each time it is read, so any entry whose countryName
     * equals that text counts as default.
     */
    val isDefault: Boolean
        get() = (countryName == CandyApp.context.resources.getString(R.string.fast_smart))

    val isTimeOut: Boolean
        get() = (time == 9999)
}
