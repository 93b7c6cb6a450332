/*
 * Backs a ViewPager with plain TextView pages made on demand, one for each entry of the ad data's
 * image list, so the pager shows file names rather than pictures.
 */
package ru.vallelia.geometrycalcfree

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/** One page per image of the install dialog's ad data, showing the image's file name. */
internal class AdPagerAdapter(private val context: Context, private val adData: ArpaPlusAdData?) : PagerAdapter() {
    /**
     * Null ad data or a null image list gives zero pages.
     */
    override fun getCount(): Int = adData?.imageUrls?.size ?: 0

    /**
     * The TextView from instantiateItem is itself the page key, so identity is the test.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = TextView(context)
        page.text = adData!!.imageUrls[position].imageFileName
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
