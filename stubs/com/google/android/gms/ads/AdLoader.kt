// Stand-in for the Google Mobile Ads SDK's native ad loader.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val builder: Builder) {
    class Builder(val context: Context, val adUnitId: String) {
        internal var loadedListener: NativeAd.OnNativeAdLoadedListener? = null
        internal var adListener = object : AdListener() {}

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { loadedListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(this)
    }

    /**
     * Unlike the real SDK, no server is asked here: any non-blank ad unit id loads.
     */
    fun loadAd(request: AdRequest) = request.answer(builder.adUnitId,
        { builder.loadedListener?.onNativeAdLoaded(NativeAd(builder.adUnitId, builder.adListener)) },
        { builder.adListener.onAdFailedToLoad(it) })
}
