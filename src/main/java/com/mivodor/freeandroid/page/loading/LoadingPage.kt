/*
 * Runs the splash screen. A coroutine fills the progress bar while waiting for the loading
 * interstitial, taking at least 2.5 s and at most 15 s. It then shows the ad if it can and opens
 * the main screen through startMainPage. The progress animation lives in one field, so each new
 * run cancels the previous one, and a cancelled run never fires its end action. init also logs a
 * cold or warm start event and preloads ads for three other places.
 */
package com.mivodor.freeandroid.page.loading

import android.animation.ValueAnimator
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.mivodor.freeandroid.R
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.ads.AdmobIntAds
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.app.CandyLifeCycleCallBack
import com.mivodor.freeandroid.base.BaseActivity
import com.mivodor.freeandroid.log.LogManager
import com.mivodor.freeandroid.page.main.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class LoadingPage : BaseActivity() {
    companion object {
        /**
         * Kept per process, so only the first init after process start logs the cold event.
         */
        private var isColdStart = true
    }

    override fun getLayoutId(): Int {
        return R.layout.page_loading
    }

    /**
     * Left empty so the back key does not close this screen.
     */
    override fun onBackPressed() {

    }

    private fun startMainPage() {
        if (!CandyLifeCycleCallBack.MainPageIsStarted) {
            if (lifecycle.currentState == Lifecycle.State.RESUMED){
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }else{
                lifecycleScope.launch {
                    delay(200)
                    startActivity(Intent(this@LoadingPage, MainActivity::class.java))
                    finish()
                }
            }
        } else {
            // The main screen is already running, so this page only closes itself.
            finish()
        }
    }
    override fun init() {
        lifecycleScope.launch {
            withTimeoutOrNull(15_000) {
                // withTimeoutOrNull waits for its children, so this keeps the block open for at
                // least 2.5 s even when the ad loads sooner.
                launch { delay(2_500) }
                // A 16 s fill outlasts the 15 s timeout, and the 700 ms run below cancels it, so
                // its startMainPage end action does not fire.
                loadingProAnim(findViewById<ProgressBar>(R.id.loadingProgressbar).max, 16_000){
                    startMainPage()
                }

                AdsManager.loadAd(AdPlace.Loading)?.join()
            }
            // Finishes the bar quickly whether or not the timeout hit. The ad step starts without
            // waiting for this animation.
            loadingProAnim(findViewById<ProgressBar>(R.id.loadingProgressbar).max, 700, null)

            showLoadAd {
                startMainPage()
            }
        }

        LogManager.sendLog(if (isColdStart) "candyLe" else "candyRe", null)
        isColdStart = false
        AdsManager.loadAd(AdPlace.Connecting)
        AdsManager.loadAd(AdPlace.ResultNative)
        AdsManager.loadAd(AdPlace.MainNative)
    }

    // Shows the interstitial only while the page is resumed; otherwise continues right away
    private fun showLoadAd(endAction: () -> Unit) {
        val saveAds = AdsManager.getSaveAds(AdPlace.Loading, true)
        if (saveAds is AdmobIntAds && lifecycle.currentState == Lifecycle.State.RESUMED) {
            saveAds.showAd(this) {
                endAction.invoke()
            }
        } else {
            endAction.invoke()
        }
    }

    var loadingProAnim : ValueAnimator? = null
    fun loadingProAnim(target: Int, duration: Long, endAction: (()->Unit)?) {
        loadingProAnim?.cancel()
        val anim = ValueAnimator.ofInt(findViewById<ProgressBar>(R.id.loadingProgressbar).progress, target)
        anim.duration = duration
        anim.addUpdateListener { pAnim ->
            findViewById<ProgressBar>(R.id.loadingProgressbar).progress = pAnim.animatedValue as Int
        }
        anim.addListener(object : android.animation.AnimatorListenerAdapter() {
            // onAnimationEnd also fires after a cancel, so this flag keeps a replaced or destroyed
            // run from calling endAction.
            var isCanceled: Boolean = false
            override fun onAnimationCancel(animation: android.animation.Animator) {
                super.onAnimationCancel(animation)
                isCanceled = true
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                super.onAnimationEnd(animation)
                if (!isCanceled) {
                    endAction?.invoke()
                }
            }
        })
        anim.interpolator = android.view.animation.LinearInterpolator()
        anim.start()
        loadingProAnim = anim
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here also suppresses any pending end action.
        loadingProAnim?.cancel()
    }

    override fun onClick(view: View) {

    }
}
