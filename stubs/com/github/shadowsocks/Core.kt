// Stand-in for the Shadowsocks VPN core, which no registry serves and which can't run here (a VPN
// service with native tunnels). It opens no tunnel: it only reports the states a real service would.
package com.github.shadowsocks

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.github.shadowsocks.bg.BaseService
import kotlin.reflect.KClass

object Core {
    lateinit var app: Application

    fun init(app: Application, configureClass: KClass<out Any>) {
        this.app = app
        // A new process has nothing bound to the service yet.
        BaseService.reset()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = BaseService.stop()
        }
        val filter = IntentFilter("com.github.shadowsocks.CLOSE")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            app.registerReceiver(receiver, filter)
        }
    }

    fun startService() = BaseService.start()
}
