// Stand-in for the Shadowsocks VPN service: it runs no tunnel, and reports its states to the
// connected callbacks on the main thread.
package com.github.shadowsocks.bg

import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.preference.DataStore

object BaseService {
    enum class State { Idle, Connecting, Connected, Stopping, Stopped }

    var state = State.Idle
        private set

    internal val callbacks = LinkedHashSet<ShadowsocksConnection.Callback>()

    internal fun reset() {
        state = State.Idle
        callbacks.clear()
    }

    /** Runs the profile that DataStore.profileId names, or stops when there is none. */
    internal fun start() {
        val profile = PrivateDatabase.profileDao.get(DataStore.profileId)
        if (profile != null) {
            report(State.Connecting, profile.name)
            report(State.Connected, profile.name)
        } else {
            stop()
        }
    }

    internal fun stop() {
        report(State.Stopping, null)
        report(State.Stopped, null)
    }

    private fun report(newState: State, profileName: String?) {
        state = newState
        Handler(Looper.getMainLooper()).post {
            callbacks.toList().forEach { it.stateChanged(newState, profileName, null) }
        }
    }
}
