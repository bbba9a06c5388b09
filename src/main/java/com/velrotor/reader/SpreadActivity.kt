/*
 * Loads a stored catalog named by the intent extras and shows its spreads in a pager, one fragment
 * per spread, starting at the spread that holds the requested page. The adapter picks the fragment
 * type for each spread. Each spread the pager selects sends a tracking event, and the activity
 * tells its spread fragments which one is in view, matching them by the spread's hash code.
 */
package com.velrotor.reader

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.fragment.AbstractSpreadFragment
import com.velrotor.reader.base.fragment.SpreadPagesFragment
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.fragments.SpreadWeekliFragment
import java.util.UUID

/**
 * The spread view: a stored catalog's spreads to turn through, opened at a page. Page spreads show
 * the stored page images, Weekli spreads the Weekli widget. Each spread turned to is tracked.
 */
class SpreadActivity : BaseActivity() {
    /**
     * Set in onCreate before the adapter exists. The catalog must already be in the database,
     * because a missing row makes the cast below fail.
     */
    private lateinit var catalog: Catalog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spread_activity)
        val item = intent.getSerializableExtra(EXTRA_ITEM) as ProvisionalItem
        title = item.title
        catalog = DatabaseHelper.getDatabaseHelper()
            .getCatalog(intent.getStringExtra(EXTRA_CUSTOMER)!!, intent.getIntExtra(EXTRA_CATALOG, 0)) as Catalog

        val pager = findViewById<ViewPager2>(R.id.spread_pager)
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = catalog.spreads.size

            override fun createFragment(position: Int): Fragment {
                val spread = catalog.spreads[position]
                return if (spread.isWeekli) {
                    SpreadWeekliFragment.newInstance(spread)
                } else {
                    // A catalog read from the database always has a folder, so pageFile is
                    // non-null here. For example, pages [2, 3] give the paths of page_2.png and
                    // page_3.png in that folder.
                    SpreadPagesFragment.newInstance(spread, spread.pages.map { catalog.pageFile(it)!!.path })
                }
            }
        }
        // Registered before the jump below so the callback is already in place when the pager
        // moves to the page's spread.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = onSpreadSelected(position)
        })
        // Jumps without animation. With spreads [[1], [2, 3]], page 3 opens at index 1, and a page
        // no spread lists opens at index 0.
        pager.setCurrentItem(catalog.spreadOfPage(intent.getIntExtra(EXTRA_PAGE, 0)), false)
    }

    private fun onSpreadSelected(position: Int) {
        val spread = catalog.spreads[position]
        // Each selection gets a fresh random id. A spread with an empty page list is reported as
        // page 0.
        SnowPlowTrackingUtilities.trackPublication(
            null, catalog, SCREEN_NAME, Screen.isInLandscape(), UUID.randomUUID(),
            spread.pages.firstOrNull() ?: 0, spread.category,
        )
        // FragmentStateAdapter adds its fragments to this activity's fragment manager, so this
        // reaches the pager's live spread fragments. Each fragment whose id equals the selected
        // spread's hash code hears true; all others hear false.
        for (fragment in supportFragmentManager.fragments.filterIsInstance<AbstractSpreadFragment>()) {
            fragment.onVisibilityChanged(fragment.getItemId() == spread.hashCode())
        }
    }

    companion object {
        const val SCREEN_NAME = "SpreadPublicationView"
        const val REQUEST_CODE = 1003
        private const val EXTRA_ITEM = "com.velrotor.reader.spread.item"
        private const val EXTRA_CUSTOMER = "com.velrotor.reader.spread.customer"
        private const val EXTRA_CATALOG = "com.velrotor.reader.spread.catalog"
        private const val EXTRA_PAGE = "com.velrotor.reader.spread.page"

        /**
         * Shows the stored catalog of the item (catalog, when given, names it) from the spread
         * holding the page.
         */
        @JvmStatic
        fun startSpreadOnPage(activity: BaseActivity, catalog: Catalog?, item: ProvisionalItem, page: Int, requestCode: Int) {
            // A given catalog overrides the item's customer and catalog number. The result returns
            // to the calling activity under requestCode.
            val intent = Intent(activity, SpreadActivity::class.java)
                .putExtra(EXTRA_ITEM, item)
                .putExtra(EXTRA_CUSTOMER, catalog?.customer ?: item.customer)
                .putExtra(EXTRA_CATALOG, catalog?.catalog ?: item.catalog)
                .putExtra(EXTRA_PAGE, page)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
