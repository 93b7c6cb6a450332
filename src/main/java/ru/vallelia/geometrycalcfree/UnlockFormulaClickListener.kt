/*
 * Attached to a locked formula's radio button. The click records the formula's id on CalcActivity
 * as pending before the reward dialog opens, so the reward knows what to unlock.
 */
package ru.vallelia.geometrycalcfree

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

/** Puts the check back on the current formula and offers the video that unlocks this one. */
internal class UnlockFormulaClickListener(private val uniqId: String, private val calcActivity: CalcActivity, private val textSize: Float, private val radioGroup: RadioGroup?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Rechecking the current button makes FormulaSelectedListener return early.
        val current = calcActivity.calculators?.indexOfFirst { it === calcActivity.currentCalculator } ?: -1
        (radioGroup?.getChildAt(current) as? RadioButton)?.isChecked = true
        calcActivity.pendingUnlockId = uniqId
        calcActivity.showVideoRewardDialog()
    }
}
