/*
 * Tracks activity lifecycles across the app to detect leaving and returning to the foreground, and
 * to manage full-screen ad activities. The companion object holds a counter of started activities,
 * and that counter drives isOut. onActivityStarted opens LoadingPage on return unless a
 * full-screen ad is showing. onActivityStopped posts OutAppMessage on EventBus when the count
 * reaches zero. AdActivity sets AdsManager.fullAdIsShow while it exists, and an ad activity that
 * stops is finished after a short delay unless it starts again first.
 */
package com.mivodor.freeandroid.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.data.OutAppMessage
import com.mivodor.freeandroid.page.loading.LoadingPage
import com.mivodor.freeandroid.page.main.MainActivity
import com.google.android.gms.ads.AdActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class CandyLifeCycleCallBack : Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Counts activities that have started but not yet stopped; isOut is true exactly when this
         * count is zero.
         */
        var activeNum = 0
        /**
         * Starts true, so the first activity the app starts also opens LoadingPage, unless it is
         * LoadingPage itself or a full-screen ad is showing.
         */
        var isOut = true
        var MainPageIsStarted = false
    }

    private var closeAdJob: Job? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is MainActivity) {
            MainPageIsStarted = true
        }

        if(activity is AdActivity) {
            AdsManager.fullAdIsShow = true
        }
    }

    override fun onActivityStarted(activity: Activity) {
        //后台回到前台
        if (isOut && activity !is LoadingPage) {
            if(!AdsManager.fullAdIsShow) {
                val intent = Intent(activity, LoadingPage::class.java)
                activity.startActivity(intent)
                if(activity is MainActivity) {
                    MainActivity.ignoreMainShowLog = true
                }
            }
        }

        if(activity is AdActivity) {
            // When an ad activity starts again, this cancels the delayed finish scheduled in
            // onActivityStopped.
            closeAdJob?.cancel()
        }

        activeNum++
        isOut = activeNum == 0
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        activeNum--
        isOut = activeNum == 0

        //前台到后台
        if (activeNum == 0) {
            EventBus.getDefault().post(OutAppMessage())
        }

        if(activity is AdActivity) {
            // Finishes the ad activity 200 ms after it stops; if it starts again within that
            // window, onActivityStarted cancels this job.
            closeAdJob = GlobalScope.launch {
                delay(200)
                activity.finish()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MainActivity) {
            MainPageIsStarted = false
        }

        if(activity is AdActivity) {
            AdsManager.fullAdIsShow = false
        }
    }
}
