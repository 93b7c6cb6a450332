// Stand-in for Google Mobile Ads' rewarded video (old API), which no registry reached here serves:
// only the members the app calls. A load answers with a blank video on the main looper; show()
// reports opened, the reward and closed, as if the user watched it all.
package com.google.android.gms.ads.reward

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.answer

class RewardItem

interface RewardedVideoAdListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdClosed()
    fun onRewarded(rewardItem: RewardItem)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoCompleted()
}

class RewardedVideoAd {
    private var listener: RewardedVideoAdListener? = null
    var isLoaded = false
        private set

    fun setRewardedVideoAdListener(listener: RewardedVideoAdListener) {
        this.listener = listener
    }

    /**
     * The unit id and request are ignored and a load never fails, so onRewardedVideoAdFailedToLoad
     * is never called here.
     */
    fun loadAd(adUnitId: String, request: AdRequest) {
        answer {
            isLoaded = true
            listener?.onRewardedVideoAdLoaded()
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        listener?.onRewardedVideoAdOpened()
        listener?.onRewarded(RewardItem())
        listener?.onRewardedVideoAdClosed()
    }
}
