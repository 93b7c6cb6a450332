/*
 * Forwards a dialog button press to CalcActivity.showProDialog, whatever button or dialog it came
 * from.
 */
package ru.vallelia.geometrycalcfree

import android.content.DialogInterface

internal class UnlockAllClickListener(private val calcActivity: CalcActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        calcActivity.showProDialog()
    }
}
