// Stand-in for the Shadowsocks traffic figures; the stand-in service measures no traffic.
package com.github.shadowsocks.aidl

class TrafficStats
