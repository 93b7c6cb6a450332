/*
 * A stateless helper object. Raw resources are parsed into a class the caller gives, with a new
 * Gson for each call; the other members convert dp to pixels, measure the screen diagonal, start
 * view animations and join strings.
 */
package ru.vallelia.geometrycalcfree

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import com.google.gson.Gson
import java.io.InputStreamReader

/** Raw JSON resources read with Gson, and small view helpers. */
object JsonResources {

    /** The raw resource read as the given type, or null when it is missing or does not parse. */
    fun <T> loadJsonResource(context: Context, resourceId: Int, type: Class<T>): T? = try {
        // use closes the reader and its stream even when parsing throws, and the catch turns every
        // failure into null.
        InputStreamReader(context.resources.openRawResource(resourceId), Charsets.UTF_8).use { Gson().fromJson(it, type) }
    } catch (e: Exception) {
        null
    }

    object JsonResourceLoader {
        /**
         * Only forwards to loadJsonResource.
         */
        fun <T> load(context: Context, resourceId: Int, type: Class<T>): T? = loadJsonResource(context, resourceId, type)
    }

    fun startAnimation(context: Context, view: View, animationId: Int) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animationId))
    }

    /**
     * Scales by display density: 8 dp at density 2.0 gives 16.0 px.
     */
    fun dpToPx(context: Context, dp: Int): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

    /** The screen diagonal in inches. */
    fun getScreenSizeInches(activity: Activity): Double {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // Pixels over dots per inch give each side in inches: 1080 and 1920 px at 400 dpi give 2.7
        // and 4.8, a diagonal of about 5.5.
        return Math.hypot(metrics.widthPixels / metrics.xdpi.toDouble(), metrics.heightPixels / metrics.ydpi.toDouble())
    }

    fun join(parts: List<String>, separator: String): String = parts.joinToString(separator)
}
