/*
 * Holds one ad configuration entry: only id, adType and level are kept as properties.
 */
package com.mivodor.freeandroid.ad.data

class AdConf(val id: String, name: String, val adType: String, val level: Int)
