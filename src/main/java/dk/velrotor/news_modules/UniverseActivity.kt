/*
 * Builds the reader's main screen once, in onCreate: it inflates the layout, takes the tab factory
 * from the core component, sets up the drawer, turns each configured tab JSON entry into a
 * TabbarItem and adds one bottom-bar menu item per built tab. Each item's id and order are the
 * tab's index in tabs, and selecting an item replaces the content container with a new fragment
 * from that tab, so tabs and the menu must stay in step. gotoNamedTab goes through the same path
 * by changing the bar's selected item. The drawer is wired only when a subclass gives a non-zero
 * drawerItemsLayout, and its toggle then also takes the home button's clicks.
 */
package dk.velrotor.news_modules

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.layout.NavDrawerItemLayout

/**
 * The reader's main screen: the tabs of the app config in a bottom bar, each made by the
 * TabBarItemFactory for its tab type (types nothing was registered for are left out), and a
 * drawer with the drawer items of drawerItemsLayout.
 */
open class UniverseActivity : BaseActivity() {
    /**
     * Assigned in onCreate from the core component; as a lateinit var, reading it before then
     * throws.
     */
    lateinit var tabbarItemFactory: TabBarItemFactory
    /**
     * Holds only the tabs the factory could build, in config order; a tab's index here is also its
     * bottom-bar item id, which showTab uses to find it again.
     */
    private val tabs = mutableListOf<TabbarItem>()
    private lateinit var bottomBar: BottomNavigationView
    private lateinit var drawer: DrawerLayout
    /**
     * Stays null when drawerItemsLayout is 0, and onOptionsItemSelected then passes every item
     * straight to the superclass.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    /** The layout holding the drawer's items; 0 for a screen without a drawer. */
    protected open val drawerItemsLayout: Int get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.universe_activity)
        tabbarItemFactory = CoreComponentWrapper.getCoreComponent(application).tabBarItemFactory()
        // The drawer must be found before setUpDrawer runs, since that method locks it or attaches
        // the toggle to it.
        drawer = findViewById(R.id.universe_drawer_layout)
        setUpDrawer()

        // An app switch (AppSwitchModule) opens another application's tabs; an unknown one shows these.
        val configured = (if (intent.getBooleanExtra("openExternalApplication", false))
            AppConfig.getConfig().navigation.getApplicationTabs(intent.getStringExtra("externalApplicationId")) else null)
            ?: AppConfig.getConfig().navigation.tabs
        // Entries the factory returns null for are skipped, so tabs can be shorter than the
        // config: with three entries and the second of an unknown type, tabs holds two and their
        // item ids are 0 and 1.
        for (i in 0 until configured.length()) {
            tabbarItemFactory.createTabBarItem(TabbarItemConfiguration.fromJson(configured.getJSONObject(i)))?.let { tabs.add(it) }
        }
        bottomBar = findViewById(R.id.universe_tabs)
        tabs.forEachIndexed { index, tab ->
            val icon = tab.configuration.tabbarIcon?.let { resources.getIdentifier(it, "drawable", packageName) } ?: 0
            bottomBar.menu.add(Menu.NONE, index, index, tab.configuration.tabbarTitle).setIcon(icon)
        }
        // With one tab or none there is nothing to switch between, so the bar is hidden.
        bottomBar.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE
        // Every selection builds a new fragment for the tab; returning true lets the bar show the
        // item as selected.
        bottomBar.setOnItemSelectedListener { showTab(it.itemId); true }
        // After a recreation the fragment manager restores the shown fragment on its own, so tab 0
        // is shown only on a first start; with no tabs the content area stays empty.
        if (savedInstanceState == null && tabs.isNotEmpty()) {
            showTab(0)
        }
    }

    /**
     * index must be a valid position in tabs; replace removes the previous tab's fragment, so at
     * most one tab fragment sits in the container.
     */
    private fun showTab(index: Int) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.universe_content, tabs[index].createFragment())
            .commit()
    }

    /** Selects the tab with this title; no such tab leaves the screen as it is. */
    fun gotoNamedTab(name: String) {
        // When titles repeat, the first matching tab is chosen.
        val index = tabs.indexOfFirst { it.configuration.tabbarTitle == name }
        if (index >= 0) {
            // Setting the selected id runs the item-selected listener, which shows the tab through
            // showTab.
            bottomBar.selectedItemId = index
        }
    }

    private fun setUpDrawer() {
        // Without a drawer layout the drawer is locked closed, so it can't be swiped open, and
        // neither a toggle nor the up button is set.
        if (drawerItemsLayout == 0) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return
        }
        val container = findViewById<ViewGroup>(R.id.universe_drawer)
        // With attachToRoot true, the inflated items go straight into the drawer container, where
        // drawerItems searches for them.
        layoutInflater.inflate(drawerItemsLayout, container, true)
        // Each item found closes the drawer first and then handles the click with this activity.
        drawerItems(container).forEach { item ->
            item.setOnClickListener {
                drawer.closeDrawers()
                item.handleNavDrawerClick(this)
            }
        }
        // The toggle listens to the drawer to follow later openings, and syncState matches its
        // indicator to the drawer's current state.
        drawerToggle = ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close).also {
            drawer.addDrawerListener(it)
            it.syncState()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Depth-first walk in child order: a NavDrawerItemLayout is taken whole and not searched
     * further, any other ViewGroup is searched child by child, and all other views give nothing.
     */
    private fun drawerItems(view: View): List<NavDrawerItemLayout> = when (view) {
        is NavDrawerItemLayout -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { drawerItems(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The toggle may take the home button to open or close the drawer; any item it does not take,
     * and every item when there is no drawer, goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        drawerToggle?.onOptionsItemSelected(item) == true || super.onOptionsItemSelected(item)
}
