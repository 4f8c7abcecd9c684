// Stand-in for the Shadowsocks service's binder interface.
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    /** The ordinal of the service's BaseService.State. */
    val state: Int
}
