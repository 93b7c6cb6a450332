/*
 * A dialog button handler that hands a market: search URI to whichever app handles ACTION_VIEW for
 * it, while the dialog closes as buttons normally do.
 */
package ru.vallelia.geometrycalcfree

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/** Opens the store's search for the Unit Converter the install dialog offers. */
internal class InstallClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Unit%20Converter")))
    }
}
