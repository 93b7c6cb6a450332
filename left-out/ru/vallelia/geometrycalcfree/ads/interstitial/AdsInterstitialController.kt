/*
 * Loads and shows full-screen ads from one of two networks, picked by AdNetworkChooser, and keeps
 * the loaded ad of each network in a field. Loading starts only through the AdsManager reset
 * listener or, when AdMob is usable at construction, through a 20-second timeout that disables
 * AdMob and then loads. Load callbacks store the ad and attach the event callbacks. Those
 * callbacks set or clear adShown and AdsManager's showing flag, and after a shown ad closes they
 * drop it and load the next one. show() picks the network from AdsManager's flags.
 */
package ru.vallelia.geometrycalcfree.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import ads.AdNetworkChooser
import ads.AdmobAvailability
import ads.AdsAvailableProvider
import ads.AdsManager
import ads.AdsResetListener

import admob.AdmobInterstitialLoader

import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

import java.util.Timer
import java.util.TimerTask

import l2.j_2
import l2.k_2

import v2.a_2
import v2.b_2

class AdsInterstitialController(
    private val context: Context,
    lifecycle: Lifecycle,
    private val adsAvailableProvider: AdsAvailableProvider
) : DefaultLifecycleObserver {
    private var admobInterstitial: a_2? = null
    private val yandexLoader: InterstitialAdLoader = InterstitialAdLoader(context)
    private var yandexInterstitial: InterstitialAd? = null
    /**
     * Shared by both networks: set when an ad is reported shown, and it gates the dismissal paths
     * so a dismissal without a prior show neither notifies AdsManager nor reloads.
     */
    private var adShown = false

    private val adRequestConfiguration =
        AdRequestConfiguration.Builder("YOUR_YANDEX_INTERSTITIAL_UNIT_ID").build()

    /**
     * Used for one AdMob timeout only. It is cancelled on AdMob load, in onDestroy, or in init
     * when no timeout is needed, and a cancelled Timer cannot schedule again.
     */
    private val timer = Timer()
    private val handler = Handler(Looper.getMainLooper())

    private val admobFullScreenCallback: j_2 = object: j_2() {
        override fun b() {
            Log.d("AdsInterstitialCntrlr", "admob interstitial is dismissed")
            if (adShown) {
                AdsManager.instance.setInterstitialShowing(false)
                adShown = false
                AdsManager.onInterstitialClosed()
                // The used ad is dropped before reloading so show() cannot present it twice; the
                // next successful load fills the field again.
                admobInterstitial = null
                checkAndLoad()
            }
            else {
                Log.d("AdsInterstitialCntrlr", "but admob interstitial was not shown")
            }
        }

        override fun e() {
            Log.d("AdsInterstitialCntrlr", "admob interstitial is shown")
            AdsManager.instance.setInterstitialShowing(true)
            adShown = true
        }
    }

    private val admobLoadCallback: b_2 = object: b_2() {
        override fun a(loadAdError: k_2) {
            Log.d("AdsInterstitialCntrlr", "failed to load admob interstitial: $loadAdError")
            // No retry here; the next load happens only on a reset, a timeout or a later
            // dismissal.
            admobInterstitial = null
        }

        override fun b(interstitial: a_2) {
            Log.d("AdsInterstitialCntrlr", "admob interstitial loaded")
            // Once an AdMob ad arrives, cancelling stops the pending timeout from setting
            // admobAllowed to false and switching networks.
            timer.cancel()
            interstitial.c(admobFullScreenCallback)
            admobInterstitial = interstitial
        }
    }

    private val yandexLoadListener = object: InterstitialAdLoadListener {
        override fun onAdFailedToLoad(error: AdRequestError) {
            // The previously stored Yandex ad, if any, is kept on failure.
            Log.d("AdsInterstitialCntrlr", "failed to load yandex interstitial: $error")
        }

        override fun onAdLoaded(interstitial: InterstitialAd) {
            Log.d("AdsInterstitialCntrlr", "yandex interstitial loaded")
            interstitial.setAdEventListener(yandexEventListener)
            yandexInterstitial = interstitial
        }
    }

    private val yandexEventListener = object: InterstitialAdEventListener {
        override fun onAdClicked() {}

        override fun onAdDismissed() {
            Log.d("AdsInterstitialCntrlr", "yandex interstitial is dismissed")
            if (adShown) {
                AdsManager.instance.setInterstitialShowing(false)
                adShown = false
                AdsManager.onInterstitialClosed()
                yandexInterstitial = null
                checkAndLoad()
            }
            else {
                Log.d("AdsInterstitialCntrlr", "but yandex interstitial was not shown")
            }


        }

        override fun onAdFailedToShow(error: AdError) {
            Log.d("AdsInterstitialCntrlr", "failed to load yandex interstitial: $error")
        }

        override fun onAdImpression(data: ImpressionData?) {}

        override fun onAdShown() {
            Log.d("AdsInterstitialCntrlr", "yandex interstitial is shown")
            AdsManager.instance.setInterstitialShowing(true)
            adShown = true
        }

    }

    private val resetCallback = AdsResetListener {
        checkAndLoad()
    }

    init {
        yandexLoader.setAdLoadListener(yandexLoadListener)

        AdsManager.addResetListener(resetCallback)

        // All three must hold; otherwise AdMob gets no timeout and this object is not registered
        // as a lifecycle observer.
        if (AdsManager.admobAllowed && adsAvailableProvider.areAdsAvailable() && AdmobAvailability.instance.isAvailable()) {
            // Give AdMob 20 seconds to load before falling back
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // run() executes on the timer's thread, so the flag is set there while logging
                    // and loading are posted to the main looper.
                    AdsManager.admobAllowed = false
                    handler.post {
                        Log.d("AdsInterstitialCntrlr", "admob time is out")
                        checkAndLoad()
                    }
                }
            }, 20 * 1000)
            // Registered only when the timeout is scheduled, so onDestroy() runs only in that case.
            lifecycle.addObserver(this)
        }
        else {
            // No timeout is scheduled, so the timer's thread is ended here.
            timer.cancel()
        }
    }

    private fun chooseAndLoad() {
        val chosenType = AdNetworkChooser.instance

        // If neither network is chosen, nothing is loaded.
        if (chosenType.isAdmobChosen()) {
            loadAdmob()
        }
        else if (chosenType.isYandexChosen()){
            loadYandex()
        }
    }

    private fun checkAndLoad() {
        // Availability is checked on each call, so a reset, timeout or dismissal while ads are
        // unavailable loads nothing.
        if (adsAvailableProvider.areAdsAvailable())
            chooseAndLoad()
    }

    private fun loadAdmob() {
        AdmobInterstitialLoader.instance.load(context, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", admobLoadCallback)
    }

    private fun loadYandex() {
        yandexLoader.loadAd(adRequestConfiguration)
    }

    private fun showAdmob(activity: Activity) {
        // The safe call makes show a no-op until a load has succeeded.
        admobInterstitial?.e(activity)
    }

    private fun showYandex(activity: Activity) {
        yandexInterstitial?.show(activity)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        timer.cancel()
        AdsManager.removeResetListener(resetCallback)
    }

    fun show(activity: Activity) {
        // Comparing with true treats a null result as disabled. Example: after the timeout sets
        // admobAllowed to false, show goes to Yandex even if AdMob is still enabled, and it shows
        // nothing if Yandex is not enabled either.
        if (AdsManager.isAdmobEnabled() == true && AdsManager.admobAllowed)
            showAdmob(activity)
        else if (AdsManager.isYandexEnabled() == true)
            showYandex(activity)
    }
}
