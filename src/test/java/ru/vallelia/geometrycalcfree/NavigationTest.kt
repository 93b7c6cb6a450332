/*
 * Robolectric tests walk the app from MainActivity's category grid to ShapeActivity's table of
 * shapes, and on to the intent that opens CalcActivity with a formula resource, an image and a
 * title as extras. Activities are built with buildActivity(...).setup(), and each click is checked
 * through the intent the shadow records as next started, which is then used to build the next
 * screen by hand. Separately, every raw shape_ resource is loaded and each of its formulas solved,
 * and the install dialog's image file name is checked.
 */
package ru.vallelia.geometrycalcfree

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TableLayout
import android.widget.TableRow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.vallelia.geometrycalcfree.views.ImageWithTextView

/** The start, a category and a shape; and the formula data of every shape. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startShowsTheCategoryGrid() {
        val main = start()
        // Runs tasks posted to the main looper, such as the ad stubs' load answers, so that
        // isLoaded at the end of this test can be true.
        shadowOf(Looper.getMainLooper()).idle()
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(22, grid.adapter!!.itemCount)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        // Child 0 is the first category cell laid out by setup(); the cast fails if the grid holds
        // other views.
        val first = grid.getChildAt(0) as ImageWithTextView
        assertEquals("Triangle", first.headerString)
        assertNotNull(first.drawable)
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        // A first start must clear firstRun and mark the install dialog as shown.
        assertFalse(prefs.getBoolean("firstRun", true))
        assertTrue(prefs.getBoolean("installDialogShown", false))
        assertEquals(1, main.launchCount)
        assertEquals("https://en.wikipedia.org/wiki/Triangle", MainActivity.wikiData!!["shape_triangle"]!!["url"])
        assertTrue(MainActivity.interstitialAd!!.isLoaded)
    }

    @Test
    fun categoryOpensItsShapesAndShapeOpensItsCalculator() {
        val main = start()
        main.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        // nextStartedActivity only returns the recorded intent; nothing is started, so the next
        // line builds ShapeActivity from it to carry its extras.
        val toShapes = shadowOf(main).nextStartedActivity
        assertEquals(ShapeActivity::class.java.name, toShapes.component!!.className)
        val shapes = Robolectric.buildActivity(ShapeActivity::class.java, toShapes).setup().get()
        assertEquals("Triangle", shapes.getScreenTitle())
        val rows = shapes.findViewById<TableLayout>(R.id.geometrySubcategory)
        ((rows.getChildAt(0) as TableRow).getChildAt(1)).performClick()
        // Clicking the second cell of the first row must ask for the right triangle's formula and
        // image.
        val toCalc = shadowOf(shapes).nextStartedActivity
        assertEquals(CalcActivity::class.java.name, toCalc.component!!.className)
        assertEquals(R.raw.shape_right_triangle, toCalc.getIntExtra(MainActivity.jsonFormulaIdKey, 0))
        assertEquals(R.drawable.shape_right_triangle, toCalc.getIntExtra(MainActivity.calcImageIdKey, 0))
        assertEquals("Triangle", toCalc.getStringExtra(MainActivity.titleKey))

        // The home button must finish ShapeActivity.
        shadowOf(shapes).clickMenuItem(android.R.id.home)
        assertTrue(shapes.isFinishing)
    }

    @Test
    fun cellWithFormulaAndImageOpensTheCalculatorDirectly() {
        val main = start()
        val shapes = Robolectric.buildActivity(ShapeActivity::class.java,
                Intent().putExtra(MainActivity.layoutIdKey, R.layout.geometry_category_circle)).setup().get()
        val cell = (shapes.findViewById<TableLayout>(R.id.geometrySubcategory).getChildAt(0) as TableRow).getChildAt(0)
        // The cell's click goes to MainActivity's onClick, so the intent is read from main's
        // shadow rather than from shapes.
        main.onClick(cell)
        val toCalc = shadowOf(main).nextStartedActivity
        assertEquals(CalcActivity::class.java.name, toCalc.component!!.className)
        assertEquals(R.raw.shape_circle, toCalc.getIntExtra(MainActivity.jsonFormulaIdKey, 0))
    }

    @Test
    fun everyShapeFormulaSolves() {
        val context = RuntimeEnvironment.getApplication()
        // Finds the formula resources by reflection on R.raw; adding or removing a shape_ file
        // changes the 25 expected.
        val shapes = R.raw::class.java.fields.filter { it.name.startsWith("shape_") }
        assertEquals(25, shapes.size)
        for (field in shapes) {
            val calculators = JsonResources.loadJsonResource(context, field.getInt(null), Array<ShapeCalculator>::class.java)!!
            for (calculator in calculators) {
                // Inputs count down from 5.0, so three inputs are 5.0, 4.0, 3.0 and a sixth would
                // be 0.0.
                val inputs = Array<Double?>(calculator.inputCount) { 5.0 - it }
                for (formula in calculator.mGeometryFormula) {
                    assertTrue(formula.getDescription(context) != 0)
                    // Unit 0 takes angles in degrees, as the formula test's sin(30)=0.5 shows.
                    val steps = formula.solve(inputs, 0.01, 0)
                    // The last step must be a bare name and a number of digits and dots, so a
                    // negative, NaN or infinite result fails and the message shows the steps.
                    assertTrue("${field.name}: $steps", steps.last().matches(Regex("\\$\\$\\S+=[0-9.]+\\$\\$")))
                }
            }
        }
    }

    @Test
    fun installDialogPageNamesTheBareImageFile() {
        // ImageItem is an inner class, so it needs an ArpaPlusAdData instance.
        val item = ArpaPlusAdData().ImageItem()
        item.Url = "https://ads.example.com/img/banners/converter.png?v=2#top"
        // Only the last path segment is kept, with the query and fragment dropped.
        assertEquals("converter.png", item.imageFileName)
    }
}
