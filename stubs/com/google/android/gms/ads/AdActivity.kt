// Stand-in for the Google Mobile Ads SDK's full-screen ad page: a plain placeholder that names the
// ad unit. Tapping it is a click; leaving it (back) dismisses the ad.
package com.google.android.gms.ads

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.interstitial.InterstitialAd

class AdActivity : Activity() {
    private var ad: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ad = InterstitialAd.showing
        setContentView(TextView(this).apply {
            text = "Ad: ${ad?.adUnitId}"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setOnClickListener { ad?.fullScreenContentCallback?.onAdClicked() }
        })
        ad?.fullScreenContentCallback?.onAdShowedFullScreenContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (InterstitialAd.showing === ad) InterstitialAd.showing = null
        ad?.fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}
