// Stand-in for an internal type of the Google Mobile Ads SDK, named by Sharer$Result.
package com.google.android.gms.internal.ads;

public class zzwl {
}
