package com.mivodor.freeandroid.page.main

import android.text.TextUtils
import com.mivodor.freeandroid.data.SServInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.coroutines.resume

class MainPageModel {

    /**
     * Pings every server, then sorts the caller's list in place by time and returns the fastest,
     * or null when the list is empty or the fastest is timed out.
     */
    suspend fun getBestSServ(configInfos: MutableList<SServInfo>): SServInfo? = suspendCancellableCoroutine { cont ->
        GlobalScope.launch {
            // Pings every server in parallel; withContext returns once all of them are done
            withContext(Dispatchers.IO){
                for (index in configInfos.indices){
                    launch {
                        val sServInfo = configInfos[index]
                        // Sends 3 packets and gives up after 2 seconds, so each server is awaited
                        // for at most about that long.
                        val p = Runtime.getRuntime().exec("ping -c 3 -w 2 ${sServInfo.ip}")
                        val r = BufferedReader(InputStreamReader(p.inputStream))
                        var line = r.readLine()
                        var str = ""
                        while (line != null){
                            // Takes the whole milliseconds of the average from ping's summary line
                            if (line.contains("avg")){
                                // Searching from index 20 skips the slashes in "rtt
                                // min/avg/max/mdev = ". For "... = 10.123/20.456/30.7/1.2", start
                                // is the slash before 20.456 and str is "20".
                                val start = line.indexOf("/",20)
                                val end = line.indexOf(".",start)
                                str = line.substring(start + 1,end)
                            }
                            line = r.readLine()
                        }
                        r.close()
                        p.destroy()
                        // Servers with no readable average get 9999 ms, so they sort last.
                        val time = if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) 9999 else str.toInt()
                        sServInfo.time = time
                    }
                }
            }
            configInfos.sortBy {
                (it.time)
            }
            cont.resume(if (configInfos.isEmpty() || configInfos[0].isTimeOut) null else configInfos[0])
        }
    }
}
