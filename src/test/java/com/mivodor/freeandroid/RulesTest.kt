/*
 * Checks one at a time the rules that the start, connect and server jobs rest on. These are the
 * daily reset of ad counts, parsing the server list, picking the fastest server, skipping one
 * result page, ignoring taps while busy or offline, and how the servers page marks and returns a
 * choice. The application and view models are called directly, and only the last test launches
 * activities through AppHost.
 */
package com.mivodor.freeandroid

import android.content.Intent
import android.net.ConnectivityManager
import com.github.shadowsocks.bg.BaseService.State
import com.mivodor.freeandroid.app.CandyApp
import com.mivodor.freeandroid.data.SServInfo
import com.mivodor.freeandroid.data.Store
import com.mivodor.freeandroid.page.main.MainPageModel
import com.mivodor.freeandroid.page.main.MainViewModel
import com.mivodor.freeandroid.page.sevrs.ServersPage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules that the start, connect and server jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Resets the app's statics; only the servers-page test launches the app.
     */
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication() as CandyApp

    @Test
    fun startResetsTheDailyAdCountsOnlyOnAnotherDay() {
        Store.mmkv.encode("curAdLimitTime", System.currentTimeMillis())
        Store.curTotalShowNum = 3
        // A limit time of now counts as the same day, so onCreate keeps the show count.
        app.onCreate()
        assertEquals(3, Store.curTotalShowNum)
        // A limit time a day earlier counts as another day, so both counts go back to 0.
        Store.mmkv.encode("curAdLimitTime", System.currentTimeMillis() - 24 * 3600 * 1000L)
        Store.curTotalClickNum = 2
        app.onCreate()
        assertEquals(0, Store.curTotalShowNum)
        assertEquals(0, Store.curTotalClickNum)
    }

    @Test
    fun serverListTakesADefaultPortAndKeepsWhatParsedBeforeAFault() {
        // The first object has no port and gets 1739; the second element, 1, is not an object, and
        // parsing is expected to stop there while keeping the first server.
        Store.remoteConfig.setDefaultsAsync(mapOf("sevrs" to servers("""{"ip":"127.0.0.9","countryName":"Nowhere"}""", "1")))
        assertEquals(listOf(1739), Store.getServerArr().map { it.port })
        Store.remoteConfig.setDefaultsAsync(mapOf("sevrs" to "not base64 json"))
        // A value that is not Base64 JSON gives an empty list.
        assertEquals(0, Store.getServerArr().size)
    }

    @Test
    fun fastestServerIsPickedAndOneWithoutPingAverageSortsLast() = runBlocking {
        val silent = SServInfo(ip = "", countryName = "Nowhere")
        val local = SServInfo(ip = "127.0.0.2", countryName = "Here")
        val list = mutableListOf(silent, local)
        assertSame(local, MainPageModel().getBestSServ(list))
        // The server with an empty ip gets 9999 as its time and is sorted after the one that
        // answered.
        assertEquals(9999, silent.time)
        assertSame(silent, list[1])
        // With no answering server the result is null.
        assertNull(MainPageModel().getBestSServ(mutableListOf(silent)))
    }

    @Test
    fun ignoreShowResultSkipsOneResultPageOnly() {
        val viewModel = MainViewModel()
        viewModel.ignoreShowResult = true
        viewModel.changeVPNState(State.Stopped)
        // The flag swallows one Stopped result page and clears itself, so the next one shows.
        assertFalse(viewModel.showResultPage.value!!)
        assertFalse(viewModel.ignoreShowResult)
        viewModel.changeVPNState(State.Stopped)
        assertTrue(viewModel.showResultPage.value!!)
        viewModel.showResultPage.value = false
        // A false second argument shows no result page.
        viewModel.changeVPNState(State.Stopped, false)
        assertFalse(viewModel.showResultPage.value!!)
    }

    @Test
    fun connectTapIsIgnoredWhileBusyAndToastsWithoutNetwork() {
        val viewModel = MainViewModel()
        for (busy in listOf(State.Connecting, State.Stopping)) {
            viewModel.curState.value = busy
            viewModel.clickConnectOrDis()
            assertEquals(busy, viewModel.curState.value)
            // While the state is Connecting or Stopping, a tap changes no state and starts no job.
            assertNull(viewModel.connectJob)
        }
        viewModel.curState.value = State.Idle
        // Without an active network the tap only shows a toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        viewModel.clickConnectOrDis()
        assertEquals("Turn on network for Fast Candy", ShadowToast.getTextOfLatestToast())
        assertNull(viewModel.connectJob)
    }

    @Test
    fun serversPageSelectsByIpAndFlagsUnknownCountries() {
        Store.remoteConfig.setDefaultsAsync(mapOf("sevrs" to servers(
            """{"ip":"127.0.0.5","countryName":"Atlantis","displayName":"A"}""",
            """{"ip":"127.0.0.6","countryName":"Japan","displayName":"B"}""",
            """{"ip":"127.0.0.6","countryName":"Japan","displayName":"C"}""")))
        host.launch().open(Intent(app, ServersPage::class.java).putExtra("sServInfo", SServInfo(ip = "127.0.0.6")))
        val page = host.top as ServersPage
        // There are four entries with smart first, and both servers with the selected ip are
        // marked.
        assertEquals(listOf(false, false, true, true), page.serversAdapter.cityInfoArr.map { it.isSelect })
        val rows = host.screen().lines().filter { it.trim().startsWith("row ") }
        // A country without a flag image shows unknow.
        assertTrue(rows[1].contains("cityFlagImg: unknow "))
        assertTrue(rows[3].contains("cityFlagImg: japan ") && rows[3].contains("selectImg"))
        // Back leaves through an ad, and the result is expected to carry the last marked server,
        // C.
        host.back().wait(1.0).back()
        val result = shadowOf(page).resultIntent.getSerializableExtra("selectSServInfo") as SServInfo
        assertEquals("C", result.displayName)
    }
}
