// Stand-in for an analytics measurement internal interface named by Sharer$Result.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

public interface zzky {
    void zza(String tag, String message, Bundle params);
}
