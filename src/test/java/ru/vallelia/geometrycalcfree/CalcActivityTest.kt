package ru.vallelia.geometrycalcfree

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.vallelia.geometrycalcfree.views.ImageWithTextView

/** The calculator screen as the user drives it. */
@RunWith(RobolectricTestRunner::class)
class CalcActivityTest {

    private fun intent(shape: String) = Intent().putExtra(MainActivity.titleKey, "Triangle")
            .putExtra(MainActivity.jsonFormulaIdKey, R.raw::class.java.getField(shape).getInt(null))
            .putExtra(MainActivity.calcImageIdKey, R.drawable::class.java.getField(shape).getInt(null))

    private fun open(shape: String = "shape_triangle") =
            Robolectric.buildActivity(CalcActivity::class.java, intent(shape)).setup()

    private fun page(calc: CalcActivity) =
            shadowOf(calc.findViewById<WebView>(R.id.webBrowser)).lastLoadDataWithBaseURL.data

    private fun field(calc: CalcActivity, id: Int) = calc.findViewById<EditText>(id)

    private fun enter(calc: CalcActivity, vararg texts: String) {
        texts.forEachIndexed { i, text -> field(calc, i + 1).setText(text) }
        field(calc, 1).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun selector(calc: CalcActivity): RadioGroup {
        calc.findViewById<View>(R.id.changeFormulaButton).performClick()
        return dialog().findViewById(R.id.radioItems)!!
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun unlockNothing() {
        MainActivity.unlockedIds.clear()
    }

    @Test
    fun opensWithImageFormulasAndFields() {
        val calc = open().get()
        val image = (calc.findViewById<ImageView>(R.id.third_imageview).drawable as BitmapDrawable).bitmap
        assertEquals(90, image.height)
        assertEquals("Triangle", calc.getScreenTitle())
        assertTrue(page(calc).contains("<legend>Area</legend><div style=\"color: white; font-weight: bold;\">$\$S=a*h/2$$</div>"))
        assertEquals("a", field(calc, 1).tag)
        assertEquals("h", field(calc, 2).tag)
        assertNull(calc.findViewById(3))
    }

    @Test
    fun computesOnDoneUnlessAFieldIsBlankOrZero() {
        val calc = open().get()
        enter(calc, "3", "0")
        assertFalse(page(calc).contains("$\$S=6$$"))
        enter(calc, "3", "")
        assertFalse(page(calc).contains("$\$S=6$$"))
        enter(calc, "3", "4")
        assertTrue(page(calc).contains("$\$S=3*4/2$$") && page(calc).contains("$\$S=12/2$$") && page(calc).contains("$\$S=6$$"))
    }

    @Test
    fun typingShowsValuesOnTheShapeAndClearEmptiesTheFields() {
        val calc = open().get()
        val shape = calc.findViewById<ImageWithTextView>(R.id.geometryShape)
        val image = calc.findViewById<View>(R.id.third_imageview)
        field(calc, 2).setText("4.5")
        assertEquals("h", shape.value2.text)
        assertEquals(4.5, shape.value2.number, 0.0)
        assertEquals(View.INVISIBLE, image.visibility)
        enter(calc, "3", "4")

        shadowOf(calc).clickMenuItem(R.id.clear)
        assertEquals("", field(calc, 1).text.toString() + field(calc, 2).text)
        assertFalse(page(calc).contains("$\$S=6$$"))
        assertTrue(page(calc).contains("$\$S=a*h/2$$"))
        assertEquals(View.VISIBLE, image.visibility)
    }

    @Test
    fun settingsApplyOnReturn() {
        val calc = open().get()
        enter(calc, "3", "4.5")
        shadowOf(calc).clickMenuItem(R.id.settings)
        val toSettings = shadowOf(calc).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, toSettings).setup().get()
        (settings.findPreference("precision") as ListPreference).value = "0.1"
        (settings.findPreference("SHOW_SINGLE_RESULT") as CheckBoxPreference).isChecked = true
        shadowOf(calc).receiveResult(toSettings, Activity.RESULT_OK, null)
        assertTrue(page(calc).contains("$\$S=6.8$$"))
        assertFalse(page(calc).contains("$\$S=13.5/2$$") || page(calc).contains("$\$S=a*h/2$$"))
    }

    @Test
    fun selectorSwitchesCalculatorAndRotationKeepsIt() {
        val controller = open()
        val group = selector(controller.get())
        assertEquals(3, group.childCount)
        assertTrue((group.getChildAt(0) as RadioButton).isChecked)
        group.getChildAt(2).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val calc = controller.get()
        assertEquals("c", field(calc, 3).tag)
        assertTrue(page(calc).contains("$\$P=a+b+c$$"))
        field(calc, 1).setText("3")

        controller.recreate()
        val recreated = controller.get()
        assertEquals("c", field(recreated, 3).tag)
        assertEquals("3", field(recreated, 1).text.toString())
    }

    @Test
    fun lockedFormulaUnlocksByRewardedVideoOnly() {
        val calc = open().get()
        var locked = selector(calc).getChildAt(1) as RadioButton
        assertTrue(locked.text.contains("(Unlock this mFormula)"))
        locked.performClick()
        assertNull(calc.findViewById(3))
        assertEquals("Video reward", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(calc.calculators!![1].computeUniqId()), MainActivity.unlockedIds)

        locked = selector(calc).getChildAt(1) as RadioButton
        assertFalse(locked.text.contains("Unlock"))
        locked.performClick()
        assertEquals("γ", field(calc, 3).tag)
    }

    @Test
    fun unlockAllOffersTheProStorePage() {
        val calc = open().get()
        selector(calc)
        press(DialogInterface.BUTTON_POSITIVE)
        press(DialogInterface.BUTTON_POSITIVE)
        val store = shadowOf(calc).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=ru.vallelia.geometrycalc", store.dataString)
    }

    @Test
    fun wikiOpensTheShapeArticle() {
        val calc = open("shape_right_triangle").get()
        calc.findViewById<View>(R.id.wikiButton).performClick()
        val article = shadowOf(calc).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, article.action)
        assertEquals("https://en.wikipedia.org/wiki/Right_triangle", article.dataString)
    }

    @Test
    fun bannerShowsWhenLoadedAndInterstitialEveryThirdOpening() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        var opened = 0
        MainActivity.interstitialAd!!.adListener = object : AdListener() {
            override fun onAdOpened() {
                opened++
            }

            override fun onAdClosed() {
                MainActivity.interstitialAd!!.loadAd(AdRequest.Builder().build())
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        MainActivity.counter = 0
        val calc = open().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, calc.findViewById<AdView>(R.id.adView).visibility)
        assertEquals(1, opened)
        repeat(3) { open() }
        assertEquals(2, opened)
    }
}
