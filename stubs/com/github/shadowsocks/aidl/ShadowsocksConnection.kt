// Stand-in for the Shadowsocks service connection: binding hands the callback the service's state
// at once and registers it for the later state changes.
package com.github.shadowsocks.aidl

import android.content.Context
import com.github.shadowsocks.bg.BaseService

class ShadowsocksConnection {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun trafficPersisted(profileId: Long)
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected()
        fun onBinderDied()
    }

    fun connect(context: Context, callback: Callback) {
        BaseService.callbacks += callback
        val state = BaseService.state.ordinal
        callback.onServiceConnected(object : IShadowsocksService {
            override val state = state
        })
    }
}
