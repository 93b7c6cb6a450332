/*
 * Shows one shape's calculators, loaded from a JSON resource, as numeric input fields plus an HTML
 * view in a WebView that holds either the formulas or their computed results. onCreate loads the
 * calculators and restores the selected index and typed text from the saved bundle. It then sets
 * up the image, header, ads, WebView and inputs in that order, and savedTexts must be filled
 * before buildInputFields reads it. computeFromInputs turns the fields into numbers and hands them
 * to showResults, which asks every formula of the current calculator to solve them. Rewarded video
 * callbacks add pendingUnlockId to MainActivity.unlockedIds, the same set showFormulaSelector
 * checks when it greys out pro calculators.
 */
package ru.vallelia.geometrycalcfree

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import kotlin.jvm.internal.Ref
import ru.vallelia.geometrycalcfree.views.ImageWithTextView
import ru.vallelia.geometrycalcfree.views.shapes.ValueFields

class CalcActivity : BaseActivity(), RewardedVideoAdListener {
    private var wikiButton: ImageButton? = null
    private var changeFormulaButton: ImageButton? = null
    /**
     * currentCalculator is matched against this array by identity (===) in onSaveInstanceState and
     * showFormulaSelector, so it must be one of these exact elements for its index to be found.
     */
    var calculators: Array<ShapeCalculator>? = null
    var currentCalculator: ShapeCalculator? = null
    private val TAG = "CalcActivity"
    private val KEY_INDEX = "current_calculation_index"
    private val KEY_TEXT_VALUES = "text_array"

