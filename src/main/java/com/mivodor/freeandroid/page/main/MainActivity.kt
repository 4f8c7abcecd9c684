/*
 * Main screen of the VPN client. It starts the view model's service connection and turns each
 * service state into the connect button images, a spinning ring and a percent counter. Taps go to
 * the VPN permission check, connect or disconnect, or the server list, and two activity-result
 * launchers bring back the permission and server choices. The view model's showConnectAd and
 * showResultPage flags are watched with observeForever, reset once handled, acted on only while
 * resumed, and unwatched in onDestroy. Each resume preloads three ad places and swaps the main
 * native ad at most every 10 seconds.
 */
package com.mivodor.freeandroid.page.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.mivodor.freeandroid.R
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.ads.AdmobIntAds
import com.mivodor.freeandroid.ad.ads.AdmobNatAds
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.app.CandyApp
import com.mivodor.freeandroid.base.BaseActivity
import com.mivodor.freeandroid.data.OutAppMessage
import com.mivodor.freeandroid.data.SServInfo
import com.mivodor.freeandroid.log.LogManager
import com.mivodor.freeandroid.page.result.VpnResultPage
import com.mivodor.freeandroid.page.sevrs.ServersPage
import com.github.shadowsocks.bg.BaseService
import com.google.android.gms.ads.nativead.NativeAdView

