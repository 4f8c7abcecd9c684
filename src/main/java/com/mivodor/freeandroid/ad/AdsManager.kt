/*
 * Gates ad loading and retrieval for each AdPlace against the show and click caps held in Store,
 * and runs the request chain for a place. loadAd reads the place's entry from adJson, builds an
 * AdConf list ordered by level, and on the main thread tries each config until one reports a
 * successful load. getSaveAds hands out ads cached in adsPool. increaseShow and increaseClick
 * advance the totals that checkLimit compares with the configured caps.
 */
package com.mivodor.freeandroid.ad

import android.util.Log
import com.mivodor.freeandroid.ad.ads.AdmobIntAds
import com.mivodor.freeandroid.ad.ads.AdmobNatAds
import com.mivodor.freeandroid.ad.ads.IBaseAds
import com.mivodor.freeandroid.ad.data.AdConf
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.data.Store
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object AdsManager {

    /**
     * Caps compared by checkLimit against Store's running totals; reaching either one blocks both
     * loading and retrieval.
     */
    var configClickNum = 0
    var configShowNum = 0

    /**
     * Ad configuration read by loadAd; each place key maps to an object whose placeAds array lists
     * the AdConf entries.
     */
    var adJson: JSONObject = JSONObject()

    /**
     * When true, getSaveAds refuses full-screen requests, so a second full-screen ad is not handed
     * out while one is showing.
     */
    var fullAdIsShow = false

    /**
     * True once either total reaches its cap, e.g. configShowNum 5 with curTotalShowNum 5 returns
     * true even when no clicks were counted.
     */
    fun checkLimit(): Boolean {
        return Store.curTotalClickNum >= configClickNum || Store.curTotalShowNum >= configShowNum
    }

    val adsPool by lazy {
        AdsPool()
    }

    /**
     * Returns null when capped or when a full-screen ad is requested while one shows; otherwise
     * pops the highest-level cached ad for the place, or null if none is cached.
     */
    fun getSaveAds(adPlace: AdPlace,isFullAd: Boolean): IBaseAds? {
        adPlace.run {
            "$this 准备获取缓存广告".logE()
            return if (checkLimit()) {
                "$this 获取缓存广告失败 超限了".logE()
                null
            } else if (isFullAd && fullAdIsShow) {
                "$this 获取缓存广告失败 获取全屏广告但是 全屏广告正在展示".logE()
                null
            } else {
                val ad = adsPool.getAds(adPlace)
                "$this 正在获取缓存广告 广告配置是 ${ad?.adConf?.id} ${ad?.adConf?.level}".logE()
                ad
            }
        }
    }

    /**
     * Returns null when capped or when an ad is already cached, the running job when one is
     * active, and otherwise a new job; the active-job check stops repeated calls from starting
     * parallel request chains.
     */
    fun loadAd(adPlace: AdPlace): Job? {
        adPlace.run {
            if (checkLimit()) {
                "$this 加载广告前检查 超限了".logE()
                return null
            } else if (loadJob?.isActive == true) {
                "$this 加载广告前检查 有流程在进行中".logE()
                return loadJob
            } else if ((adsPool.adsPoolMap[this]?.size ?: 0) > 0) {
                "$this 加载广告前检查 有缓存了".logE()
                return null
            } else {
                val mLoadJob = GlobalScope.launch(Dispatchers.Main) {
                    val adList = arrayListOf<AdConf>().apply {
                        // Places with no mapped key get an empty object, so the list stays empty
                        // and the job ends without making requests.
                        val jObj = when (this@run) {
                            AdPlace.MainNative -> adJson.optJSONObject("mainNative")
                            AdPlace.ResultNative -> adJson.optJSONObject("resultNative")
                            AdPlace.Loading -> adJson.optJSONObject("load")
                            AdPlace.Back -> adJson.optJSONObject("back")
                            AdPlace.Connecting -> adJson.optJSONObject("connect")
                            else -> JSONObject()
                        }
                        val placeAdsJsonArray: JSONArray? = jObj?.optJSONArray("placeAds")
                        placeAdsJsonArray?.let {
                            for (i in 0 until it.length()) {
                                val confJSON = it.getJSONObject(i)
                                add(
                                    AdConf(
                                        confJSON.optString("id", ""),
                                        confJSON.optString("type", ""),
                                        confJSON.optString("adType", ""),
                                        confJSON.optInt("level", 1)
                                    )
                                )
                            }
                        }
                        // Highest level is requested first
                        if (size > 1) {
                            // Negating the level sorts descending: levels 1, 3, 2 become 3, 2, 1.
                            sortBy {
                                -it.level
                            }
                        }
                    }
                    "${this@run} 准备请求广告".logE()

                    adList.forEachIndexed { index, adConf ->
                        "${this@run} 当前请求的广告是 level ${adConf.level} id ${adConf.id}".logE()
                        // Entries whose adType is neither iAd nor nAd yield null and are skipped.
                        val adLoad: IBaseAds? = when (adConf.adType) {
                            "iAd" -> AdmobIntAds(adConf, this@run)
                            "nAd" -> AdmobNatAds(adConf, this@run)
                            else -> null
                        }
                        // Stops the chain at the first config whose load reports true; a false or
                        // null result moves on to the next level.
                        if (adLoad?.loadAd() == true) {
                            "${this@run} 不再继续向下请求".logE()
                            return@launch
                        }
                    }
                }
                // Stored on the place so the active-job check above can find it on later calls.
                loadJob = mLoadJob
                return mLoadJob
            }

        }
    }

    /**
     * Increments the show total in Store that checkLimit compares with configShowNum; the place
     * itself is only logged.
     */
    fun increaseShow(adPlace: AdPlace) {
        adPlace.run {
            "$this".logE()
            Store.curTotalShowNum = Store.curTotalShowNum + 1
        }
    }

    /**
     * Increments the click total in Store that checkLimit compares with configClickNum.
     */
    fun increaseClick(adPlace: AdPlace) {
        adPlace.run {
            "$this".logE()
            Store.curTotalClickNum = Store.curTotalClickNum + 1
        }
    }
}

/**
 * Logs the string at error level under a fixed tag.
 */
fun String.logE() {
    Log.e("ah", this)
}
