// Stand-in for an internal callback of the Google Mobile Ads SDK, named by Sharer$Result; the SDK
// would hand in its own.
package com.google.android.gms.internal.ads;

public abstract class zzchl {
    public abstract void zzd(zzwl zzwl);
}
