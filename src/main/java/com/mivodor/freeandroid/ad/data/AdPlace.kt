/*
 * Lists the ad slots; each constant is a process-wide singleton with a mutable loadJob that starts
 * as null.
 */
package com.mivodor.freeandroid.ad.data

import kotlinx.coroutines.Job

enum class AdPlace (
    var loadJob: Job? = null
) {
    Loading ,
    Connecting ,
    Back ,

    MainNative ,
    ResultNative
}
