// Stand-in for the Google Mobile Ads SDK's native ad: its headline is the ad unit id, and it has no
// body, icon or media.
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.AdListener

class NativeAd internal constructor(adUnitId: String, internal val listener: AdListener) {
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }

    abstract class Image {
        abstract val drawable: Drawable?
    }

    val headline: String? = adUnitId
    val body: String? = null
    val callToAction: String? = "Open"
    val icon: Image? = null
    val mediaContent: MediaContent? = null

    fun destroy() {}
}

abstract class MediaContent
