/*
 * Checks the callback objects that libraries call. These are the lambdas held on
 * StoreExternalSyntheticLambda0 and Sharer$Result built around different receivers. Sharer$Result
 * either reads cached settings from a FileStore or passes each call on to the receiver it wraps.
 */
package com.mivodor.freeandroid

import android.database.MatrixCursor
import android.os.Bundle
import androidx.sqlite.db.SupportSQLiteDatabase
import com.facebook.share.`Sharer$Result`
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.internal.RegistrationMethods
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.api.internal.zaaz
import com.google.android.gms.internal.ads.zzchl
import com.google.android.gms.internal.ads.zzwl
import com.google.android.gms.measurement.internal.zzia
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.internal.persistence.FileStore
import com.mivodor.freeandroid.data.StoreExternalSyntheticLambda0
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** Jobs 10 and 11: the callback objects that libraries call. */
@RunWith(RobolectricTestRunner::class)
class ExternalTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun syntheticLambdaReadsTheFlagJoinsBlobsAndReadsTheConfig() {
        // The proxy answers true to isReadOnly and null to everything else, so a call to any other
        // method that returns a primitive would throw NullPointerException.
        val db = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SupportSQLiteDatabase::class.java)) { _, method, _ ->
            if (method.name == "isReadOnly") true else null
        } as SupportSQLiteDatabase
        assertEquals(true, StoreExternalSyntheticLambda0.readOnlyCheck.apply(db))
        MatrixCursor(arrayOf("data")).use { cursor ->
            cursor.addRow(arrayOf<Any>(byteArrayOf(1, 2, 3)))
            cursor.addRow(arrayOf<Any>(byteArrayOf(4, 5)))
            // The blobs of the data column are joined in row order: 1,2,3 followed by 4,5 gives
            // 1,2,3,4,5.
            assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), StoreExternalSyntheticLambda0.cursorBlobs.apply(cursor) as ByteArray)
        }
        // Passes if completing with a successful task whose result is null throws nothing.
        StoreExternalSyntheticLambda0.INSTANCE.onComplete(Tasks.forResult(null))
    }

    @Test
    fun sharerResultReadsCachedSettingsOrNull() {
        val store = FileStore(context)
        // The settings file that gets read, taken from the FileStore's common files.
        val file = store.getCommonFile("com.crashlytics.settings.json")
        // A missing file gives null, valid JSON gives its object, and text that does not parse
        // gives null again.
        assertNull(`Sharer$Result`(store).readCachedSettings())
        file.writeText("""{"cache_duration":3600}""")
        assertEquals(3600, `Sharer$Result`(store).readCachedSettings()!!.getInt("cache_duration"))
        file.writeText("not json")
        assertNull(`Sharer$Result`(store).readCachedSettings())
    }

    @Test
    fun sharerResultHandsEachCallOn() {
        val calls = ArrayList<Any?>()
        val builder = RegistrationMethods.Builder<Api.AnyClient, Any>()
        // Records what the builder's RemoteCall receives, to check that accept passes the client
        // and the source on unchanged.
        builder.zaa = RemoteCall { client, source -> calls.addAll(listOf(client, source)) }
        val client = object : Api.AnyClient {}
        val source = TaskCompletionSource<Void>()
        `Sharer$Result`(builder).accept(client, source)
        assertEquals(listOf(client, source), calls)
        // isConnected reports whatever the wrapped object answers.
        assertEquals(true, `Sharer$Result`(object : zaaz() { override fun isConnected() = true }).isConnected())
        val ad = zzwl()
        // zza passes the same ad object on to zzd.
        `Sharer$Result`(object : zzchl() { override fun zzd(zzwl: zzwl) { calls += zzwl } }).zza(ad)
        assertSame(ad, calls.last())
        val scion = object : zzia() {
            override fun zzF(origin: String, name: String, params: Bundle, tag: String) { calls += "F $tag" }
            override fun zzD(origin: String, name: String, params: Bundle) { calls += "D $name" }
        }
        // A nonempty tag goes to zzF with that tag; an empty tag goes to zzD under the name _err.
        `Sharer$Result`(scion).zza("tag", "message", Bundle())
        `Sharer$Result`(scion).zza("", "message", Bundle())
        assertEquals(listOf("F tag", "D _err"), calls.takeLast(2))
    }
}
