/*
 * A process-wide holder for MMKV-persisted counters and settings, remote config access, the
 * current VPN state and the connected server. getServerArr turns the Base64 JSON array stored
 * under the remote config key sevrs into SServInfo entries.
 */
package com.mivodor.freeandroid.data

import android.util.Base64
import com.mivodor.freeandroid.app.CandyApp
import com.github.shadowsocks.bg.BaseService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tencent.mmkv.MMKV
import org.json.JSONArray

object Store {

    /**
     * MMKV is initialized on first access, so CandyApp.context must be ready before any
     * MMKV-backed property is read.
     */
    val mmkv: MMKV by lazy {
        MMKV.initialize(CandyApp.context)
        MMKV.defaultMMKV()
    }

    val remoteConfig: FirebaseRemoteConfig by lazy {
        FirebaseRemoteConfig.getInstance()
    }

    var vpnState: BaseService.State = BaseService.State.Idle

    var curTotalClickNum
        get() = mmkv.decodeInt("curTotalClickNum", 0)
        set(value) { mmkv.encode("curTotalClickNum", value) }

    var curTotalShowNum
        get() = mmkv.decodeInt("curTotalShowNum", 0)
        set(value) { mmkv.encode("curTotalShowNum", value) }

    fun getServerArr(): ArrayList<SServInfo> {
        val retArr = ArrayList<SServInfo>()
        try {
            val serversStr = remoteConfig.getString("sevrs")
            // Any decode or parse failure goes to the empty catch, so entries added before the
            // failure are kept. For example, a bad object at index 2 leaves entries 0 and 1, and
            // an empty value yields an empty list.
            val data = Base64.decode(serversStr, Base64.NO_WRAP)
            val serversJson = JSONArray(data.toString(Charsets.UTF_8))
            for (i in 0 until serversJson.length()) {
                val serverJson = serversJson.getJSONObject(i)
                // Method, pass and time keep their SServInfo defaults, and port falls back to 1739
                // when it is absent.
                retArr.add(
                    SServInfo(
                        ip = serverJson.optString("ip"),
                        countryName = serverJson.optString("countryName"),
                        cityName = serverJson.optString("cityName"),
                        displayName = serverJson.optString("displayName"),
                        port = serverJson.optInt("port", 1739)
                    )
                )
            }
        } catch (e: java.lang.Exception) {
        }

        return retArr
    }

    var userPlace: String
        get() = mmkv.decodeString("userPlace", "") ?: ""
        set(value) {
            mmkv.encode("userPlace", value)
        }

    /**
     * Starts as the default smart entry until another server is assigned.
     */
    var conSServInfo: SServInfo = SServInfo()
}
