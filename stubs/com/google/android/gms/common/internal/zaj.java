// Stand-in for the GMS base internal interface named by Sharer$Result.
package com.google.android.gms.common.internal;

public interface zaj {
    boolean isConnected();
}
