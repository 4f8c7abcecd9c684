/*
 * Checks the ad rules that live in the shared static state of AdsManager and AdsPool: the load
 * waterfall, the pool's order and timeouts, the fifty-minute expiry, the daily show and click
 * limits, and the single full-screen ad. Each test starts from statics reset by the AppHost built
 * in init. Loads are run to the end by idling the main looper. Ad is a fake IBaseAds whose level
 * and timeout each test picks.
 */
package com.mivodor.freeandroid

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.AdsPool
import com.mivodor.freeandroid.ad.ads.AdmobIntAds
import com.mivodor.freeandroid.ad.ads.IBaseAds
import com.mivodor.freeandroid.ad.data.AdConf
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.data.Store
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules of AdsManager and AdsPool (job 8). */
@RunWith(RobolectricTestRunner::class)
class AdsRulesTest {
    init {
        // Built only for the static reset in its constructor; nothing is launched.
        AppHost()
    }

    /**
     * Loads and shows at once and reports success, so only its level and timeout decide how the
     * pool treats it.
     */
    private class Ad(level: Int, val timedOut: Boolean = false) : IBaseAds {
        override val adConf = AdConf("ad$level", "admob", "iAd", level)
        override suspend fun loadAd() = true
        override fun showAd(activity: AppCompatActivity, function: (Boolean) -> Unit) = function(true)
        override fun checkTimeOut() = timedOut
    }

    /**
     * Throws if the place has no list in the pool yet.
     */
    private fun loaded(place: AdPlace) = AdsManager.adsPool.adsPoolMap[place]!!.map { it.adConf.id }

    @Test
    fun waterfallTriesTheHighestLevelFirstAndStopsAtTheFirstThatLoads() {
        AdsManager.adJson = JSONObject("""{"back":{"placeAds":[
            {"id":"low","adType":"iAd","level":1},{"id":"","adType":"iAd","level":3},
            {"id":"mid","adType":"iAd","level":2},{"id":"other","adType":"xAd","level":4}]}}""")
        AdsManager.loadAd(AdPlace.Back)
        shadowOf(Looper.getMainLooper()).idle()
        // Of levels 4, 3, 2 and 1, the other-type ad and the one with an empty id are expected to
        // give nothing, level 2 loads, and level 1 is never tried.
        assertEquals(listOf("mid"), loaded(AdPlace.Back))
        // A second load for a place that already holds an ad is expected to return null.
        assertNull(AdsManager.loadAd(AdPlace.Back))
    }

    @Test
    fun poolServesTheHighestLevelAndDropsTimedOutAds() {
        val pool = AdsPool()
        pool.addAds(AdPlace.Back, Ad(2))
        pool.addAds(AdPlace.Back, Ad(3, timedOut = true))
        pool.addAds(AdPlace.Back, Ad(1))
        // Level 3 is highest but timed out, so it is dropped and level 2 comes first; each get
        // removes the ad it returns, leaving level 1 and then nothing.
        assertEquals(2, pool.getAds(AdPlace.Back)!!.adConf.level)
        assertEquals(1, pool.getAds(AdPlace.Back)!!.adConf.level)
        assertNull(pool.getAds(AdPlace.Back))
    }

    @Test
    fun loadedAdTimesOutAfterFiftyMinutes() {
        AdsManager.loadAd(AdPlace.Connecting)
        shadowOf(Looper.getMainLooper()).idle()
        val ad = AdsManager.adsPool.adsPoolMap[AdPlace.Connecting]!!.single() as AdmobIntAds
        assertFalse(ad.checkTimeOut())
        val loadedTime = ad.javaClass.superclass.getDeclaredField("loadedTime").apply { isAccessible = true }
        // Backdates the private load time to 50 minutes and 1 second ago, which is 3,001,000 ms
        // and just past the limit.
        loadedTime.setLong(ad, System.currentTimeMillis() - 50 * 60 * 1000L - 1000)
        assertTrue(ad.checkTimeOut())
        assertNull(AdsManager.getSaveAds(AdPlace.Connecting, true))
    }

    @Test
    fun nothingLoadsOrShowsPastTheDailyLimits() {
        AdsManager.adsPool.addAds(AdPlace.Back, Ad(1))
        // Clicks at the limit block both a new load and a saved ad; the click count is reset below
        // so that only the show limit is tested next.
        Store.curTotalClickNum = AdsManager.configClickNum
        assertNull(AdsManager.loadAd(AdPlace.MainNative))
        assertNull(AdsManager.getSaveAds(AdPlace.Back, false))
        Store.curTotalClickNum = 0
        Store.curTotalShowNum = AdsManager.configShowNum
        assertNull(AdsManager.getSaveAds(AdPlace.Back, false))
        Store.curTotalShowNum = AdsManager.configShowNum - 1
        assertNotNull(AdsManager.getSaveAds(AdPlace.Back, false))
    }

    @Test
    fun onlyOneFullScreenAdAtATime() {
        val native = Ad(1)
        AdsManager.adsPool.addAds(AdPlace.Back, Ad(1))
        AdsManager.adsPool.addAds(AdPlace.MainNative, native)
        AdsManager.fullAdIsShow = true
        // While a full-screen ad is up, a full-screen request gets nothing, but a native request
        // still gets its ad.
        assertNull(AdsManager.getSaveAds(AdPlace.Back, true))
        assertSame(native, AdsManager.getSaveAds(AdPlace.MainNative, false))
    }
}
