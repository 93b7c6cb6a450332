/*
 * Keeps a calculator's drawn shape in step with one numeric input field as the user types. Each
 * text change is parsed to a number and sent to the value slot of the activity's shape view that
 * matches the field's view id, together with the field's tag as its label. Then it decides whether
 * the placeholder shape image stays visible.
 */
package ru.vallelia.geometrycalcfree

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import kotlin.jvm.internal.Ref

internal class CalcTextWatcher(private val editText: EditText, private val calcActivity: CalcActivity, private val valueRef: Ref.ObjectRef<*>, private val layout: LinearLayout?) : TextWatcher {

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Empty or non-numeric text such as "" or "1.2." becomes 0.0, so clearing a field resets
        // its slot instead of keeping the old number.
        val value = s.toString().toDoubleOrNull() ?: 0.0

        // The tag must be a String; a null or non-String tag makes this cast throw.
        val name = editText.tag as String
        val shapeView = calcActivity.getShapeView()

        // Ids 1 to 4 pick value1 to value4; any other id updates nothing but still reaches the
        // visibility check below.
        when (editText.id) {
            1 -> {
                shapeView?.value1?.setNumber(value)
                shapeView?.value1?.setText(name)
            }
            2 -> {
                shapeView?.value2?.setNumber(value)
                shapeView?.value2?.setText(name)
            }
            3 -> {
                shapeView?.value3?.setNumber(value)
                shapeView?.value3?.setText(name)
            }
            4 -> {
                shapeView?.value4?.setNumber(value)
                shapeView?.value4?.setText(name)
            }
        }

        if (calcActivity.getShapeImage() != null) {
            // Typing "5" in any field hides the image; it shows again only when this field is
            // empty and allInputsEmpty() also reports true.
            calcActivity.getShapeImage()!!.visibility = if (!s.isEmpty() || !calcActivity.allInputsEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }
}
