// Stand-in for the GMS base internal call named by Sharer$Result.
package com.google.android.gms.common.api.internal;

public interface RemoteCall<A, R> {
    void accept(A client, R taskSource);
}
