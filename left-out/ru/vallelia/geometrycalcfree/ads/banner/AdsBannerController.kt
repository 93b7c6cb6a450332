/*
 * Drives a banner container that holds one ad view from each of two networks and reveals at most
 * one of them. The constructor initializes both ad managers, hides the container, attaches a load
 * listener to each view, registers for availability changes, schedules a 20-second AdMob timeout
 * and finally observes the lifecycle. A load callback shows its own view through tryShowBanner,
 * but only while ads are available. Availability changes and the timeout call refreshBanners,
 * which lets AdsNetworkSelector pick the network to display. The admobLoaded flag is shared
 * between the AdMob callback and the timer thread.
 */
package ru.vallelia.geometrycalcfree.ads.banner

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import ads.AdsAvailability
import ads.AdsAvailabilityListener
import ads.AdsAvailableProvider
import ads.AdsNetworkSelector
import ads.AdsSettings
import com.google.android.gms.ads.AdView
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import admob.AdmobManager
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import l2.c_2
import l2.k_2
import unnamed.YandexAdsManager

class AdsBannerController(
    private val adsBannersLayout: ViewGroup,
    private val admobAdView: AdView,
    private val yandexBannerAdView: BannerAdView,
    lifecycle: Lifecycle,
    private val adsAvailableProvider: AdsAvailableProvider
) : DefaultLifecycleObserver {

    /**
     * Timer tasks run on the Timer's own background thread, so this handler moves view work back
     * to the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val yandexAdListener = object : DefaultBannerAdEventListener {
        override fun onAdLoaded() {
            Log.d(TAG, "yandex banner successfully loaded")
            // show only while the owner is alive, release the views once it is destroyed
            lifecycle.run {
                // isAtLeast(CREATED) matches CREATED, STARTED and RESUMED, while INITIALIZED
                // matches neither branch and nothing happens.
                when {
                    currentState.isAtLeast(Lifecycle.State.CREATED) -> {
                        tryShowBanner(useAdmob = false)
                    }
                    currentState == Lifecycle.State.DESTROYED -> {
                        yandexBannerAdView.destroy()
                        admobAdView.a()
                    }
                }
            }
        }

        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
            Log.d(TAG, "failed to load yandex banner: $adRequestError")
        }
    }

    /**
     * Written by the AdMob load callback and read by the timer thread, so an atomic flag makes the
     * write visible across threads.
     */
    private val admobLoaded = AtomicBoolean(false)
    private val admobAdListener = object : c_2() {
        override fun u() {
            Log.d(TAG, "admob banner successfully loaded")
            // After a load, the pending timeout task no longer needs to run.
            admobTimeoutTimer.cancel()
            admobLoaded.set(true)
            // show only while the owner is alive, release the views once it is destroyed
            lifecycle.run {
                when {
                    currentState.isAtLeast(Lifecycle.State.CREATED) -> {
                        tryShowBanner(useAdmob = true)
                    }
                    currentState == Lifecycle.State.DESTROYED -> {
                        yandexBannerAdView.destroy()
                        admobAdView.a()
                    }
                }
            }
        }

        override fun q(error: k_2) {
            Log.d(TAG, "failed to load admob banner: $error")
        }
    }

    /**
     * Rechecks which banner to show whenever AdsAvailability notifies its registered listeners.
     */
    private val availabilityListener = AdsAvailabilityListener {
        refreshBanners()
    }

    private val admobTimeoutTimer = Timer()

    /**
     * The lifecycle observer is added last, so onDestroy can only run after the listeners and
     * timer are in place.
     */
    init {

        AdmobManager.initialize()
        YandexAdsManager.initialize()
        YandexAdsManager.prepare(yandexBannerAdView)

        // The container stays hidden until a load callback or refresh reveals it.
        adsBannersLayout.visibility = View.GONE

        setAdmobListener()
        setupYandexBanner()

        AdsAvailability.register(availabilityListener)
        scheduleAdmobTimeout()

        lifecycle.addObserver(this)

    }

    /**
     * Exactly one of the two views is left visible, chosen by useAdmob.
     */
    private fun showBanner(useAdmob: Boolean) {
        Log.d(TAG, "showing banner")
        adsBannersLayout.visibility = View.VISIBLE
        if (useAdmob) {
            admobAdView.visibility = View.VISIBLE
            yandexBannerAdView.visibility = View.GONE
        } else {
            admobAdView.visibility = View.GONE
            yandexBannerAdView.visibility = View.VISIBLE
        }
    }

    private fun tryShowBanner(useAdmob: Boolean) {
        // Availability is read when a banner loads, so a load that arrives after ads become
        // unavailable keeps the container hidden.
        val isAdsAvailable = adsAvailableProvider.isAvailable()
        Log.d(TAG, "trying to show banner, isAdsAvailable: $isAdsAvailable")
        if (isAdsAvailable) {
            showBanner(useAdmob)
        }
    }

    private fun scheduleAdmobTimeout() {
        // All three conditions must hold. Because the task clears AdsAvailability.timeoutEnabled,
        // later calls to this method skip scheduling.
        if (AdsAvailability.timeoutEnabled && adsAvailableProvider.isAvailable() && AdsSettings.isAdmobTimeoutEnabled()) {
            admobTimeoutTimer.schedule(object : TimerTask() {
                override fun run() {
                    // If AdMob loaded before the 20000 ms passed, the timeout does nothing.
                    if (admobLoaded.get()) {
                        return
                    }
                    AdsAvailability.timeoutEnabled = false
                    mainHandler.post {
                        Log.d(TAG, "admob time is out")
                        refreshBanners()
                    }
                }
            }, 20_000L)
        }
    }

    private fun setAdmobListener() {
        admobAdView.setAdListener(admobAdListener)
    }

    private fun setupYandexBanner() {
        yandexBannerAdView.setAdUnitId("YANDEX_AD_UNIT_ID")
        yandexBannerAdView.setBannerAdEventListener(yandexAdListener)
    }

    /**
     * If neither network is selected, nothing is shown. The show calls are posted to the view's
     * message queue rather than run immediately.
     */
    private fun showAvailableBanner() {
        val networkMode = AdsNetworkSelector
        when {
            networkMode.isAdmob() -> {
                admobAdView.post(this::showAdmobView)
            }
            networkMode.isYandex() -> {
                // The AdMob view is hidden before the Yandex banner is shown, so both are not
                // visible at once.
                admobAdView.visibility = View.GONE
                yandexBannerAdView.post(this::showYandexView)
            }
        }
    }

    private fun showAdmobView() {
        AdmobManager.show(admobAdView)
    }

    private fun showYandexView() {
        YandexAdsManager.show(yandexBannerAdView)
    }

    private fun refreshBanners() {
        val isAvailable = adsAvailableProvider.isAvailable()
        if (isAvailable) {
            showAvailableBanner()
        }
    }

    /**
     * The timer is cancelled and the listener unregistered before the views are released, so no
     * later timeout or availability change touches them.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        admobTimeoutTimer.cancel()
        AdsAvailability.unregister(availabilityListener)
        admobAdView.a()
        yandexBannerAdView.destroy()
    }

    private companion object {
        const val TAG = "AdsBannerController"
    }
}
