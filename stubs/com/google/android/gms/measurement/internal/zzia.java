// Stand-in for the analytics measurement internals named by Sharer$Result: each event is written to
// Logcat, as the Firebase Analytics stand-in does.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.util.Log;

public class zzia {
    public void zzF(String origin, String name, Bundle params, String tag) {
        Log.i("FirebaseAnalytics", origin + " " + name + " " + params + " " + tag);
    }

    public void zzD(String origin, String name, Bundle params) {
        Log.i("FirebaseAnalytics", origin + " " + name + " " + params);
    }
}
