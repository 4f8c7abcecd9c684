// Stand-in for the analytics measurement internals named by Sharer$Result: each event is written to
// Logcat under the Firebase Analytics stand-in's tag.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class zzia {
    public void zzF(String origin, String name, Bundle params, String tag) {
        Log.i(FirebaseAnalytics.TAG, origin + " " + name + " " + params + " " + tag);
    }

    public void zzD(String origin, String name, Bundle params) {
        Log.i(FirebaseAnalytics.TAG, origin + " " + name + " " + params);
    }
}
