// Stand-in for the Google Mobile Ads SDK's media view.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** The stand-in's native ads have no media to show. */
    fun setMediaContent(content: MediaContent) {}
}
