// Stand-in for the GMS base internal client connection named by Sharer$Result; GMS would hand in
// its own.
package com.google.android.gms.common.api.internal;

public abstract class zaaz {
    public abstract boolean isConnected();
}
