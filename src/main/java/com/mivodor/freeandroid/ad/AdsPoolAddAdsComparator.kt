/*
 * Orders ads ascending by config level; a null config or level sorts first.
 */
package com.mivodor.freeandroid.ad

import com.mivodor.freeandroid.ad.ads.IBaseAds

class AdsPoolAddAdsComparator : Comparator<IBaseAds> {
    override fun compare(o1: IBaseAds, o2: IBaseAds): Int {
        return compareValues(o1.adConf?.level, o2.adConf?.level)
    }
}
