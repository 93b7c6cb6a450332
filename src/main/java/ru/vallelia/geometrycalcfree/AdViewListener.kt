/*
 * Ties a banner's visibility to its load result; onAdLoaded is the only place here that makes it
 * visible.
 */
package ru.vallelia.geometrycalcfree

import android.view.View
import com.google.android.gms.ads.AdView

/** Shows the banner once its ad has loaded. */
internal class AdViewListener(private val adView: AdView) : com.google.android.gms.ads.AdListener() {
    override fun onAdLoaded() {
        adView.visibility = View.VISIBLE
    }
}
