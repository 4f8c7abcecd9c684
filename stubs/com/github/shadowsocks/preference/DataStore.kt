// Stand-in for the Shadowsocks preferences: the profile the service runs.
package com.github.shadowsocks.preference

object DataStore {
    var profileId = 0L
}
