// Stand-in for the outside dialog library com.bubalex88.dialog, which can't be had here: the one
// call the app makes. What its dialog would offer is not known from the app, so it shows nothing.
package com.bubalex88.dialog

import android.app.Activity

object dlg {
    @JvmStatic
    fun Show(activity: Activity) {}
}
