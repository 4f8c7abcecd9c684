// Stand-in for the Google Mobile Ads SDK's interstitial ad, shown by AdActivity.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAd private constructor(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        showing = this
        activity.startActivity(Intent(activity, AdActivity::class.java))
    }

    companion object {
        /** The ad that AdActivity shows. */
        internal var showing: InterstitialAd? = null

        /**
         * Unlike the real SDK, this fetches nothing: any non-blank ad unit id loads an ad.
         */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            request.answer(adUnitId, { callback.onAdLoaded(InterstitialAd(adUnitId)) }, { callback.onAdFailedToLoad(it) })
    }
}
