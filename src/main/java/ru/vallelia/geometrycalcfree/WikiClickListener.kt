/*
 * Finds the shape's article in MainActivity.wikiData, keyed by the image resource's entry name,
 * and opens its url entry with ACTION_VIEW.
 */
package ru.vallelia.geometrycalcfree

import android.content.Intent
import android.net.Uri
import android.view.View

/** Opens the article of the shape whose image the calculator was opened with (res/raw/wiki). */
internal class WikiClickListener(private val calcActivity: CalcActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val imageId = calcActivity.intent.getIntExtra(MainActivity.calcImageIdKey, 0)
        // 0 is the default when the extra is absent, so there is nothing to look up.
        if (imageId == 0) {
            return
        }
        // Missing wiki data or an unknown entry name ends the click quietly.
        val article = MainActivity.wikiData?.get(calcActivity.resources.getResourceEntryName(imageId)) ?: return
        calcActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(article["url"])))
    }
}
