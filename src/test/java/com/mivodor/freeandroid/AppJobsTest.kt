/*
 * Runs each user job from start to end through AppHost: start and the loading ad, connecting and
 * disconnecting with their ads and result page, choosing a server, the native ad on Main, leaving
 * and coming back, and binding to a service that is already running. State is read from the last
 * MainActivity in the stack and its view model. Log checks look at Robolectric's log for the
 * FirebaseAnalytics tag. toMain and connect chain the first steps that the other tests share.
 */
package com.mivodor.freeandroid

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService.State
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.preference.DataStore
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.nativead.NativeAdView
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.app.CandyLifeCycleCallBack
import com.mivodor.freeandroid.data.SServInfo
import com.mivodor.freeandroid.data.Store
import com.mivodor.freeandroid.page.loading.LoadingPage
import com.mivodor.freeandroid.page.main.MainActivity
import com.mivodor.freeandroid.page.result.VpnResultPage
import com.mivodor.freeandroid.page.sevrs.ServersPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.Locale

/** One test a job of shared/JOBS.md, run through the app as Android joins it. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    /**
     * Built once for each test instance, so every test starts from reset statics.
     */
    private val host = AppHost()
    /**
     * The last MainActivity in the stack, which may sit below the top, for example under an ad.
     */
    private val main get() = host.stack.map { it.activity }.filterIsInstance<MainActivity>().last()
    private val state get() = main.viewModel.curState.value

    /**
     * A message matches only if it starts with the event name and a space, so a longer event name
     * that begins the same way does not match.
     */
    private fun logged(event: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("$event ") }
    private fun text(id: String) = (host.view(id) as TextView).text.toString()
    /**
     * Reads a view's drawable name from the screen dump, so connectImgBtn: connecting gives
     * connecting; it fails if the view has no such line.
     */
    private fun image(id: String) = host.screen().lines().first { it.trim().startsWith("$id:") }.substringAfter(": ")

    /** Starts the app and closes the Loading ad. */
    private fun toMain() = host.launch().apply { wait(4.0); back() }

    /** Connects through the smart entry, up to the Connecting ad. */
    private fun connect() = toMain().apply { tap("connectImgBtn"); wait(8.0) }

    @Test
    fun startAppliesTheConfigShowsTheLoadingAdAndOpensMain() {
        host.launch()
        // The daily show and click limits that the test expects the applied config to set.
        assertEquals(30, AdsManager.configShowNum)
        assertEquals(5, AdsManager.configClickNum)
        assertEquals(Locale.getDefault().country, Store.userPlace)
        assertTrue(logged("candyLe"))
        host.wait(4.0)
        assertTrue(host.top is AdActivity)
        // The loading page stays under the ad with its progress full, and the ad counts as one
        // show.
        assertEquals(100, host.stack[0].activity.findViewById<ProgressBar>(R.id.loadingProgressbar)?.progress)
        assertEquals(1, Store.curTotalShowNum)
        // Start is expected to preload one ad for each of these three places.
        listOf(AdPlace.Connecting, AdPlace.ResultNative, AdPlace.MainNative).forEach {
            assertEquals(1, AdsManager.adsPool.adsPoolMap[it]!!.size)
        }
        host.back()
        // Closing the ad also finishes the loading page, so only Main is left.
        assertEquals(listOf(MainActivity::class.java), host.stack.map { it.activity.javaClass })
    }

    @Test
    fun connectPingsTheServersAndOpensTheResult() {
        toMain().tap("connectImgBtn")
        assertTrue(logged("candyPer1"))
        assertEquals(State.Connecting, state)
        // Right after the tap the state is Connecting, with 0% and the connecting image.
        assertEquals("0%", text("connectingPercentTx"))
        assertEquals("connecting", image("connectImgBtn"))
        host.wait(8.0)
        assertTrue(host.top is AdActivity)
        val profile = PrivateDatabase.profileDao.get(DataStore.profileId)!!
        // The stored profile holds a 127.0.0.x server from the config.
        assertTrue(profile.host.startsWith("127.0.0."))
        host.back()
        assertEquals(State.Connected, state)
        assertEquals(main.getString(R.string.fast_smart), text("connectCityTx"))
        assertEquals("disconnect", image("connectImgBtn"))
        // The result page opens one second after the Connecting ad closes.
        host.wait(1.0)
        assertTrue(host.top is VpnResultPage)
        assertEquals(profile.name, text("vpnCityName"))
    }

    @Test
    fun connectWithoutAnsweringServerToastsAndGoesBackToIdle() {
        toMain()
        // Replaces the server list with a single server whose ip is empty.
        Store.remoteConfig.setDefaultsAsync(mapOf("sevrs" to servers("""{"ip":"","countryName":"Nowhere"}""")))
        host.tap("connectImgBtn").wait(8.0).back().wait(1.0)
        assertEquals("Try to click the connect again.", ShadowToast.getTextOfLatestToast())
        assertEquals(State.Idle, state)
        assertTrue(host.top is MainActivity)
        // A chosen server that the list no longer holds leaves no server to ping
        main.viewModel.selectSServInfo = SServInfo(ip = "127.0.0.3", countryName = "Japan")
        host.tap("connectImgBtn").wait(8.0).back().wait(1.0)
        // The second failed connect is expected to show a toast again.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(State.Idle, state)
    }

    @Test
    fun disconnectStopsAndOpensTheDisconnectedResult() {
        // Connects, closes the ad and then the result page, and taps again to disconnect.
        connect().back().wait(1.0).tap("closeImg")
        host.tap("connectImgBtn")
        assertEquals(State.Stopping, state)
        host.wait(3.0)
        assertEquals(State.Stopped, state)
        // Stopping shows a full-screen ad before the disconnected result page.
        assertTrue(host.top is AdActivity)
        host.back().wait(1.0)
        assertTrue(host.top is VpnResultPage)
        assertEquals("result_dis", image("resultImg"))
    }

    @Test
    fun chosenServerComesBackThroughTheBackAdAndShowsItsFlag() {
        toMain().tap("locationEnterImg").wait(1.0)
        assertTrue(host.top is ServersPage)
        val rows = host.screen().lines().filter { it.trim().startsWith("row ") }
        // Smart comes first and is selected, followed by the config's servers; row 2 is Japan -
        // Tokyo.
        assertEquals(4, rows.size)
        assertTrue(rows[0].contains("smart") && rows[0].contains("selectImg"))
        assertTrue(rows[2].endsWith("cityFlagImg: japan  cityNameTx: Japan - Tokyo "))
        host.row(2)
        // Tapping a row only marks it; back then leaves through the Back ad.
        assertTrue(host.top is ServersPage)
        host.back()
        assertTrue(host.top is AdActivity)
        host.back()
        assertEquals("japan", image("locationEnterImg"))
        // The choice reaches Main as the selected server, together with its flag.
        assertEquals("127.0.0.3", main.viewModel.selectSServInfo.ip)
    }

    @Test
    fun pickingAnotherServerWhileConnectedReconnectsToIt() {
        connect().back().wait(1.0).tap("closeImg").tap("locationEnterImg").row(3)
        // Picking a server while connected returns to Main and first stops the current connection.
        assertTrue(host.top is MainActivity)
        assertEquals(State.Stopping, state)
        // Ten seconds cover stopping and connecting again; back closes the Connecting ad.
        host.wait(10.0).back()
        assertEquals(State.Connected, state)
        assertEquals("127.0.0.4", Store.conSServInfo.ip)
    }

    @Test
    fun resultPageShowsTheStateTheServerAndANativeAd() {
        host.launch()
        Store.vpnState = State.Connected
        // Index 1 of the config's servers is expected to be Japan - Tokyo.
        Store.conSServInfo = Store.getServerArr()[1]
        host.open(Intent(host.top, VpnResultPage::class.java))
        host.wait(1.0)
        assertEquals("result_con", image("resultImg"))
        assertEquals(host.top.getString(R.string.con_desc), text("resultDescTx"))
        assertEquals("Japan - Tokyo", text("vpnCityName"))
        assertEquals("result-native", text("headText"))
        host.tap("closeImg")
        assertFalse(host.top is VpnResultPage)
    }

    @Test
    fun mainShowsANativeAdAtMostEveryTenSecondsElseThePlaceholder() {
        toMain().wait(1.0)
        val frame = host.view("adFrameGroup") as LinearLayout
        val ad = frame.getChildAt(0)
        assertTrue(ad is NativeAdView)
        assertEquals("main-native", text("headText"))
        host.tap("actionBtn")
        assertEquals(1, Store.curTotalClickNum)
        // Pausing and resuming within ten seconds keeps the same ad view.
        host.stack.last().controller.pause().resume()
        host.wait(1.0)
        assertSame(ad, frame.getChildAt(0))
        // At the show limit, a new Main gets the placeholder image instead of an ad.
        Store.curTotalShowNum = AdsManager.configShowNum
        host.open(Intent(main, MainActivity::class.java))
        host.wait(1.0)
        val holder = (host.view("adFrameGroup") as LinearLayout).getChildAt(0) as ImageView
        assertEquals(R.mipmap.small_nat_ad_holder, shadowOf(holder.drawable).createdFromResId)
    }

    @Test
    fun leavingDropsAConnectAndComingBackOpensLoading() {
        toMain().tap("connectImgBtn").home()
        // Leaving during a connect drops the state back to Idle.
        assertEquals(State.Idle, state)
        host.comeBack()
        // Coming back opens the loading page again and logs candyRe.
        assertTrue(host.top is LoadingPage)
        assertTrue(logged("candyRe"))
        host.wait(4.0)
        assertTrue(host.top is AdActivity)
        // Leaving and returning while an ad is up keeps the ad on top.
        host.home().comeBack()
        assertTrue(host.top is AdActivity)
        host.home()
        // Half a second of real time in the background, followed by settling, is expected to leave
        // Main on top.
        Thread.sleep(500)
        host.settle()
        assertTrue(host.top is MainActivity)
        host.comeBack().wait(4.0).back()
        assertEquals(listOf(MainActivity::class.java), host.stack.map { it.activity.javaClass })
        host.back()
        assertTrue(host.top is MainActivity)
        // Back on Main is expected not to finish it, and the lifecycle callback is expected to
        // count no active activity.
        assertFalse(main.isFinishing)
        assertEquals(0, CandyLifeCycleCallBack.activeNum)
    }

    @Test
    fun bindingTakesTheServiceStateAndAFailedConnectOpensNoResult() {
        DataStore.profileId = PrivateDatabase.profileDao.create(Profile(name = "Stored"))
        // A stored profile and a started service before launch make the binding report Connected.
        Core.startService()
        toMain()
        assertEquals(State.Connected, state)
        assertEquals("disconnect", image("connectImgBtn"))
        main.viewModel.curState.value = State.Connecting
        // With no profile, a start during Connecting is expected to fail: it shows a toast, ends
        // in Stopped and opens no result page.
        DataStore.profileId = -1
        Core.startService()
        host.wait(1.0)
        assertEquals("Try to click the connect again.", ShadowToast.getTextOfLatestToast())
        assertEquals(State.Stopped, state)
        assertTrue(host.top is MainActivity)
    }
}
