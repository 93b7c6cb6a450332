/*
 * A dialog button handler that sends the user to a store listing through an ACTION_VIEW intent
 * built from this app's package name.
 */
package ru.vallelia.geometrycalcfree

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/** Opens the store page of the Pro edition, whose package is this one without "free". */
internal class NoAdsDialogListener(private val calcActivity: CalcActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // ru.vallelia.geometrycalcfree becomes ru.vallelia.geometrycalc; a name not ending in free
        // is kept as it is.
        val uri = Uri.parse("market://details?id=" + calcActivity.packageName.removeSuffix("free"))
        calcActivity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
