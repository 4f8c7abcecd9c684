/*
 * Wraps one AdMob interstitial ad behind the BaseAds contract. loadAd suspends until the SDK's
 * load callback fires, keeps the loaded ad and registers this wrapper through adIsLoaded. showAd
 * later displays that ad and reports the outcome through its callback. Without a successful load
 * first, showAd reports false at once.
 */
package com.mivodor.freeandroid.ad.ads

import androidx.appcompat.app.AppCompatActivity
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.data.AdConf
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.app.CandyApp
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AdmobIntAds(adConf: AdConf, adPlace: AdPlace) : BaseAds(adConf, adPlace) {
    /**
     * Set only by a successful load and null until then, in which case showAd reports false.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override suspend fun loadAd(): Boolean {
        // Turns the SDK's callback-based load into a suspend call that resumes with true on load
        // and false on failure.
        return suspendCancellableCoroutine { cont ->
            val adRequest = AdRequest.Builder().build()
            val context = CandyApp.context
            InterstitialAd.load(
                context,
                adConf.id,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        "$adPlace onAdFailedToLoad ${adError.message} level ${adConf.level} id ${adConf.id}"
                        cont.resume(false)
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        "$adPlace onAdLoaded level ${adConf.level} id ${adConf.id}"
                        // Stamps the load time used by checkTimeOut and adds this wrapper to
                        // AdsManager.adsPool under adPlace.
                        adIsLoaded()
                        mInterstitialAd = interstitialAd
                        cont.resume(true)
                    }
                })
        }
    }

    override fun showAd(activity: AppCompatActivity, function: (Boolean) -> Unit) {
        mInterstitialAd?.let {
            // An ad loaded more than fifty minutes ago is refused instead of shown.
            if (checkTimeOut()) {
                function(false)
                return
            }
            if (AdsManager.fullAdIsShow) {
                function(false)
                return
            }
            // The callback is attached just before show, so each display reports through this
            // call's function. It passes true only once the user dismisses the ad and false if the
            // ad fails to show, while clicks and impressions update the AdsManager counters for
            // adPlace.
            it.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    AdsManager.increaseClick(adPlace)
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    function(true)
                }

                override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                    super.onAdFailedToShowFullScreenContent(p0)
                    function(false)
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    AdsManager.increaseShow(adPlace)
                }
            }
            mInterstitialAd!!.show(activity)
        } ?: let {
            function(false)
            return
        }
    }

}
