/*
 * Shared base for the ad wrappers: it stamps the load time, registers a loaded wrapper in
 * AdsManager.adsPool under its adPlace, and reports whether the ad has expired.
 */
package com.mivodor.freeandroid.ad.ads

import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.data.AdConf
import com.mivodor.freeandroid.ad.data.AdPlace

abstract class BaseAds(override val adConf: AdConf, val adPlace: AdPlace) : IBaseAds {
    /**
     * Stays zero before any load, so checkTimeOut reports true for a wrapper that was never
     * loaded.
     */
    private var loadedTime = 0L


    fun adIsLoaded() {
        // must record time
        loadedTime = System.currentTimeMillis()
        "$adPlace adIsLoaded id ${adConf.id} level ${adConf.level}"
        AdsManager.adsPool.addAds(adPlace, this)
    }

    /**
     * The limit is 50*60*1000 = 3,000,000 ms, so an ad loaded at time t counts as expired from t +
     * 3,000,001 ms.
     */
    override fun checkTimeOut(): Boolean {
        // fifty minutes
        return System.currentTimeMillis() - loadedTime > 50 * 60 * 1000L
    }
}
