/*
 * Each ad wrapper implements this contract: a suspend load that returns success, a show call with
 * a result callback, an expiry check, and its configuration.
 */
package com.mivodor.freeandroid.ad.ads

import androidx.appcompat.app.AppCompatActivity
import com.mivodor.freeandroid.ad.data.AdConf

/*BaseAdvertisingProvider*/
interface IBaseAds {
    suspend fun loadAd(): Boolean
    fun showAd(activity: AppCompatActivity, function: (Boolean) -> Unit)
    fun checkTimeOut(): Boolean
    val adConf: AdConf
}
