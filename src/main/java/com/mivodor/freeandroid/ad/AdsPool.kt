/*
 * Caches loaded ads for each AdPlace in vectors sorted by level, and drops timed-out ads before
 * each retrieval.
 */
package com.mivodor.freeandroid.ad

import com.mivodor.freeandroid.ad.ads.IBaseAds
import com.mivodor.freeandroid.ad.data.AdPlace
import java.util.Vector

class AdsPool {

    val adsPoolMap = mutableMapOf<AdPlace, Vector<IBaseAds>>()
    /**
     * Rebuilds the place's vector, keeping only ads whose checkTimeOut is false; a place with no
     * entry gets an empty vector.
     */
    fun clearTimeOutAds(adPlace: AdPlace) {
        Vector<IBaseAds>().let {
            adsPoolMap[adPlace]?.forEach { ad ->
                if (!ad.checkTimeOut()) {
                    it.add(ad)
                }
            }
            adsPoolMap[adPlace] = it
        }
    }

    fun addAds(adPlace: AdPlace, ad: IBaseAds) {
        adsPoolMap.getOrPut(adPlace) { Vector() }.apply {
            add(ad)
            // Re-sorting after each add keeps the vector ascending by level, e.g. levels 1 then 3
            // give [1, 3], so getAds returns the level-3 ad.
            sortWith(AdsPoolAddAdsComparator())
        }
    }

    fun getAds(adPlace: AdPlace): IBaseAds? {
        clearTimeOutAds(adPlace) //清除过期缓存
        val vector = adsPoolMap[adPlace]
        return if (vector.isNullOrEmpty()) {
            null
        } else {
            // Takes the last element, the highest level, since addAds keeps the vector sorted.
            vector.removeAt(vector.lastIndex)
        }
    }

}
