/*
 * Hosts the preference screen, which writes to the default shared preferences, and static readers
 * that other code calls to get two of those values back.
 */
package ru.vallelia.geometrycalcfree

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceActivity
import android.preference.PreferenceManager

/** Edits precision, angle unit, single-result mode and auto-compute (res/xml/preferences). */
class SettingsActivity : PreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is inflated straight into the activity, without a fragment.
        addPreferencesFromResource(R.xml.preferences)
    }

    /**
     * Both values are stored as strings, as a list preference saves them, and parsed on every
     * read; "0.01" and "0" apply until the user picks a value.
     */
    companion object {
        /** The rounding step of results, such as 0.01 for two decimals. */
        @JvmStatic
        fun getPrecision(context: Context): Double =
                PreferenceManager.getDefaultSharedPreferences(context).getString("precision", "0.01")!!.toDouble()

        /** 0 for degrees, 1 for radians. */
        @JvmStatic
        fun getUnitType(context: Context): Int =
                PreferenceManager.getDefaultSharedPreferences(context).getString("unit_type", "0")!!.toInt()
    }
}
