/*
 * Shows one category's sub-shapes using the layout id passed in the intent. Each ImageWithTextView
 * found in its table rows opens the calculator when tapped.
 */
package ru.vallelia.geometrycalcfree

import android.os.Bundle
import android.widget.TableLayout
import android.widget.TableRow

import java.security.InvalidParameterException

import ru.vallelia.geometrycalcfree.views.ImageWithTextView

class ShapeActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields 0, which fails here with an explicit exception rather than inside
        // setContentView.
        val layoutId = this.intent.getIntExtra(MainActivity.layoutIdKey, 0)
        if (layoutId == 0) {
            throw InvalidParameterException("Invalid layout ID received")
        }

        setContentView(layoutId)

        setupHeader(this.intent.getStringExtra(MainActivity.titleKey), true)

        // The layout must contain this id, and only its direct TableRow children are scanned.
        // Image views nested deeper or placed outside a row get no listener.
        val subCategory = findViewById<TableLayout>(R.id.geometrySubcategory)

        for (i in 0 until subCategory.childCount) {
            val ch = subCategory.getChildAt(i)
            if (ch is TableRow) {
                for (j in 0 until ch.childCount) {
                    val v = ch.getChildAt(j)
                    if (v !is ImageWithTextView) {
                        continue
                    }

                    // Each view gets its own listener instance holding this activity.
                    v.setOnClickListener(ShapeClickListener(this))
                }
            }
        }
    }
}
