package com.mivodor.freeandroid

import android.util.Base64

/** The remote config value "sevrs" for the given JSON objects. */
fun servers(vararg json: String): String = Base64.encodeToString("[${json.joinToString(",")}]".toByteArray(), Base64.NO_WRAP)
