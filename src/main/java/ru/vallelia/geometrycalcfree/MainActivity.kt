/*
 * Home screen that shows the shape categories in a two-column grid. A tap opens either a
 * calculator or a sub-category screen. onCreate builds the grid, sets first-run preference flags
 * and loads the wiki JSON into shared companion state. It also requests an interstitial when ads
 * are allowed and raises the persisted launch count. onClick picks the target activity from the
 * tapped view's ids and passes extras under the companion keys. When a screen started from here
 * returns, onActivityResult may show an install dialog, at most once per instance, on launches
 * whose count is a multiple of three.
 */
package ru.vallelia.geometrycalcfree

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bubalex88.dialog.dlg
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import ru.vallelia.geometrycalcfree.adapter.ShapeCategoryAdapter
import ru.vallelia.geometrycalcfree.model.ShapeCategory
import ru.vallelia.geometrycalcfree.views.ImageWithTextView

class MainActivity : BaseActivity(), View.OnClickListener {

    private val TAG = "MainActivity"

    var recyclerView: RecyclerView? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Feeds the install dialog's pager; showInstallDialog returns without a dialog while this is
     * null.
     */
    private var arpaData: ArpaPlusAdData? = null

    /**
     * Not persisted, so it limits the install dialog to one showing per activity instance only.
     */
    private var adShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.geometry)

        recyclerView = findViewById(R.id.recyclerView)

        // Two spans per row, so the categories are laid out two abreast.
        layoutManager = GridLayoutManager(this, 2)

        val categoryList = buildCategories()

        this.adapter = ShapeCategoryAdapter(categoryList)
        (this.adapter as? ShapeCategoryAdapter)?.setClickListener(this)
        recyclerView?.adapter = this.adapter

        recyclerView?.layoutManager = this.layoutManager

        // On first run, mark the install dialog as already shown
        if (SharedPrefsHelper.getBoolean(applicationContext, SharedPrefsHelper.PrefKeys.firstRun, true)) {
            // The firstRun read defaults to true when the key is missing, so this block runs once
            // per install; after that both flags keep these values.
            SharedPrefsHelper.setBoolean(applicationContext, SharedPrefsHelper.PrefKeys.firstRun, false)
            SharedPrefsHelper.setBoolean(applicationContext, SharedPrefsHelper.PrefKeys.installDialogShown, true)
        }

        setupHeader(null, false)

        // The cast is unchecked, so a JSON file of another shape is not caught here but only where
        // the nested entries are later read as strings.
        wikiData = JsonResources.JsonResourceLoader.load(this, R.raw.wiki, Map::class.java) as Map<String, Map<String, String>>

        loadInterstitialAd()

        // The getter and setter below go to SharedPrefsHelper, so the count keeps growing across
        // app launches.
        launchCount = launchCount + 1

        trackScreen("Geometry Free", "Main Screen")

        dlg.Show(this)

    }

    /**
     * Twenty-two entries in display order, from triangle to octahedron. Adding a shape means
     * adding its string, drawable and layout resources and one line here.
     */
    private fun buildCategories(): List<ShapeCategory> {
        val categoryList = ArrayList<ShapeCategory>()

        categoryList.add(ShapeCategory(R.string.geometry_shape_triangle, R.drawable.geometry_category_triangle, R.layout.geometry_category_triangle))
        categoryList.add(ShapeCategory(R.string.geometry_shape_square, R.drawable.geometry_category_square, R.layout.geometry_category_square))
        categoryList.add(ShapeCategory(R.string.geometry_shape_rectangle, R.drawable.geometry_category_rectangle, R.layout.geometry_category_rectangle))
        categoryList.add(ShapeCategory(R.string.geometry_shape_parallelogram, R.drawable.geometry_category_parallelogram, R.layout.geometry_category_parallelogram))
        categoryList.add(ShapeCategory(R.string.geometry_shape_trapezium, R.drawable.geometry_category_trapezium, R.layout.geometry_category_trapezium))
        categoryList.add(ShapeCategory(R.string.geometry_shape_quadrilateral, R.drawable.geometry_category_quadrilateral, R.layout.geometry_category_quadrilateral))
        categoryList.add(ShapeCategory(R.string.geometry_shape_rhombus, R.drawable.geometry_category_rhombus, R.layout.geometry_category_rhombus))
        categoryList.add(ShapeCategory(R.string.geometry_shape_polygon, R.drawable.geometry_category_polygon, R.layout.geometry_category_polygon))
        categoryList.add(ShapeCategory(R.string.geometry_shape_circle, R.drawable.geometry_category_circle, R.layout.geometry_category_circle))
        categoryList.add(ShapeCategory(R.string.geometry_shape_annulus, R.drawable.geometry_category_annulus, R.layout.geometry_category_annulus))
        categoryList.add(ShapeCategory(R.string.geometry_shape_ellipse, R.drawable.geometry_category_ellipse, R.layout.geometry_category_ellipse))
        categoryList.add(ShapeCategory(R.string.geometry_shape_torus, R.drawable.geometry_category_torus, R.layout.geometry_category_torus))

        categoryList.add(ShapeCategory(R.string.geometry_shape_sphere, R.drawable.geometry_category_sphere, R.layout.geometry_category_sphere))
        categoryList.add(ShapeCategory(R.string.geometry_shape_cube, R.drawable.geometry_category_cube, R.layout.geometry_category_cube))
        categoryList.add(ShapeCategory(R.string.geometry_shape_parallelepiped, R.drawable.geometry_category_parallelepiped, R.layout.geometry_category_parallelepiped))
        categoryList.add(ShapeCategory(R.string.geometry_shape_cylinder, R.drawable.geometry_category_cylinder, R.layout.geometry_category_cylinder))
        categoryList.add(ShapeCategory(R.string.geometry_shape_cone, R.drawable.geometry_category_cone, R.layout.geometry_category_cone))
        categoryList.add(ShapeCategory(R.string.geometry_shape_frustum_cone, R.drawable.geometry_category_frustum_cone, R.layout.geometry_category_frustum_cone))
        categoryList.add(ShapeCategory(R.string.geometry_shape_prism, R.drawable.geometry_category_prism, R.layout.geometry_category_prism))
        categoryList.add(ShapeCategory(R.string.geometry_shape_pyramid, R.drawable.geometry_category_pyramid, R.layout.geometry_category_pyramid))
        categoryList.add(ShapeCategory(R.string.geometry_shape_frustum_pyramid, R.drawable.geometry_category_frustum_pyramid, R.layout.geometry_category_frustum_pyramid))
        categoryList.add(ShapeCategory(R.string.geometry_shape_octahedron, R.drawable.geometry_category_octahedron, R.layout.geometry_category_octahedron))

        return categoryList
    }

    /**
     * The ad object and its unit id are replaced on every call. A request is made and the listener
     * attached only when shouldShowAds() is true; otherwise the shared interstitial stays
     * unloaded.
     */
    private fun loadInterstitialAd() {
        interstitialAd = InterstitialAd(this)
        interstitialAd?.adUnitId = this.resources.getString(R.string.interstitial_ad_unit_id)
        if (shouldShowAds()) {
            // Marks one device id for test ads; requests from other devices are normal.
            val adRequest = AdRequest.Builder()
                    .addTestDevice("6672FF9F0C16AFE1D2165A1990A53C7C")
                    .build()

            interstitialAd?.loadAd(adRequest)

            interstitialAd?.adListener = AdListener()
        }
    }

    /**
     * Builds an alert with a fixed English message and install/no buttons, swaps in a custom
     * layout whose pager is fed by arpaData, and shows it.
     */
    private fun showInstallDialog() {
        if (arpaData == null || arpaData!!.imageUrls == null) {
            return
        }

        val adBuilder = AlertDialog.Builder(this, R.style.ActionBarPopupThemeOverlay)
        adBuilder.setPositiveButton("INSTALL FROM GOOGLE PLAY", InstallClickListener(this))
        adBuilder.setNegativeButton("NO", DismissClickListener)

        adBuilder.setMessage("Like? Try our new Unit Converter!\nAvailable in: English, Russian, French, Portuguese, Spanish,\n Dutch, Turkish, Chinese, Korean, German...")

        val infoDialog = adBuilder.create()

        val contentView = layoutInflater.inflate(R.layout.ad_custom_dialog, null)
        infoDialog.setView(contentView)

        // This must come before show(): the dialog installs its content when first shown, and
        // requesting a window feature after that throws.
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val pager = contentView.findViewById<ViewPager>(R.id.pager)
        // If the inflated layout has no R.id.pager, the dialog still shows, only without the image
        // pager.
        pager?.adapter = AdPagerAdapter(this, arpaData)

        infoDialog.show()
    }

    /**
     * Both request codes used by onClick lead here when the started screen returns. For example, a
     * launchCount of 3, 6 or 9 makes the dialog eligible, while 4 does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (launchCount % 3 == 0) {
            if (!adShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                showInstallDialog()
                // Set even when showInstallDialog returned early, so this instance never retries.
                adShown = true
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // Throws ClassCastException for any view that is not an ImageWithTextView.
        v as ImageWithTextView
        val animShow = AnimationUtils.loadAnimation(this, R.anim.image_click)
        v.startAnimation(animShow)

        val intent: Intent
        var requestCode = 0

        // The calculator opens only when both ids are nonzero. For example, jsonFormulaId 5 with
        // calcImageId 0 opens ShapeActivity instead.
        if (v.calcImageId != 0 && v.jsonFormulaId != 0) {
            intent = Intent(this, CalcActivity::class.java)
            intent.putExtra(jsonFormulaIdKey, v.jsonFormulaId)
            intent.putExtra(calcImageIdKey, v.calcImageId)
            // The calculator gets this screen's title, while ShapeActivity below gets the tapped
            // item's header text.
            intent.putExtra(titleKey, this.getScreenTitle())
        } else {
            intent = Intent(this, ShapeActivity::class.java)
            intent.putExtra(layoutIdKey, v.openLayoutId)
            intent.putExtra(titleKey, v.getHeaderString())
            // Both branches start for a result, so onActivityResult runs after either screen
            // returns.
            requestCode = 2 // open shape activity
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * Nothing is cached: each read goes to preferences and yields 0 when the key is unset.
     */
    var launchCount: Int
        get() = SharedPrefsHelper.getInt(this, SharedPrefsHelper.PrefKeys.launchCount, 0)
        set(value) {
            SharedPrefsHelper.setInt(this, SharedPrefsHelper.PrefKeys.launchCount, value)
        }

    /**
     * Calculator openings, unlocked formula ids, the interstitial and the wiki data, all shared.
     * Intent extra keys read by ShapeActivity and ShapeClickListener. Their setters are private,
     * so only this class can change them.
     */
    companion object {
        var counter = 0

        var unlockedIds: MutableList<String> = ArrayList()
            private set

        /**
         * Replaced each time loadInterstitialAd runs, and other screens see the same shared
         * instance.
         */
        var interstitialAd: InterstitialAd? = null
            private set

        var wikiData: Map<String, Map<String, String>>? = null
            private set

        /**
         * Both the sender here and the readers in ShapeActivity and ShapeClickListener go through
         * these properties, so a key renamed here changes both sides together.
         */
        var layoutIdKey = "layoutId"
            private set
        var titleKey = "title"
            private set
        var jsonFormulaIdKey = "jsonFormulaId"
            private set
        var calcImageIdKey = "calcImageId"
            private set
    }
}
