/*
 * Lets the user pick a server from a list and hands the choice back to the calling screen. The
 * list is the stored servers with a fresh SServInfo placed first. The current choice arrives in
 * the launching intent. Selection is matched by ip and kept in lastSelectSServInfo, which close
 * returns under "selectSServInfo".
 */
package com.mivodor.freeandroid.page.sevrs

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import com.mivodor.freeandroid.R
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.ads.AdmobIntAds
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.base.BaseActivity
import com.mivodor.freeandroid.base.ServersAdapter
import com.mivodor.freeandroid.data.SServInfo
import com.mivodor.freeandroid.data.Store
import com.mivodor.freeandroid.log.LogManager
import com.github.shadowsocks.bg.BaseService

class ServersPage : BaseActivity() {

    /**
     * Built on first use; index 0 holds a new SServInfo ahead of the stored servers.
     */
    private val sServInfoArr by lazy {
        val arr = Store.getServerArr()
        arr.add(0, SServInfo())
        arr
    }

    val serversAdapter by lazy { ServersAdapter(sServInfoArr, this) }

    /**
     * Set only when a new server is picked while connected, so close skips the back ad.
     */
    private var reConnect = false
    private var lastSelectSServInfo: SServInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.page_servers
    }

    override fun close() {
        val confirm = {
            setResult(RESULT_OK, Intent().apply {
                putExtra("selectSServInfo", lastSelectSServInfo)
            })
            finish()
        }
        if (reConnect) {
            confirm()
        } else {
            LogManager.sendLog("candyBack", null)
            // Only an AdmobIntAds result is shown, with the result sent from its callback;
            // anything else, null included, closes at once.
            when (val backAd = AdsManager.getSaveAds(AdPlace.Back, true)) {
                is AdmobIntAds -> backAd.showAd(this) {
                    confirm()
                }

                else -> {
                    confirm()
                }
            }
        }
    }

    /**
     * Flags every entry with a matching ip and clears the rest; with duplicate ips the last match
     * is kept, and with no match the previous choice stays.
     */
    fun dealSelect(sServInfo: SServInfo) {
        this.sServInfoArr.forEach {
            it.isSelect = it.ip == sServInfo.ip
            if (it.isSelect) {
                lastSelectSServInfo = it
            }
        }
    }

    override fun init() {
        AdsManager.loadAd(AdPlace.Back)
        findViewById<ImageView>(R.id.closeImg).setOnClickListener(this)
        // The caller must pass this extra; the non-null cast throws if it is missing.
        val sServInfo = intent.getSerializableExtra("sServInfo") as SServInfo
        dealSelect(sServInfo)
        findViewById<ListView>(R.id.locationList).adapter = serversAdapter
        findViewById<ListView>(R.id.locationList).onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val item = serversAdapter.cityInfoArr[position]
                // Tapping the server already chosen does nothing.
                val selectedIp = lastSelectSServInfo?.ip ?: ""
                if (selectedIp != item.ip) {
                    dealSelect(item)
                    serversAdapter.notifyDataSetChanged()
                    // A pick ends the page at once only while connected; otherwise it closes later
                    // through closeImg.
                    if (Store.vpnState == BaseService.State.Connected) {
                        reConnect = true
                        close()
                    }
                }
            }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeImg -> close()
        }
    }

}
