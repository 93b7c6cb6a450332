/*
 * A Robolectric run of the start screen that asserts nothing. It drives MainActivity through its
 * whole lifecycle, renders the window with native graphics and prints the title. For each category
 * cell it then starts the ShapeActivity the tap asked for and prints the headers in its shapes
 * table.
 */
package ru.vallelia.geometrycalcfree

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TableLayout
import android.widget.TableRow
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import ru.vallelia.geometrycalcfree.views.ImageWithTextView

/**
 * The start: launches MainActivity as Android does, prints what the screen shows and the shapes a
 * tap on each category opens, and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the main-thread work still queued, so views added after setup are in place before
        // drawing.
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${main.getScreenTitle()} ==")
        val screen = main.window.decorView
        // createBitmap needs a non-zero width and height, so the window must have been laid out by
        // now.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The target directory must already exist, relative to where the test runs.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/start.png")
        // Lay the grid out tall enough to hold every cell, then tap each one.
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Unspecified measure specs, then an 8000 px tall layout, so the RecyclerView binds every
        // cell that fits rather than only the visible ones.
        grid.measure(0, 0)
        grid.layout(0, 0, 320, 8000)
        for (i in 0 until grid.childCount) {
            val cell = grid.getChildAt(i) as ImageWithTextView
            cell.performClick()
            // nextStartedActivity takes the intent from the queue, so each cell's click is read
            // exactly once.
            val shapes = Robolectric.buildActivity(ShapeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val table = shapes.findViewById<TableLayout>(R.id.geometrySubcategory)
            val names = (0 until table.childCount).flatMap { r ->
                val row = table.getChildAt(r) as TableRow
                (0 until row.childCount).map { (row.getChildAt(it) as ImageWithTextView).headerString }
            }
            // Each line is the category header followed by the header of every shape it opened.
            println("${cell.headerString}: ${names.joinToString(", ")}")
        }
    }
}
