// Stand-in for a Shadowsocks server profile.
package com.github.shadowsocks.database

import java.io.Serializable

/**
 * Unlike Shadowsocks' Profile, this holds no route, DNS, plugin or traffic fields.
 */
class Profile(
    var id: Long = 0,
    var name: String? = "",
    var host: String = "",
    var remotePort: Int = 0,
    var password: String = "",
    var method: String = "",
    var individual: String = "",
    var userOrder: Long = 0,
) : Serializable
