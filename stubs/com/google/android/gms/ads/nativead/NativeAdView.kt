// Stand-in for the Google Mobile Ads SDK's native ad container: showing an ad is an impression and
// a tap on its call to action is a click.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null

    fun setNativeAd(nativeAd: NativeAd) {
        callToActionView?.setOnClickListener { nativeAd.listener.onAdClicked() }
        nativeAd.listener.onAdImpression()
    }
}