import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {
    companion object{
        /**
         * Set just before the VPN permission dialog is launched so the resume that follows the
         * dialog skips the "candyShow" log; onResume clears it, so only one resume is skipped.
         */
        var ignoreMainShowLog = false
    }


    /**
     * Native ad now shown in adFrameGroup, kept so it can be destroyed before another replaces it.
     */
    private var lastMainNatAd : AdmobNatAds? = null
    private val vpnLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only a granted permission (RESULT_OK) continues into connect or disconnect; a
            // refusal changes nothing.
            if (it.resultCode == Activity.RESULT_OK) {
                LogManager.sendLog("candyPer1")
                viewModel.clickConnectOrDis()
            }
        }
    private val locationChoiceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
        if (it.resultCode == Activity.RESULT_OK){
            // Needs ServersPage to return OK with a "selectSServInfo" extra; the !! and the cast
            // throw otherwise.
            val selectedServInfo = it.data!!.getSerializableExtra("selectSServInfo") as SServInfo
            //Another server was chosen while connected
            if (viewModel.selectSServInfo.ip != selectedServInfo.ip &&
                viewModel.curState.value == BaseService.State.Connected){
                //Need disconnect and reconnect
                viewModel.reConn()
            }
            // The ip comparison above must run before this assignment, since it compares the old
            // selection with the new one.
            viewModel.selectSServInfo = selectedServInfo
            findViewById<ImageView>(R.id.locationEnterImg).setImageResource(
                if(selectedServInfo.isDefault)
                    R.mipmap.smart
                else{
                    // Flag lookup by name: "United States" becomes "unitedstates" and is looked up
                    // as a mipmap; getIdentifier gives 0 when none exists, which falls back to
                    // R.mipmap.unknow.
                    resources.getIdentifier(selectedServInfo.countryName
                        .lowercase(Locale.getDefault())
                        .replace(" ","")
                            , "mipmap", packageName).run {
                        if (this != 0)
                            this
                        else
                            R.mipmap.unknow
                    }
                }
            )
        }
    }

    /**
     * Returns true when VpnService.prepare gives null (permission already held); otherwise it
     * opens the system dialog and returns false, and the connect step then runs in vpnLauncher's
     * callback.
     */
    fun checkPermission() : Boolean {
        val intent = VpnService.prepare(this)
        if (intent != null) {
            ignoreMainShowLog = true
            LogManager.sendLog("candyPer")
            vpnLauncher.launch(intent)
            return false
        }else
            return true
    }

    /**
     * Fetched through ViewModelProvider on first use, so the launcher and observer callbacks above
     * reach it only once they run.
     */
    val viewModel by lazy{
        ViewModelProvider(this).get(MainViewModel::class.java)
    }
    //显示核心结果
    private val showResultObserver = Observer<Boolean> { showPage ->
        if (showPage){
            // The flag is reset first so the same value does not trigger again; when not resumed
            // the page is dropped, not deferred.
            viewModel.showResultPage.value = false
            if (lifecycle.currentState == Lifecycle.State.RESUMED)
                startActivity(Intent(this, VpnResultPage::class.java))
        }
    }
    //显示连接广告
    private val showConnectAdObserver = Observer<Boolean> { showAd ->
        if (showAd){
            // Same one-shot reset as the result observer; outside RESUMED neither the ad nor
            // closeConnectAd runs.
            viewModel.showConnectAd.value = false
            if (lifecycle.currentState == Lifecycle.State.RESUMED){
                // Shared ending: it is the interstitial's close callback, or runs at once when
                // there is none, so the flow goes on either way.
                val adCloseFunction = {
                    viewModel.closeConnectAd()
                }
                // Any result other than an AdmobIntAds, null included, skips the ad and goes
                // straight to adCloseFunction.
                when(val connectAd = AdsManager.getSaveAds(AdPlace.Connecting, true)){
                    is AdmobIntAds -> {
                        viewModel.ignoreShowResult = true
                        connectAd.showAd(this){adCloseFunction()}
                    }else -> adCloseFunction()
                }
            }
        }
    }
    //VPN状态连接
    private var connectingPercentAnim : ValueAnimator? = null
    /**
     * Hands the view model to its connection, with the application context, before any state
     * observer is attached.
     */
    override fun init() {
        viewModel.apply {
            connection.run {
                connect(CandyApp.context, this@apply)
            }
        }
        findViewById<ImageView>(R.id.connectImg).setOnClickListener(this)
        findViewById<ImageView>(R.id.connectImgBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.locationEnterImg).setOnClickListener(this)
        //监听VPN服务状态
        viewModel.curState.observe(this){
            when(it){
                // Idle and Stopped reset everything: counter hidden, ring stopped and hidden, city
                // text cleared.
                BaseService.State.Idle,BaseService.State.Stopped -> {
                    findViewById<TextView>(R.id.connectingPercentTx).visibility = View.GONE
                    findViewById<ImageView>(R.id.connectImgBtn).setImageResource(R.mipmap.connect)
                    findViewById<ImageView>(R.id.connectImg).setImageResource(R.mipmap.connect_state)
                    findViewById<ImageView>(R.id.connectImgBg).visibility = View.INVISIBLE
                    connectingPercentAnim?.cancel()
                    findViewById<TextView>(R.id.connectCityTx).text = ""
                    findViewById<ImageView>(R.id.connectImgBg).clearAnimation()
                }
                BaseService.State.Connecting -> {
                    findViewById<ImageView>(R.id.connectImg).setImageResource(R.mipmap.connecting_state)
                    findViewById<ImageView>(R.id.connectImgBg).setImageResource(R.mipmap.connecting_bg)
                    findViewById<ImageView>(R.id.connectImgBtn).setImageResource(R.mipmap.connecting)
                    findViewById<TextView>(R.id.connectingPercentTx).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.connectImgBg).visibility = View.VISIBLE
                    // Any earlier counter is cancelled first so only one animator writes to
                    // connectingPercentTx.
                    connectingPercentAnim?.cancel()
                    // The counter is timed, not measured: 0 to 100 over 15000 ms, about one
                    // percent every 150 ms.
                    connectingPercentAnim = ValueAnimator.ofInt(0, 100).apply {
                        duration = 15000 // 动画持续时间
                        addUpdateListener { valueAnimator ->
                            findViewById<TextView>(R.id.connectingPercentTx).text = "${valueAnimator.animatedValue}%"
                        }
                        addListener(object : AnimatorListenerAdapter() {
                            // onAnimationEnd also runs when cancel() is called, so the text is set
                            // to "100%" then too, while the other states hide it.
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                findViewById<TextView>(R.id.connectingPercentTx).text = "100%"
                            }
                        })
                        start()
                    }
                    //启动循环动画
                    findViewById<ImageView>(R.id.connectImgBg).run {
                        clearAnimation()
                        startAnimation(RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                        ).apply {
                            duration = 1000
                            interpolator = LinearInterpolator()
                            repeatCount = Animation.INFINITE // 无限重复
                        })
                    }
                }
                BaseService.State.Connected -> {
                    findViewById<ImageView>(R.id.connectImgBtn).setImageResource(R.mipmap.disconnect)
                    findViewById<ImageView>(R.id.connectImg).setImageResource(R.mipmap.connected_state)
                    findViewById<TextView>(R.id.connectingPercentTx).visibility = View.GONE
                    findViewById<ImageView>(R.id.connectImgBg).visibility = View.INVISIBLE
                    connectingPercentAnim?.cancel()
                    // Shows the name of the server selected at the time Connected arrives.
                    findViewById<TextView>(R.id.connectCityTx).text = viewModel.selectSServInfo.displayName
                    findViewById<ImageView>(R.id.connectImgBg).clearAnimation()
                }
                // Stopping only shows the spinning ring; button images and counter keep what the
                // previous state set.
                BaseService.State.Stopping ->{
                    findViewById<ImageView>(R.id.connectImgBg).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.connectImgBg).run {
                        clearAnimation()
                        startAnimation(RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f
                        ).apply {
                            duration = 1000
                            interpolator = LinearInterpolator()
                            repeatCount = Animation.INFINITE // 无限重复
                        })
                    }
                }
                else ->{}
            }
        }
        // observeForever keeps these active outside the started state, which is why the observers
        // check RESUMED themselves and onDestroy must remove them.
        viewModel.showResultPage.observeForever(showResultObserver)
        viewModel.showConnectAd.observeForever(showConnectAdObserver)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun outApp(message: OutAppMessage) {
        // Only a connect still in progress is undone: state forced back to Idle and the connect
        // job cancelled; Connected is left as it is.
        if (viewModel.curState.value == BaseService.State.Connecting){
            viewModel.curState.value = BaseService.State.Idle
            viewModel.connectJob?.cancel()
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onBackPressed() {
        // Back sends the user to the home screen instead of finishing this activity.
        val intent = Intent(Intent.ACTION_MAIN).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            addCategory(Intent.CATEGORY_HOME)
        }
        startActivity(intent)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            // Both connect images behave the same; connect or disconnect runs only once permission
            // is held.
            R.id.connectImgBtn,R.id.connectImg -> {
                if (checkPermission())
                    viewModel.clickConnectOrDis()
            }
            R.id.locationEnterImg ->{
                //避免在连接的时候点击进入服务列表
                if (viewModel.curState.value != BaseService.State.Connecting &&
                    viewModel.curState.value != BaseService.State.Stopping){
                    locationChoiceLauncher.launch(Intent(this,ServersPage::class.java).run {
                        // Passes the current selection so the list can show it.
                        putExtra("sServInfo",viewModel.selectSServInfo)
                    })
                }
            }
            else ->{}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy so the subscriber lives exactly as long as
        // the activity.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        viewModel.showResultPage.removeObserver(showResultObserver)
        viewModel.showConnectAd.removeObserver(showConnectAdObserver)
    }

    /**
     * Starts at 0, so the first qualifying resume always shows a native ad.
     */
    private var lastShowMainNatAdTime = 0L
    override fun onResume() {
        super.onResume()
        AdsManager.loadAd(AdPlace.Connecting)
        AdsManager.loadAd(AdPlace.ResultNative)
        AdsManager.loadAd(AdPlace.MainNative)
        // Swaps the main native ad once the MainNative load finishes; a null from loadAd skips the
        // wait.
        lifecycleScope.launch {
            AdsManager.loadAd(AdPlace.MainNative)?.join()
            delay(100)
            //10秒切换一次主界面原生广告
            if (lifecycle.currentState == Lifecycle.State.RESUMED && (System.currentTimeMillis() - lastShowMainNatAdTime) >= 10000){
                //主界面原生广告
                when(val nativeAd = AdsManager.getSaveAds(AdPlace.MainNative, false)){
                    is AdmobNatAds ->{
                        lastShowMainNatAdTime = System.currentTimeMillis()
                        //先将原生广告销毁
                        lastMainNatAd?.destory()
                        findViewById<LinearLayout>(R.id.adFrameGroup).removeAllViews()
                        val adView = LayoutInflater.from(this@MainActivity)
                            .inflate(R.layout.admob_nat_small_ad,null) as NativeAdView
                        // Ad views are bound to the inflated layout before configView fills them,
                        // then the view is added to the frame.
                        nativeAd.apply {
                            iconView = adView.findViewById(R.id.iconView)
                            headView = adView.findViewById(R.id.headText)
                            bodyView = adView.findViewById(R.id.bodyText)
                            actionView = adView.findViewById(R.id.actionBtn)
                            configView(adView)
                        }
                        lastMainNatAd = nativeAd
                        findViewById<LinearLayout>(R.id.adFrameGroup).addView(adView,
                            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                    }else -> {
                        // No native ad ready: the old one is still destroyed and a placeholder
                        // image fills the frame.
                        lastMainNatAd?.destory()
                        findViewById<LinearLayout>(R.id.adFrameGroup).removeAllViews()
                        findViewById<LinearLayout>(R.id.adFrameGroup).addView(
                            ImageView(this@MainActivity).apply {
                                setImageResource(R.mipmap.small_nat_ad_holder)
                            },
                            LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
                    }
                }
            }
        }
        // Logs a main-screen show unless the resume came back from the permission dialog; the flag
        // then resets for later resumes.
        if (!ignoreMainShowLog)
            LogManager.sendLog("candyShow")
        ignoreMainShowLog = false
    }
}
