// Stand-in for the GMS base API type named by Sharer$Result.
package com.google.android.gms.common.api;

public final class Api {
    public interface AnyClient {
    }
}
