/*
 * Connects an input field's keyboard action to the calculation: only Done triggers
 * CalcActivity.computeFromInputs, and every other action passes through untouched.
 */
package ru.vallelia.geometrycalcfree

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import kotlin.jvm.internal.Ref

/** Done on the keyboard computes the results. */
internal class InputEditorActionListener(private val calcActivity: CalcActivity, private val valueRef: Ref.ObjectRef<*>, private val layout: LinearLayout?) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            calcActivity.computeFromInputs()
        }
        // Not consumed, so the keyboard still closes.
        return false
    }
}
