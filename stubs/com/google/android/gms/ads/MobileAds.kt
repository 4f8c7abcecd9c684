// Stand-in for the Google Mobile Ads SDK, the client of an ad service that is not rebuilt here.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun interface OnInitializationCompleteListener {
        fun onInitializationComplete()
    }

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete()
}
