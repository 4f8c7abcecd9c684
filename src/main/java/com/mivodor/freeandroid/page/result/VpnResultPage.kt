/*
 * Shows the result of a VPN connection attempt. It picks the connected or disconnected image, text
 * and log event from Store.vpnState, then shows the chosen server's display name. On resume it
 * loads a native ad into the ad frame. The ad is kept in a field, so later resumes skip loading
 * and onDestroy releases it.
 */
package com.mivodor.freeandroid.page.result

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.mivodor.freeandroid.R
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.ads.AdmobNatAds
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.base.BaseActivity
import com.mivodor.freeandroid.data.Store
import com.mivodor.freeandroid.log.LogManager
import com.github.shadowsocks.bg.BaseService
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VpnResultPage : BaseActivity() {


    /**
     * Holds the native ad that is shown. It stays null until one is shown, so each resume tries to
     * load again.
     */
    private var resultAdmobNatAds : AdmobNatAds? = null

    override fun getLayoutId(): Int {
        return R.layout.page_result
    }

    override fun init() {
        findViewById<ImageView>(R.id.closeImg).setOnClickListener(this)
        // Any state other than Connected, such as connecting or stopping, gets the disconnected
        // image, text and log event.
        when (Store.vpnState){
            BaseService.State.Connected -> {
                findViewById<ImageView>(R.id.resultImg).setImageResource(R.mipmap.result_con)
                findViewById<TextView>(R.id.resultDescTx).setText(getString(R.string.con_desc))
                LogManager.sendLog("finalTrue")
            }
            else -> {
                findViewById<ImageView>(R.id.resultImg).setImageResource(R.mipmap.result_dis)
                findViewById<TextView>(R.id.resultDescTx).setText(getString(R.string.dis_desc))
                LogManager.sendLog("finalDisTrue")
            }
        }

        findViewById<TextView>(R.id.vpnCityName).setText(Store.conSServInfo.displayName)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.closeImg -> finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resultAdmobNatAds?.destory()
    }

    override fun onResume() {
        super.onResume()
        // A shown ad is kept when the page returns to the foreground.
        if (resultAdmobNatAds == null){
            lifecycleScope.launch {
                // Waits for the load job when loadAd returns one; a null result skips the wait.
                AdsManager.loadAd(AdPlace.ResultNative)?.join()
                delay(100)
                // The page may have been paused during the load and delay; then the ad is skipped
                // and the field stays null for the next resume.
                if (lifecycle.currentState == Lifecycle.State.RESUMED){
                    // Any saved ad that is not an AdmobNatAds is ignored.
                    when(val ads = AdsManager.getSaveAds(AdPlace.ResultNative, false)){
                        is AdmobNatAds -> {
                            // Clearing the frame first keeps views from piling up in it.
                            findViewById<FrameLayout>(R.id.adFrameGroup).removeAllViews()
                            val adView = LayoutInflater.from(this@VpnResultPage).inflate(R.layout.admob_nat_ad, null) as NativeAdView
                            // The child views are assigned before configView is given the inflated
                            // root.
                            ads.iconView =  adView.findViewById(R.id.iconView)
                            ads.headView =  adView.findViewById(R.id.headText)
                            ads.bodyView =  adView.findViewById(R.id.bodyText)
                            ads.actionView =  adView.findViewById(R.id.actionBtn)
                            ads.mediaView =  adView.findViewById(R.id.mediaView)
                            ads.configView(adView)
                            resultAdmobNatAds = ads
                            findViewById<FrameLayout>(R.id.adFrameGroup).addView(adView,FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                        }
                    }
                }
            }
        }
    }
}
