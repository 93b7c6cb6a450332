/*
 * The focus-loss counterpart of InputEditorActionListener: both end in
 * CalcActivity.computeFromInputs, so results update whether the user presses Done or moves away.
 */
package ru.vallelia.geometrycalcfree

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import kotlin.jvm.internal.Ref

/** Leaving a field computes the results. */
internal class InputFocusChangeListener(private val editText: EditText, private val calcActivity: CalcActivity, private val valueRef: Ref.ObjectRef<*>, private val layout: LinearLayout?) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            calcActivity.computeFromInputs()
        }
    }
}
