package jalvabex

import androidx.fragment.app.Fragment
import com.velrotor.reader.base.modules.TabbarItem
import javax.inject.Inject

/**
 * The "abo_menu" tab type: the subscription and service menu.
 */
class AboMenuTabbarItem @Inject constructor() : TabbarItem() {
    /**
     * Makes a new fragment on each call; the menu takes nothing from the tab's configuration.
     */
    override fun createFragment(): Fragment = AboMenuFragment.newInstance()
}
