/*
 * Subclasses call setupHeader once their action bar exists and read the ad and settings switches
 * through these methods. A press on the up arrow reaches onOptionsItemSelected, which finishes the
 * screen instead of navigating to a parent.
 */
package ru.vallelia.geometrycalcfree

import android.content.res.Configuration
import android.preference.PreferenceManager
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

/**
 * Shared by every screen: the action-bar header, the ad switch of this free edition and the
 * settings the screens read.
 */
open class BaseActivity : AppCompatActivity() {

    /** Sets the action-bar title (the app name when null) and the up arrow, which finishes. */
    fun setupHeader(title: String?, showBack: Boolean) {
        // Both calls do nothing when the theme gives no support action bar.
        supportActionBar?.title = title ?: getString(R.string.app_name)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
    }

    /**
     * Null with no action bar or no title; otherwise what setupHeader last set.
     */
    fun getScreenTitle(): String? = supportActionBar?.title?.toString()

    /** The free edition always shows ads. */
    fun shouldShowAds(): Boolean = true

    /**
     * Delegates to shouldShowAds, so both always answer the same.
     */
    fun adsEnabled(): Boolean = shouldShowAds()

    /**
     * Only the size bits of screenLayout count: large and xlarge pass, small and normal do not.
     */
    val isLargeScreen: Boolean
        get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * True until the user turns the auto_compute preference off.
     */
    fun isAutoComputeEnabled(): Boolean =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_compute", true)

    /**
     * Only writes to the log under the tag trackScreen.
     */
    fun trackScreen(category: String, name: String) {
        Log.i("trackScreen", "$category: $name")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