    private val inputEditTexts = ArrayList<EditText>()
    private var webView: WebView? = null
    private var shapeImage: ImageView? = null
    var rewardedAd: RewardedVideoAd? = null
    /**
     * Added to MainActivity.unlockedIds when a reward arrives; while it is null, a reward changes
     * nothing.
     */
    var pendingUnlockId: String? = null
    private var shapeView: ImageWithTextView? = null
    private val HTML_FOOTER = "</div></body></html>"
    /**
     * Field texts from the previous instance, by input position; buildInputFields applies them by
     * index and ignores positions the array does not cover.
     */
    private var savedTexts: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calc)

        // interstitial and rewarded video ad
        MobileAds.initialize(this)

        // The listener is registered before the first load so that every rewarded-video callback,
        // including a load failure, reaches this activity.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this)
        rewardedAd?.setRewardedVideoAdListener(this)
        loadRewardedAd()

        shapeView = findViewById<ImageWithTextView>(R.id.geometryShape)
        shapeImage = findViewById<ImageView>(R.id.third_imageview)
        changeFormulaButton = findViewById<ImageButton>(R.id.changeFormulaButton)
        changeFormulaButton?.setImageResource(R.drawable.input_settings_icon)
        changeFormulaButton?.setBackgroundColor(Color.TRANSPARENT)
        changeFormulaButton?.setOnClickListener(ChangeFormulaClickListener(this))
        wikiButton = findViewById<ImageButton>(R.id.wikiButton)
        wikiButton?.setOnClickListener(WikiClickListener(this))
        // A missing extra falls back to resource key 0.
        val key = intent.getIntExtra(MainActivity.jsonFormulaIdKey, 0)
        val title = intent.getStringExtra(MainActivity.titleKey)
        calculators = JsonResources.loadJsonResource(this, key, Array<ShapeCalculator>::class.java)

        // Restore state if available
        var selectedIndex = 0
        val loadedCalculators = calculators
        // If loading yields null or an empty array, currentCalculator stays null; showFormulas and
        // computeFromInputs then return early and buildInputFields creates no fields.
        if (loadedCalculators != null && loadedCalculators.isNotEmpty()) {
            // Restore index & entered text if available
            if (savedInstanceState != null) {
                selectedIndex = savedInstanceState.getInt(KEY_INDEX, 0)

                // Load previous text from savedInstanceState. It will be re-assigned later
                // in buildInputFields().
                if (savedInstanceState.containsKey(KEY_TEXT_VALUES)) {
                    savedTexts = savedInstanceState.getStringArray(KEY_TEXT_VALUES)
                }
            }

            // A saved index past the end leaves currentCalculator null, e.g. index 5 with only 3
            // calculators.
            if (selectedIndex < loadedCalculators.size) {
                currentCalculator = loadedCalculators[selectedIndex]
            }
        }
        // loadShapeImage needs currentCalculator, setupWebView already renders the formulas before
        // any input exists, and buildInputFields runs last so it can reapply savedTexts.
        loadShapeImage()
        setupHeader(title, true)
        setupAds()
        setupWebView()
        buildInputFields()

        // NOTE: Optionally ad can be shown after each 3rd activity opening
        if (!adShown && adsEnabled()) {
            // Shows the interstitial when the shared counter is 0, 3, 6 and so on; e.g. counter 4
            // is skipped and then becomes 5. The counter only advances while no ad has been shown
            // on this screen and ads are enabled.
            if (MainActivity.counter % 3 == 0 || MainActivity.counter == 0) {
                if (MainActivity.interstitialAd != null && MainActivity.interstitialAd!!.isLoaded) {
                    MainActivity.interstitialAd?.show()
                    adShown = true
                } else if (MainActivity.interstitialAd != null && MainActivity.interstitialAd!!.isLoaded) {
                    MainActivity.interstitialAd?.show()
                    adShown = true
                }
            }
            MainActivity.counter++
        }
    }

    /**
     * Called from onDestroy; the isRecycled check keeps an already released bitmap from being
     * recycled a second time.
     */
    private fun recycleShapeBitmap() {
        val drawable = shapeImage?.drawable ?: return

        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (!bitmap.isRecycled) {
                drawable.bitmap.recycle()
            }
        }
    }

    override fun onRewardedVideoAdLoaded() {}
    override fun onRewardedVideoAdOpened() {}
    override fun onRewardedVideoStarted() {}
    /**
     * Starts loading the next video as soon as one closes, so another is ready for the next unlock
     * request.
     */
    override fun onRewardedVideoAdClosed() {
        loadRewardedAd()
    }

    override fun onRewardedVideoAdLeftApplication() {}
    override fun onRewardedVideoCompleted() {}
    private var adShown = false
    /**
     * Only records the id; nothing here clears pendingUnlockId or rebuilds an open formula
     * selector.
     */
    override fun onRewarded(rewardItem: RewardItem) {
        if (pendingUnlockId != null) {
            MainActivity.unlockedIds.add(pendingUnlockId!!)
        }
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {}


    /**
     * Recomputing on resume picks up unit or precision changes made in the settings screen.
     */
    override fun onResume() {
        super.onResume()
        computeFromInputs()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        computeFromInputs()
    }

    /**
     * Reads the first inputCount fields in order. Any blank or non-numeric text returns early and
     * leaves the WebView as it was, e.g. "3" and "abc". If there are fewer fields than inputCount,
     * the index exception is caught and the method also returns.
     */
    fun computeFromInputs() {
        val values = ArrayList<Double?>()
        val calculator = currentCalculator ?: return
        try {
            for (i in 0 until calculator.inputCount) {
                val editText = inputEditTexts[i]
                val value = editText.text.toString().toDoubleOrNull()
                if (value == null) {
                    return
                }
                values.add(value)
            }
        } catch (e: Exception) {
            return
        }
        var canCalculate = true
        // An exact zero in any input suppresses results, e.g. "0" or "0.0", so the formulas never
        // receive a zero length or angle from here.
        for (i in 0 until calculator.inputCount) {
            if (values[i] == 0.0) {
                canCalculate = false
                break
            }
        }
        if (canCalculate) {
            // Unit type and precision are read from the settings on every call rather than cached.
            val unitType = SettingsActivity.getUnitType(this)

            val precision = SettingsActivity.getPrecision(this)

            showResults(values.toTypedArray(), unitType, precision)
        }
    }

    /**
     * Builds one fieldset per formula. A formula whose solve throws is skipped, so one failure
     * does not blank the others. With the single-result preference on, only the last line of each
     * solution is kept, e.g. [a, b, c] becomes [c].
     */
    private fun showResults(input: Array<Double?>, unitType: Int, precision: Double) {
        val calculator = currentCalculator ?: return
        val formulas = calculator.mGeometryFormula ?: return
        var html = buildHtmlHeader()
        val context = applicationContext
        val showSingleResult: Boolean =
                SharedPrefsHelper.getBoolean(context, SharedPrefsHelper.PrefKeys.SHOW_SINGLE_RESULT.key)

        for (formula in formulas) {
            try {
                var lines: List<String> = formula.solve(input, precision, unitType)
                if (showSingleResult && lines.isNotEmpty()) {
                    val resultLines = ArrayList<String>()
                    resultLines.add(lines[lines.size - 1])
                    lines = resultLines
                }
                html += buildFormulaHtml(formula, lines, showSingleResult)
            } catch (e: Exception) {
            }
        }
        html += HTML_FOOTER
        // The asset base URL lets the relative mathscribe/ script and stylesheet paths in the
        // header resolve to files bundled in the app.
        webView?.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
                "UTF-8", null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.calc, menu)
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            // Empties and shakes each field, then brings back the formula-only view; each
            // setText("") also fires any CalcTextWatcher attached to that field.
            R.id.clear -> {
                for (textBox in inputEditTexts) {
                    textBox.setText("")
                    JsonResources.startAnimation(this, textBox, R.anim.shake)
                }
                showFormulas()
                true
            }
            R.id.settings -> {
                val settingsIntent = Intent(this, SettingsActivity::class.java)
                // onActivityResult ignores the request and result codes and only recomputes, so
                // this code is never checked.
                startActivityForResult(settingsIntent, 61453)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Saves the position of currentCalculator, found by identity, or 0 when it is null or not
     * found. It also saves every field's text in order, which onCreate reads back into savedTexts.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            super.onSaveInstanceState(outState)

            Log.i(TAG, "onSaveInstanceState")
            var index = 0
            val calculators = calculators
            if (calculators != null) {
                for (i in calculators.indices) {
                    if (calculators[i] === currentCalculator) {
                        index = i
                        break
                    }
                }
            }
            putInt(KEY_INDEX, index)

            // Save entered numbers in input fields
            val textValues = Array(inputEditTexts.size) { "" }
            for (i in inputEditTexts.indices) {
                textValues[i] = inputEditTexts[i].text?.toString() ?: ""
            }
            putStringArray(KEY_TEXT_VALUES, textValues)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        recycleShapeBitmap()
    }
    private fun setupAds() {
        val adView = findViewById<AdView>(R.id.adView)
        // When ads are disabled the banner is set to GONE, so it takes no space in the layout.
        if (adsEnabled()) {
            val adRequestBuilder = AdRequest.Builder()
            adRequestBuilder.addTestDevice("66F058894AE899407DF5F3C97DA67AF2") // test device
            val adRequest = adRequestBuilder.build()
            adView?.loadAd(adRequest)
            adView?.setAdListener(AdViewListener(adView))
        } else {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Rebuilds from scratch by clearing both the field list and the layout, so a call after
     * another calculator is picked does not duplicate fields. Each input becomes a label plus an
     * EditText in its own inputRow, and these are packed into shared rows of up to four. For
     * example, 6 inputs give one row of 4 and one row of 2.
     */
    fun buildInputFields() {
        inputEditTexts.clear()
        val inputLayout = findViewById<LinearLayout>(R.id.layout_input)
        inputLayout?.removeAllViews()
        // Current row of input fields, shared with the input listeners
        val row = Ref.ObjectRef<LinearLayout>()
        row.element = LinearLayout(this)
        row.element.gravity = Gravity.CENTER_VERTICAL
        row.element.setPadding(0, 0, 0, JsonResources.dpToPx(this, 5).toInt())
        // inputEditTexts was just cleared, so allInputsEmpty() is true at this point and the image
        // is made visible.
        shapeImage?.visibility = if (allInputsEmpty()) View.VISIBLE else View.INVISIBLE
        val calculator = currentCalculator
        if (calculator != null) {
            val variableNames = calculator.mVariableNames
            shapeView?.setShapeType(calculator.mShapeType)
            for (i in 0 until calculator.inputCount) {
                val inputRow = LinearLayout(this)
                inputRow.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                inputRow.orientation = LinearLayout.HORIZONTAL
                inputRow.gravity = Gravity.CENTER_VERTICAL
                val label = TextView(this)
                // Underscores are dropped from the shown label while the tag keeps the raw name.
                // The three angle names get a degree sign, e.g. "α_" is shown as "α°:".
                var parameterName = variableNames[i].replace("_", "")
                if (parameterName == "α" || parameterName == "β" || parameterName == "γ") {
                    parameterName += "°"
                }
                label.text = "$parameterName:"
                label.setPadding(10, 0, 10, 0)
                val editText = EditText(this)
                editText.setBackgroundResource(R.drawable.roundrect)
                editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                editText.gravity = 4
                // Ids start at 1, e.g. the third field gets id 3.
                editText.id = i + 1
                editText.tag = variableNames[i]
                editText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE
                editText.setOnEditorActionListener(InputEditorActionListener(this, row, inputLayout))
                // The live text watcher is attached only when auto-compute is on and the shape is
                // not ValueFields.excludedShapeType; the editor-action and focus listeners are set
                // in every case.
                if (isAutoComputeEnabled() && calculator.mShapeType != ValueFields.excludedShapeType) {
                    editText.addTextChangedListener(CalcTextWatcher(editText, this, row, inputLayout))
                }
                editText.onFocusChangeListener = InputFocusChangeListener(editText, this, row, inputLayout)
                JsonResources.startAnimation(this, label, android.R.anim.slide_in_left)
                JsonResources.startAnimation(this, editText, android.R.anim.slide_in_left)
                inputEditTexts.add(editText)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                inputRow.addView(label)
                inputRow.addView(editText, params)
                val texts = savedTexts
                // Saved text is applied after the listeners are attached, so restoring it fires
                // the text watcher just as typing would.
                if (texts != null && i >= 0 && i < texts.size) {
                    editText.setText(texts[i])
                }
                row.element.addView(inputRow)
                // Start a new row after the fourth input field
                if (i == 3) {
                    inputLayout?.addView(row.element)
                    row.element = LinearLayout(this)
                    row.element.setPadding(0, 0, 0, JsonResources.dpToPx(this, 5).toInt())
                }
            }
        }
        // The last row is added only if it has fields; with exactly 4 inputs it was already added
        // inside the loop and the fresh row stays empty.
        if (row.element.childCount > 0 && inputLayout != null) {
            inputLayout.addView(row.element)
        }
    }

    private fun setupWebView() {
        webView = findViewById<WebView>(R.id.webBrowser)
        val webSettings1 = webView?.settings
        // JavaScript is needed because the header loads jQuery and jqMath scripts that lay out the
        // formula markup.
        webSettings1?.javaScriptEnabled = true
        webView?.setBackgroundColor(Color.TRANSPARENT)
        webView?.isVerticalScrollBarEnabled = false
        webView?.clearCache(true)
        showFormulas()
    }

    fun getShapeView(): ImageWithTextView? = shapeView

    fun getShapeImage(): ImageView? = shapeImage

    /**
     * An empty field list counts as all empty.
     */
    fun allInputsEmpty(): Boolean {
        for (textView in inputEditTexts) {
            if (textView.length() > 0) {
                return false
            }
        }
        return true
    }

    private fun loadRewardedAd() {
        rewardedAd?.loadAd(this.getString(R.string.rewarded_video_unit_id),
                AdRequest.Builder().build())
    }

    /**
     * Resets the four value slots of the shape view to fresh ValueInput objects after a new image
     * is shown.
     */
    private fun clearValues() {
        shapeView?.setValue1(ValueFields.ValueInput())
        shapeView?.setValue2(ValueFields.ValueInput())
        shapeView?.setValue3(ValueFields.ValueInput())
        shapeView?.setValue4(ValueFields.ValueInput())
    }

    fun showProDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.ActionBarPopupThemeOverlay))
        builder.setCancelable(true)
        builder.setTitle("Upgrade to Pro")
        builder.setMessage("Geometry Pro version has all formulas unlocked and all ads removed")
        builder.setPositiveButton(this.getString(R.string.no_ads_action), NoAdsDialogListener(this))
        builder.setNegativeButton(this.getString(R.string.no), null)
        builder.show()
    }

    /**
     * Adds one radio button per calculator in array order, so the child index matches the
     * calculator index used below to check the current one. Labels list the variable names, then
     * each formula short name as "<b>name</b>=?". A calculator is shown as locked only when its id
     * is not unlocked, ads are enabled and it is marked pro.
     */
    fun showFormulaSelector() {
        val inflater = this.layoutInflater
        val convertView = inflater.inflate(R.layout.select_formula_custom_dialog, null)
        val alertDialogBuilder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.ActionBarPopupThemeOverlay))
        alertDialogBuilder.setNegativeButton("Cancel", CancelClickListener)
        alertDialogBuilder.setPositiveButton("Unlock All", UnlockAllClickListener(this))
        alertDialogBuilder.setTitle("Select parameter(s) to compute:")
        val mAlertDialog = alertDialogBuilder.create()
        val rg = convertView.findViewById<RadioGroup>(R.id.radioItems)
        rg?.setOnCheckedChangeListener(FormulaSelectedListener(this, rg, mAlertDialog))
        // Text size is 5 dp, or 20 dp on screens of 6.5 inches or more, converted with dpToPx
        // before use.
        var textSize = 5
        val screenSizeInches = JsonResources.getScreenSizeInches(this)
        if (screenSizeInches >= 6.5)
            textSize = 20
        val finalTextSize = JsonResources.dpToPx(this,
                textSize)
        rg?.setPadding(25, 15, 0, 0)

        val calculators = calculators
        if (calculators != null) {
            for (calculator in calculators) {
                val formulas = ArrayList<String>()
                for (i in calculator.mGeometryFormula!!.indices) {
                    formulas.add("<b>" + calculator.mGeometryFormula!![i].formulaShortName + "</b>=?")
                }

                val rdbtn = RadioButton(this)
                rdbtn.textSize = finalTextSize
                val shapeParameters = ArrayList<String>()
                for (parameter in calculator.mVariableNames) {
                    var parameterName = parameter
                    if (parameterName == "α" || parameterName == "β" || parameterName == "γ") {
                        parameterName += '°'
                    }
                    shapeParameters.add(parameterName)
                }
                var label = ("&emsp;<font color='yellow'><b>"
                        + JsonResources.join(shapeParameters, ", ")
                        + "</b></font> | " + JsonResources.join(formulas, " "))

                // if formula is locked, show it to user as gray text and write "unlock this formula" if possible
                val uniqId = calculator.computeUniqId()
                if (!MainActivity.unlockedIds.contains(uniqId)) {
                    if (adsEnabled() && calculator.mIsPro) {
                        label = ("&emsp;<font color='#BDB76B'><b>"
                                + JsonResources.join(shapeParameters, ", ")
                                + "</b></font> | <font color='gray'>" + JsonResources.join(formulas, " ")
                                + "</font> <b>(Unlock this mFormula)</b>")
                        rdbtn.setOnClickListener(UnlockFormulaClickListener(uniqId, this, finalTextSize, rg))
                    }
                }
                rdbtn.text = HtmlCompat.fromHtml(label, 0)
                rg?.addView(rdbtn)
            }
            for (index in calculators.indices) {
                // Relies on the radio group holding only the buttons added above, in the same
                // order.
                val view = rg?.getChildAt(index) ?: continue

                (view as? RadioButton)?.isChecked = calculators[index] === currentCalculator
            }
        }
        mAlertDialog.setView(convertView)
        mAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mAlertDialog.show()
    }

    /**
     * The drawable is looked up by its name string, and id 0 means no such resource, so nothing
     * changes. Only a BitmapDrawable is cropped: the top 75% of its height is kept, e.g. 400 px
     * tall becomes 300 px.
     */
    fun loadShapeImage() {
        currentCalculator?.mDrawableIdString ?: return
        val id = resources.getIdentifier(currentCalculator!!.mDrawableIdString, "drawable",
                this.packageName)
        if (id != 0) {
            val originalDrawable = ResourcesCompat.getDrawable(resources, id, null)
            if (originalDrawable is BitmapDrawable) {
                val original = originalDrawable.bitmap
                // Create a matrix for the scaling and add the scaling data
                val matrix = Matrix()
                // A scale of 1 keeps the original size; the matrix is only passed through to
                // createBitmap.
                matrix.postScale(1f, 1f)
                try {
                    val width = original.width
                    val height = original.height
                    // cut off the bottom part of the image (Arrow and text)
                    val croppedBitmap = Bitmap.createBitmap(original, 0, 0, width,
                            (height * 0.75).toInt(), matrix, true)
                    shapeImage?.setImageBitmap(croppedBitmap)
                    clearValues()
                    // createBitmap throws IllegalArgumentException for a zero height, e.g. a
                    // 1-pixel-tall image gives (1 * 0.75).toInt() = 0; that case falls through to
                    // the log.
                    return
                } catch (e: IllegalArgumentException) {
                }
                Log.e(TAG, "unable to create cropped bitmap image")
            }
        }
    }

    fun showVideoRewardDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.ActionBarPopupThemeOverlay))
        builder.setCancelable(true)
        builder.setTitle("Video reward")
        builder.setMessage("Please, watch the sponsored video to unlock this mFormula")
        builder.setPositiveButton("Watch video", WatchVideoClickListener(this))
        builder.setNegativeButton(this.getString(R.string.no), null)
        builder.show()
    }

    /**
     * Renders every formula with no result lines, as shown before any input is complete.
     */
    fun showFormulas() {
        val calculator = currentCalculator ?: return
        val formulaDescriptors = calculator.mGeometryFormula ?: return

        var html: String = buildHtmlHeader()
        for (index in formulaDescriptors.indices) {
            html += buildFormulaHtml(formulaDescriptors[index], null, false)
        }
        html += HTML_FOOTER
        webView?.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
                "UTF-8", null)
    }

    /**
     * Large screens get a device-width viewport and the boxfit script, which shrinks each .wrap
     * block to fit with a 12 px minimum font. Small screens instead fix .formulaline at 12pt. The
     * body and div opened here are closed by HTML_FOOTER.
     */
    private fun buildHtmlHeader(): String {
        val largeScreen = isLargeScreen
        var html = "<!DOCTYPE html><html lang='en' xmlns:m='http://www.w3.org/1998/Math/MathML'>"

        html += "<head><meta charset='utf-8'>"
        if (largeScreen) {
            html += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=0\" />"
        } else {
            html += "<meta name=\"viewport\" content=\"initial-scale=1; user-scalable=0\" />"
        }

        html += "<link rel='stylesheet' href='mathscribe/jqmath-0.4.3.css'><link rel='stylesheet' " +
                "href='mathscribe/user.css'><script src='mathscribe/jquery-1.4.3.min.js'></script>" +
                "<script src='mathscribe/jqmath-etc-0.4.3.min.js' charset='utf-8'></script>"
        if (largeScreen) {
            html += "<script src='mathscribe/jquery.boxfit.js'></script>"
            html += "<script>$(document).ready(function () {$('.wrap').boxfit({minimum_font_size: 12});});</script>"
        } else {
            html += "<style>.formulaline {font-size: 12pt}</style>"
        }

        html += "</head><body><div>"
        return html
    }

    // Build and return the HTML
    private fun buildFormulaHtml(formula: GeometryFormula, lines: List<String>?, showSingleResult: Boolean): String {
        // The last result line is bold pale yellow and marks the answer, while earlier lines are
        // LightCyan; e.g. 3 lines give two cyan and one yellow.
        val largeScreen = isLargeScreen
        var linesHtml = ""
        if (lines != null && lines.isNotEmpty()) {
            for (i in lines.indices) {
                linesHtml += if (i == lines.size - 1) {
                    "<div style=\"color: #fcf3b4; font-weight: bold;\" class=\"formulaline\">" + lines[i] + "</div>\n"
                } else {
                    "<div style=\"color: LightCyan; font-weight: normal \" class=\"formulaline\">" + lines[i] + "</div>\n"
                }
            }
        }

        // getDescription returns a string resource id, resolved here into the legend text.
        val description = this.getString(formula.getDescription(this))
        var html = ""

        html += "<div class=\"wrap\">"
        if (!largeScreen)
            html += "<table width = 100%><tr><td>"

        html += "<fieldset>"
        html += "<legend>$description</legend>"
        // In single-result mode the formula text and the separating rule are left out, so only the
        // legend and the final line remain.
        if (!showSingleResult)
            html += "<div style=\"color: white; font-weight: bold;\">" + formula.formulaString + "</div>"
        if (!linesHtml.isEmpty() && !showSingleResult) {
            html += "<hr style=\"opacity: 0.15\" color=\"white\"/>"
        }
        if (!linesHtml.isEmpty()) {
            html += "<div style=\"color: LightCyan; font-weight: normal \">$linesHtml</div>"
        }
        html += "</fieldset>"

        // On small screens the block is wrapped in a full-width table, closed here to match the
        // opening above.
        if (!largeScreen)
            html += "</td></tr></table>"

        html += "</div>"
        return html
    }
}
