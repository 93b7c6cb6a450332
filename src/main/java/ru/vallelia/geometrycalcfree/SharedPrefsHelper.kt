/*
 * Every read and write looks up the default shared preferences afresh. Keys come from the PrefKeys
 * enum, except in the getBoolean that takes a plain string.
 */
package ru.vallelia.geometrycalcfree

import android.content.Context
import android.preference.PreferenceManager

/** Reads and writes the default shared preferences, the file SettingsActivity edits too. */
object SharedPrefsHelper {

    /**
     * Each constant's name is its stored key, so renaming one loses what was saved under it;
     * SHOW_SINGLE_RESULT is also the key of the settings checkbox.
     */
    enum class PrefKeys {
        firstRun, installDialogShown, launchCount, SHOW_SINGLE_RESULT;

        val key: String
            get() = name
    }

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A missing key reads as false.
     */
    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun getBoolean(context: Context, key: PrefKeys, defaultValue: Boolean): Boolean =
            prefs(context).getBoolean(key.key, defaultValue)

    fun setBoolean(context: Context, key: PrefKeys, value: Boolean) {
        // apply writes to disk in the background, but readers see the new value at once.
        prefs(context).edit().putBoolean(key.key, value).apply()
    }

    fun getInt(context: Context, key: PrefKeys, defaultValue: Int): Int = prefs(context).getInt(key.key, defaultValue)

    fun setInt(context: Context, key: PrefKeys, value: Int) {
        prefs(context).edit().putInt(key.key, value).apply()
    }
}
