// Stand-in for the ads SDK (com.google.android.gms.ads): only what MainActivity calls, no network.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val message: String)

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Only logs; the real AdView fetches and shows a banner.
     */
    fun loadAd(request: AdRequest) {
        Log.d("AdView", "Banner ad requested.")
    }
}
