/*
 * A dialog button handler for the reward offer: the video plays only once the ad has loaded,
 * otherwise the press just closes the dialog.
 */
package ru.vallelia.geometrycalcfree

import android.content.DialogInterface

/** Shows the rewarded video; its reward unlocks the pending formula. */
internal class WatchVideoClickListener(private val calcActivity: CalcActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (calcActivity.rewardedAd?.isLoaded == true) {
            calcActivity.rewardedAd?.show()
        }
    }
}
