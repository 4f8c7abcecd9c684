/*
 * Plays the Android host inside Robolectric. launch opens the launcher intent, and open builds
 * each started activity and pushes an Entry for it. settle alternates idling the main looper with
 * opening what the top activity started and closing what finished, until neither is left. close
 * hands a finished activity's result to its caller and makes the lifecycle calls in Android's
 * order. inBackground is set by home and cleared by comeBack or open, so that pause, stop and
 * resume are never repeated. Every user action settles afterwards, and screen prints the top
 * activity's visible view tree.
 */
package com.mivodor.freeandroid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.github.shadowsocks.bg.BaseService
import com.mivodor.freeandroid.ad.AdsManager
import com.mivodor.freeandroid.ad.data.AdPlace
import com.mivodor.freeandroid.app.CandyLifeCycleCallBack
import com.mivodor.freeandroid.data.SServInfo
import com.mivodor.freeandroid.data.Store
import com.mivodor.freeandroid.page.loading.LoadingPage
import com.mivodor.freeandroid.page.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/**
 * Robolectric's part of the Android host: it starts the app from its launcher, keeps the stack of
 * activities the app starts and finishes, with their lifecycles and results, and acts for the user.
 */
class AppHost {
    /**
     * caller is the entry that was on top when this one opened; a requestCode of -1 means no
     * result goes back to it.
     */
    class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int, val caller: Entry?) {
        val activity: Activity get() = controller.get()
    }

    val stack = ArrayList<Entry>()
    private var inBackground = false
    val top get() = stack.last().activity

    init {
        // Robolectric reuses its sandbox between tests: give the app the statics a new process has.
        CandyLifeCycleCallBack.activeNum = 0
        CandyLifeCycleCallBack.isOut = true
        CandyLifeCycleCallBack.MainPageIsStarted = false
        MainActivity.ignoreMainShowLog = false
        AdsManager.fullAdIsShow = false
        AdPlace.values().forEach { it.loadJob = null }
        Store.vpnState = BaseService.State.Idle
        Store.conSServInfo = SServInfo()
        // isColdStart is a private static, so it is set by reflection with a null receiver.
        LoadingPage::class.java.getDeclaredField("isColdStart").apply { isAccessible = true }.setBoolean(null, true)
    }

    /** Starts the LAUNCHER activity; Robolectric has already created the Application. */
    fun launch(): AppHost {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // A request code of -1 means the launcher activity returns no result.
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        settle()
        return this
    }

    fun open(intent: Intent, requestCode: Int = -1) {
        // A home intent started by the app acts as a press of home.
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            home()
            return
        }
        val below = stack.lastOrNull()
        val activityClass = intent.component?.let { runCatching { Class.forName(it.className) }.getOrNull() }
        if (activityClass == null) { // the system's VPN consent dialog, where the user allows
            // A null prepare result makes later VpnService.prepare calls report that consent was
            // already given.
            ShadowVpnService.setPrepareResult(null)
            below?.let { shadowOf(it.activity).receiveResult(intent, Activity.RESULT_OK, null) }
            return
        }
        // In the background the activity below is already paused and stopped, so only a shown one
        // gets those calls; opening brings the app to the front either way.
        val shown = !inBackground
        inBackground = false
        if (shown) below?.controller?.pause()
        val controller = Robolectric.buildActivity(activityClass.asSubclass(Activity::class.java), intent)
        // Pushed before setup, so the new activity is already top while it is created, and
        // anything it starts is read from it.
        stack += Entry(controller, intent, requestCode, below)
        controller.setup()
        if (shown) below?.controller?.stop()
    }

    private fun close(entry: Entry) {
        // Only a visible top entry gets pause, the next entry's resume, and stop; any other entry
        // is only destroyed.
        val wasTop = entry === stack.last() && !inBackground
        stack.remove(entry)
        if (wasTop) entry.controller.pause()
        val caller = entry.caller?.takeIf { it in stack }
        if (caller != null && entry.requestCode >= 0) {
            val shadow = shadowOf(entry.activity)
            // receiveResult finds the request code from the intent that started the activity, so
            // that same intent is passed back.
            shadowOf(caller.activity).receiveResult(entry.intent, shadow.resultCode, shadow.resultIntent)
        }
        // As on Android, the result reaches the caller before it resumes, and the finishing
        // activity stops only after that.
        if (wasTop) stack.lastOrNull()?.controller?.restart()?.resume()
        if (wasTop) entry.controller.stop()
        entry.controller.destroy()
    }

    /** Runs what is due on the main thread and follows the activities started and finished. */
    fun settle() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Only the top activity is checked for an activity it started, and each start is taken
            // once.
            val started = stack.lastOrNull()?.let { shadowOf(it.activity).nextStartedActivityForResult }
            if (started != null) {
                open(started.intent, started.requestCode)
                continue
            }
            // Closes the topmost finishing entry, or ends the loop when nothing was started and
            // nothing is finishing.
            close(stack.lastOrNull { it.activity.isFinishing } ?: return)
        }
    }

    /** Lets the given time pass on the main looper, in steps, so that background threads finish too. */
    fun wait(seconds: Double): AppHost {
        // Runs in steps of 100 ms: 4.0 seconds gives 40 steps, and less than 0.1 gives none. Each
        // step also sleeps 50 ms of real time so that other threads can run.
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            settle()
        }
        return this
    }

    fun view(idName: String): View {
        val id = top.resources.getIdentifier(idName, "id", top.packageName)
        // getIdentifier gives 0 for an unknown name, so findViewById finds nothing and this fails
        // with a message.
        return top.findViewById(id) ?: error("no view $idName on ${top.javaClass.simpleName}")
    }

    fun tap(idName: String) = act { view(idName).performClick() }

    fun row(position: Int) = act {
        val list = view("locationList") as ListView
        // The adapter builds the row's view just for this click, and the click reaches the list's
        // item-click listener.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    fun back() = act { top.onBackPressed() }

    fun home() = act {
        if (!inBackground) stack.lastOrNull()?.controller?.pause()?.stop()
        inBackground = true
    }

    fun comeBack() = act {
        if (inBackground) stack.lastOrNull()?.controller?.restart()?.resume()
        inBackground = false
    }

    private fun act(action: () -> Unit): AppHost {
        action()
        settle()
        return this
    }

    /** The top screen: the activity, its visible views that have an id, a list's rows, the latest toast. */
    fun screen(): String {
        val out = StringBuilder("== ${top.javaClass.simpleName}\n")
        describe(top.window.decorView, out, "  ")
        ShadowToast.getTextOfLatestToast()?.let { out.append("  toast: $it\n") }
        return out.toString()
    }

    private fun describe(view: View, out: StringBuilder, indent: String) {
        // Hidden and gone views are left out together with all their children.
        if (view.visibility != View.VISIBLE) return
        // A view with NO_ID, or with an id that has no resource entry name, prints no line, but
        // its children are still visited.
        val name = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        if (name != null) {
            out.append(indent).append(name)
            when (view) {
                is TextView -> out.append(": ").append(view.text)
                is ImageView -> view.drawable?.let { d ->
                    val resId = shadowOf(d).createdFromResId
                    // Prints the name of the drawable's resource, such as japan.
                    if (resId > 0) out.append(": ").append(view.resources.getResourceEntryName(resId))
                }
            }
            out.append('\n')
        }
        if (view is ListView) {
            for (i in 0 until view.adapter.count) {
                out.append(indent).append("  row $i:")
                val row = StringBuilder()
                describe(view.adapter.getView(i, null, view), row, " ")
                // Joins a row's views on one line, so a flag-and-city row prints as row 2:
                // cityFlagImg: japan  cityNameTx: Japan - Tokyo with a space at the end.
                out.append(row.toString().replace('\n', ' ')).append('\n')
            }
        } else if (view is ViewGroup) {
            // A ListView is also a ViewGroup, but its rows come from the adapter above and not
            // from its children.
            for (i in 0 until view.childCount) describe(view.getChildAt(i), out, indent)
        }
    }
}
