// Stand-in for the Google Mobile Ads SDK's ad request.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    /** Answers a load later on the main thread: a blank ad unit id fails, any other loads. */
    internal fun answer(adUnitId: String, onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId.isBlank()) onFailed(LoadAdError(3, "No fill for a blank ad unit id")) else onLoaded()
        }
    }
}
