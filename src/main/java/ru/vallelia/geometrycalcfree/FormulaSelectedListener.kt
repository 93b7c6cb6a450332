/*
 * Reacts when the checked radio button in the selector dialog changes. The button's position among
 * the group's children picks the calculator at the same position, and applying it reloads the
 * shape image, the formulas and the input fields in that order before closing the dialog.
 */
package ru.vallelia.geometrycalcfree

import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog

/**
 * Switches the calculator to the one picked in the selector. Checking the current one changes
 * nothing, and a locked Pro formula is not taken: its own click offers the rewarded video.
 */
internal class FormulaSelectedListener(private val calcActivity: CalcActivity, private val radioGroup: RadioGroup, private val dialog: AlertDialog) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Needs the buttons to be the group's children in calculator order; an id not found gives
        // -1, and getOrNull then returns null.
        val index = radioGroup.indexOfChild(radioGroup.findViewById(checkedId))
        val calculator = calcActivity.calculators?.getOrNull(index) ?: return
        if (calculator === calcActivity.currentCalculator) {
            return
        }
        if (calcActivity.adsEnabled() && calculator.mIsPro && !MainActivity.unlockedIds.contains(calculator.computeUniqId())) {
            return
        }
        calcActivity.currentCalculator = calculator
        calcActivity.loadShapeImage()
        calcActivity.showFormulas()
        calcActivity.buildInputFields()
        dialog.dismiss()
    }
}
