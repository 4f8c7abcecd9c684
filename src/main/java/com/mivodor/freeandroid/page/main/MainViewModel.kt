/*
 * Drives a VPN connect and disconnect button by mirroring the shadowsocks service state into
 * LiveData and starting or stopping that service. A connect runs in a coroutine: it sets
 * Connecting, searches for a server alongside a minimum delay and an ad load, saves a Profile, and
 * calls Core.startService. The service then reports back through stateChanged, which feeds
 * changeVPNState. A disconnect sets Stopping, waits, and broadcasts a close intent.
 * ignoreShowResult is shared by these paths; it is consumed once to suppress the result page for
 * the next Stopped or Connected state.
 */
package com.mivodor.freeandroid.page.main

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.app.CandyApp
import com.mivodor.freeandroid.data.SServInfo
import com.mivodor.freeandroid.data.Store
import com.mivodor.freeandroid.log.LogManager
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.preference.DataStore
import java.io.IOException
import java.sql.SQLException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class MainViewModel : ViewModel(), ShadowsocksConnection.Callback {
    val connection = ShadowsocksConnection()

    val model = MainPageModel()

    /**
     * When isDefault is set, the search considers every stored server; otherwise it considers only
     * stored servers with the same ip.
     */
    var selectSServInfo = SServInfo()

    var curState = MutableLiveData(BaseService.State.Idle)

    var showResultPage = MutableLiveData(false)

    var showConnectAd = MutableLiveData(false)

    var bestSServInfo: SServInfo? = null

    var ignoreShowResult = false

    var connectJob : Job? = null

    /**
     * fromStateChange is false only for the state read when the service binds, so that update sets
     * LiveData and Store without showing the result page or logging.
     */
    fun changeVPNState(vpnState: BaseService.State, fromStateChange: Boolean = true) {
        curState.value = vpnState

        Store.vpnState = vpnState

        if (fromStateChange) {
            if (vpnState == BaseService.State.Stopped) {
                // The flag is one-shot: a suppressed Stopped clears it, so the next Stopped shows
                // the result page again.
                if (!ignoreShowResult) showResultPage.value = true else ignoreShowResult = false
            } else if (vpnState == BaseService.State.Connected) {
                // Requires occurConnect to have set bestSServInfo before the service reports
                // Connected.
                Store.conSServInfo = bestSServInfo!!

                if (!ignoreShowResult) showResultPage.value = true else ignoreShowResult = false
                LogManager.sendLog("connectCandyTrue", Bundle().apply {
                    putString("ip", Store.conSServInfo.ip)
                })
            }
        }
    }

    fun clickConnectOrDis() {
        // Taps are ignored while a transition is in progress.
        if (curState.value == BaseService.State.Connecting || curState.value == BaseService.State.Stopping)
            return

        if (curState.value == BaseService.State.Connected) {
            LogManager.sendLog("unconnectCandy", null)

            // occurDis sets ignoreShowResult, so the Stopped state does not open the result page;
            // closeConnectAd opens it once the ad shown here is closed.
            occurDis {
                showConnectAd.value = true
            }
        } else {
            val cm = CandyApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo

            //No network
            if (netInfo?.isAvailable != true) {
                Toast.makeText(CandyApp.context, "Turn on network for Fast Candy", Toast.LENGTH_SHORT).show()
                return
            }

            occurConnect()
        }
    }

    /**
     * Repeats the network check without a toast, because reConn calls this directly and bypasses
     * clickConnectOrDis.
     */
    fun occurConnect() {
        val cm = CandyApp.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo

        //No network
        if (netInfo?.isAvailable != true) {
            return
        }

        connectJob = viewModelScope.launch {
            connectCandy()

            val bestServer = getBestServer()

            if (bestServer != null) {
                LogManager.sendLog("connectTestTrue", null)

                bestSServInfo = bestServer
                val profile = Profile(name = bestServer.displayName, host = bestServer.ip,
                    password = bestServer.pass, method = bestServer.method, remotePort = bestServer.port, individual = CandyApp.context.packageName)
                // The id is reset to 0 before create, and create's returned id then replaces it;
                // userOrder falls back to 0 when nextOrder returns null.
                profile.id = 0
                profile.userOrder = PrivateDatabase.profileDao.nextOrder() ?: 0
                profile.id = PrivateDatabase.profileDao.create(profile)

                // Read the stored profile back; fall back to a fresh default profile if it is missing
                val storedProfile = try {
                    PrivateDatabase.profileDao.get(profile.id)
                } catch (e: SQLiteCantOpenDatabaseException) {
                    // Only a database that cannot open is rethrown; other SQL errors are logged
                    // and lead to the default profile below.
                    throw IOException(e)
                } catch (e: SQLException) {
                    Timber.w(e)
                    null
                }
                val activeProfile = storedProfile ?: Profile().also {
                    it.id = 0
                    it.userOrder = PrivateDatabase.profileDao.nextOrder() ?: 0
                    it.id = PrivateDatabase.profileDao.create(it)
                }

                // The service is started only after DataStore points at the saved profile's id.
                DataStore.profileId = activeProfile.id
                Core.startService()
            } else {
                Toast.makeText(CandyApp.context, "Try to click the connect again.", Toast.LENGTH_SHORT).show()

                // Idle is neither Stopped nor Connected, so this reset never opens the result
                // page.
                changeVPNState(BaseService.State.Idle)
            }
        }
    }

    /**
     * The 2.5 s delay keeps Stopping visible. The flag is set before the broadcast so that the
     * Stopped state the service reports is suppressed. endAction runs 200 ms after the broadcast
     * without waiting for that Stopped state.
     */
    private fun occurDis(endAction: () -> Unit) {
        viewModelScope.launch {
            changeVPNState(BaseService.State.Stopping)

            delay(2500)
            ignoreShowResult = true

            Core.app.sendBroadcast(Intent("com.github.shadowsocks.CLOSE").setPackage(Core.app.packageName))

            delay(200)

            endAction()
        }
    }

    // Disconnects, then connects again
    fun reConn() {
        occurDis {
            occurConnect()
        }
    }

    //region service
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        if (!ignoreShowResult) {
            // If the service drops to Stopping while the UI is still Connecting, the connect
            // failed; the flag keeps the following Stopped from opening the result page.
            if (curState.value == BaseService.State.Connecting && state == BaseService.State.Stopping) {
                ignoreShowResult = true
                Toast.makeText(CandyApp.context, "Try to click the connect again.", Toast.LENGTH_SHORT).show()
            }
        }

        changeVPNState(state)
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        val state = try {
            // service.state is used as an index into values(); an out-of-range value or a failed
            // remote call falls back to Idle.
            BaseService.State.values()[service.state]
        } catch (e: Exception) {
            BaseService.State.Idle
        }
        changeVPNState(state, false)
    }

    override fun onServiceDisconnected() {
    }

    override fun onBinderDied() {

    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {

    }

    override fun trafficPersisted(profileId: Long) {
    }
    //endregion

    //region connect

    private suspend fun connectCandy() {
        LogManager.sendLog("connectCandy", null)

        AdsManager.loadAd(AdPlace.ResultNative)

        changeVPNState(BaseService.State.Connecting)
    }

    private suspend fun getBestServer(): SServInfo? {
        var bestServer : SServInfo? = null

        // The whole search is capped at 15 s; on timeout the children are cancelled and
        // bestServer stays null unless it was already assigned.
        withTimeoutOrNull(15000) {
            coroutineScope {
                // This delay makes the search last at least 2.5 s, even when the server lookup and
                // the ad finish sooner.
                val jAnimDelay = launch {
                    delay(2500)
                }

                val jGetServer = launch {
                    val selectedServInfo = selectSServInfo

                    val serverList = ArrayList<SServInfo>()
                    if (selectedServInfo.isDefault) {
                        serverList.addAll(Store.getServerArr())
                    } else {
                        Store.getServerArr().forEach { serverInfo ->
                            if(serverInfo.ip == selectedServInfo.ip)
                                serverList.add(serverInfo)
                        }
                    }

                    // Assigned only if getBestSServ returns before the 15 s timeout; otherwise the
                    // result stays null.
                    bestServer = model.getBestSServ(serverList)
                }

                // loadAd can return no job, and then only the other two jobs are awaited.
                val jGetAd = AdsManager.loadAd(AdPlace.Connecting)

                jAnimDelay.join()
                jGetServer.join()
                jGetAd?.join()
            }
        }

        // The ad flag is raised whether a server was found, none was found, or the search timed
        // out.
        showConnectAd.value = true

        return bestServer
    }

    /**
     * After 100 ms, opens the result page only if the state has settled at Connected or Stopped;
     * this covers the disconnect path, where ignoreShowResult suppressed it.
     */
    fun closeConnectAd() {
        viewModelScope.launch {
            delay(100)
            if (curState.value == BaseService.State.Connected || curState.value == BaseService.State.Stopped) {
                showResultPage.value = true
            }
        }
    }
    //endregion
}
