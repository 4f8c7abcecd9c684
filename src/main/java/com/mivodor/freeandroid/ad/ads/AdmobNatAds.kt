/*
 * Wraps one AdMob native ad. loadAd suspends until the loader delivers an ad or fails, and
 * configView later binds the loaded ad into a NativeAdView. The caller assigns the public view
 * fields before calling configView, since only the views that are not null get text, images and
 * registration. Clicks and impressions from the loader's listener update the AdsManager counters
 * for adPlace.
 */
package com.mivodor.freeandroid.ad.ads

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.data.AdConf
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.app.CandyApp
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AdmobNatAds(adConf: AdConf, adPlace: AdPlace) : BaseAds(adConf, adPlace) {
    /**
     * Asset views filled by configView; any view left null is skipped and not registered with the
     * NativeAdView.
     */
    var headView: TextView? = null
    var actionView: Button? = null
    var bodyView: TextView? = null
    var mediaView: MediaView? = null
    var iconView: ImageView? = null
    /**
     * Set by the forNativeAd callback and null until a load succeeds.
     */
    private var nativeAd: NativeAd? = null


    override suspend fun loadAd(): Boolean {
        // Resumes with true when an ad arrives and with false when the listener reports a load
        // failure.
        return suspendCancellableCoroutine { cont ->
            AdLoader.Builder(CandyApp.context, adConf.id)
                .forNativeAd {
                    "$adPlace onAdLoaded level ${adConf.level} id ${adConf.id}"
                    nativeAd = it
                    // Records the load time and adds this wrapper to the ad pool.
                    adIsLoaded()
                    cont.resume(true)
                }.withAdListener(object : AdListener() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                        AdsManager.increaseClick(adPlace)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        "$adPlace onAdFailedToLoad ${adError.message} level ${adConf.level} id ${adConf.id}"
                        cont.resume(false)
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        AdsManager.increaseShow(adPlace)
                    }

                }).build().loadAd(AdRequest.Builder().build())
        }
    }

    override fun showAd(activity: AppCompatActivity, function: (Boolean) -> Unit) {
    }

    fun configView(view: NativeAdView) {
        // Does nothing when no ad is loaded or the ad is older than fifty minutes, so the view
        // stays unbound.
        nativeAd?.let {
            if (checkTimeOut()) {
                return
            }
            // The media view is attached only when the ad carries media content.
            if (it.mediaContent != null) {
                view.mediaView = mediaView
                mediaView?.setMediaContent(nativeAd!!.mediaContent!!)
            }
            view.headlineView = headView
            view.bodyView = bodyView
            view.callToActionView = actionView
            view.iconView = iconView
            // A missing text asset sets the view to an empty string, so the view never keeps its
            // previous text.
            headView?.let { hv ->
                nativeAd?.headline?.also { hv.text = it } ?: let { hv.text = "" }
            }
            bodyView?.let { bv ->
                nativeAd?.body?.also { bv.text = it } ?: let { bv.text = "" }
            }
            actionView?.let { av ->
                nativeAd?.callToAction?.also { av.text = it } ?: let { av.text = "" }
            }
            if (nativeAd?.icon?.drawable != null && iconView != null) {
                iconView!!.setImageDrawable(nativeAd?.icon?.drawable)
            }
            // Runs after the asset views are assigned, so the SDK gets the views to register.
            view.setNativeAd(nativeAd!!)
        }
    }

    fun destory() {
        // Releases the SDK's native ad; nativeAd is not set back to null here.
        nativeAd?.destroy()
    }

}
