/*
 * A single class that works both as a Task completion listener and as a Function, with classId
 * choosing what apply does. classId 1 reports whether a SupportSQLiteDatabase is read-only, and
 * any other id joins cursor blobs. The companion instances use ids 0, 1 and 2, so 0 and 2 behave
 * the same. onComplete ignores both the task and classId.
 */
package com.mivodor.freeandroid.data

import android.database.Cursor
import androidx.arch.core.util.Function
import androidx.sqlite.db.SupportSQLiteDatabase
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Shared callback object; [classId] selects what [apply] does.
 */
class StoreExternalSyntheticLambda0(val classId: Int) : OnCompleteListener<Any?>, Function<Any?, Any?> {

    companion object {
        @JvmField
        val readOnlyCheck = StoreExternalSyntheticLambda0(1)

        @JvmField
        val INSTANCE = StoreExternalSyntheticLambda0(0)

        @JvmField
        val cursorBlobs = StoreExternalSyntheticLambda0(2)
    }

    // Reads every remote config value once the fetch has completed
    override fun onComplete(task: Task<Any?>) {
        for ((key, _) in Store.remoteConfig.all) {
            Store.remoteConfig.getString(key)
        }
    }

    override fun apply(input: Any?): Any? {
        when (classId) {
            // An input that is not a SupportSQLiteDatabase throws ClassCastException here.
            1 -> return (input as SupportSQLiteDatabase).isReadOnly
            else -> {
                // Concatenates the first column blobs of all cursor rows
                val cursor = input as Cursor
                val blobs = ArrayList<ByteArray>()
                var total = 0
                // The first pass collects the blobs and sums their sizes so the result array is
                // allocated once at its exact size. For example, blobs of 3 and 5 bytes give an
                // 8-byte result, and the second blob starts at offset 3.
                while (cursor.moveToNext()) {
                    val blob = cursor.getBlob(0)
                    blobs.add(blob)
                    total += blob.size
                }
                val result = ByteArray(total)
                var offset = 0
                for (part in blobs) {
                    System.arraycopy(part, 0, result, offset, part.size)
                    offset += part.size
                }
                return result
            }
        }
    }
}
