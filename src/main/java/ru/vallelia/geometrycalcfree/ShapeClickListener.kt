/*
 * Opens CalcActivity for a tapped sub-shape, passing its formula and image ids and the current
 * screen title under MainActivity's extra keys.
 */
package ru.vallelia.geometrycalcfree

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils

import ru.vallelia.geometrycalcfree.views.ImageWithTextView

internal class ShapeClickListener(private val activity: ShapeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Throws for any view that is not an ImageWithTextView.
        v as ImageWithTextView

        val animShow = AnimationUtils.loadAnimation(activity, R.anim.image_click)
        v.startAnimation(animShow)

        val intent = Intent(activity, CalcActivity::class.java)
        intent.putExtra(MainActivity.jsonFormulaIdKey, v.jsonFormulaId)
        intent.putExtra(MainActivity.calcImageIdKey, v.calcImageId)
        intent.putExtra(MainActivity.titleKey, activity.getScreenTitle())

        // Plain startActivity, so no result comes back to ShapeActivity.
        activity.startActivity(intent)
    }

}
