/*
 * Sets up the app when its process starts, doing most of the work only in the main process. There
 * it keeps the application context, applies remote-config defaults and starts a fetch, and
 * initialises Mobile Ads. It gives every AdPlace an empty ad pool and reads the show and click
 * limits from base64-encoded JSON in the "ad_water_fall" config value. It then clears the stored
 * daily show and click counters when the saved timestamp falls on another calendar day, registers
 * lifecycle callbacks, and logs the device country when no user place is stored. Core.init runs in
 * every process.
 */
package com.mivodor.freeandroid.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Base64
import android.util.Log

import com.mivodor.freeandroid.R
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.data.Store
import com.mivodor.freeandroid.log.LogManager
import com.mivodor.freeandroid.page.main.MainActivity
import com.github.shadowsocks.Core
import com.google.android.gms.ads.MobileAds

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Vector

import org.json.JSONObject

/**
 * a [Application] instance.
 *
 */
class CandyApp: Application() {

    companion object {
        /**
         * Set only in the main process, so reading it before onCreate, or from another process,
         * throws because it is lateinit.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context : Context
    }

    override fun onCreate() {
        super.onCreate()
        // Android 9 以下 通过 pid 查找当前进程名
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            val pid = Process.myPid()
            (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
                ?.firstOrNull { it.pid == pid }?.processName ?: ""
        }
        // When no running process matches the pid, or the list is null, the name is empty, so this
        // check fails and all setup below is skipped.
        val isMainProcess = processName == getPackageName()
        if (isMainProcess) {
            context = this

            // 远程配置 设置默认值 并拉取激活
            Store.remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
            // The completion listener is empty, so onCreate does not wait for the fetch, and the
            // read at "ad_water_fall" does not wait for it either.
            Store.remoteConfig.fetchAndActivate().addOnCompleteListener { }

            MobileAds.initialize(this) {

            }

            // Every AdPlace gets its own synchronized Vector before anything uses the pool.
            for (adPlace in AdPlace.values()) {
                AdsManager.adsPool.adsPoolMap[adPlace] = Vector()
            }

            // A missing value, bad base64 or malformed JSON is swallowed, and the AdsManager
            // fields keep what they held before.
            try {
                AdsManager.adJson = JSONObject(Base64.decode(Store.remoteConfig.getString("ad_water_fall"), Base64.NO_WRAP).toString(charset("UTF-8")))

                // A missing key gives a limit of 0.
                AdsManager.configShowNum = AdsManager.adJson.optInt("totalShow" , 0)
                AdsManager.configClickNum = AdsManager.adJson.optInt("totalClick" , 0)

            }catch (e:Exception){
            }

            // 跨天时 重置广告展示与点击次数
            val curTime = Store.mmkv.decodeLong("curAdLimitTime",0L)
            val currentTime =  System.currentTimeMillis()
            // The stored time defaults to 0L, which is 1 January 1970, so the first launch always
            // counts as a new day.
            val calendar1 = Calendar.getInstance()
            calendar1.time = Date(curTime)

            val calendar2 = Calendar.getInstance()
            calendar2.time = Date(currentTime)

            // Uses the default time zone, so 23:59 and 00:01 the next morning differ in
            // DAY_OF_YEAR and trigger a reset.
            val isSameDay = (calendar1[Calendar.ERA] == calendar2[Calendar.ERA] &&
                    calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR] &&
                    calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR])



            if (!isSameDay) {
                // Storing the new time keeps later launches on the same day from clearing the
                // counts again.
                Store.mmkv.encode("curAdLimitTime", System.currentTimeMillis())
                Store.mmkv.encode("curTotalClickNum", 0)
                Store.mmkv.encode("curTotalShowNum", 0)
            }


            Log.e("ah","初始化 当前广告展示次数 ${Store.curTotalShowNum}")
            Log.e("ah","初始化 当前广告点击次数 ${Store.curTotalClickNum}")


            registerActivityLifecycleCallbacks(CandyLifeCycleCallBack())

            // 记录用户 位置
            LogManager.let{ logManager->
                Store.mmkv.decodeString("userPlace","").let{ userPlace->
                    if( userPlace.isNullOrEmpty()  ){
                        Locale.getDefault().country.let{ country->
                            Store.userPlace = country
                            // The country code itself is the first sendLog argument, and a second
                            // call sends a fixed name.
                            logManager.sendLog(Store.userPlace , null )
                            logManager.sendLog("candyYi" , null)
                        }
                    }
                }
            }
        }

        // Runs in every process, including those where context is never set.
        Core.init(this, MainActivity::class)
    }



}
