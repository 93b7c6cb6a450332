// Stand-in for Google Mobile Ads (old API), which no registry reached here serves: only the members
// the app calls. Every load answers with a blank ad on the main looper; show() reports opened and
// then closed. Nothing is fetched or displayed.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.reward.RewardedVideoAd

class AdRequest private constructor() {
    class Builder {
        /**
         * The device id is ignored here; the real builder records it so that device gets test ads.
         */
        fun addTestDevice(deviceId: String) = this

        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

internal fun answer(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** A banner: a blank view that reports its ad loaded. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var adListener: AdListener? = null

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    fun loadAd(request: AdRequest) {
        answer { adListener?.onAdLoaded() }
    }
}

class InterstitialAd(val context: Context) {
    /**
     * Never read in this stub; the real InterstitialAd requires it to be set before loadAd.
     */
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        answer {
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}

    @JvmStatic
    fun getRewardedVideoAdInstance(context: Context) = RewardedVideoAd()
}
