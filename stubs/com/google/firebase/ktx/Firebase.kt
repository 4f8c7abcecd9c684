// Stand-in for the Firebase Kotlin entry point.
package com.google.firebase.ktx

object Firebase
