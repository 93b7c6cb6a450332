/*
 * Refills the single interstitial slot shared through MainActivity, so each close leaves a new ad
 * loading.
 */
package ru.vallelia.geometrycalcfree

import com.google.android.gms.ads.AdRequest

/** Loads the next interstitial once the shown one is closed. */
internal class AdListener : com.google.android.gms.ads.AdListener() {
    override fun onAdClosed() {
        MainActivity.interstitialAd?.loadAd(AdRequest.Builder().build())
    }
}
