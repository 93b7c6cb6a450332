/*
 * Forwards any view click to CalcActivity.showFormulaSelector, ignoring which view was tapped.
 */
package ru.vallelia.geometrycalcfree

import android.view.View

internal class ChangeFormulaClickListener(private val calcActivity: CalcActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        calcActivity.showFormulaSelector()
    }
}
