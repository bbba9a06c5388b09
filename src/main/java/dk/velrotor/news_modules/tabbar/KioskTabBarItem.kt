package dk.velrotor.news_modules.tabbar

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment

/**
 * The "kiosk" tab type: the kiosk of the tab's entry in the grid fragment class named by the
 * setting kiosk_grid_fragment_class (made by its static newInstance(Bundle)).
 */
class KioskTabBarItem : TabbarItem() {
    override fun createFragment(): Fragment {
        val tabs = AppConfig.getConfig().navigation.tabs
        // first throws NoSuchElementException when no tab has type "kiosk". The === test holds
        // only when configuration.json is the very object in the config's tab list, not an equal
        // copy.
        val firstKiosk = (0 until tabs.length()).map { tabs.getJSONObject(it) }.first { it.optString("type") == "kiosk" }
        val args = Bundle().apply {
            putString(KioskGridFragment.KIOSK_ID, configuration.tabbarId)
            putBoolean(KioskGridFragment.FIRST_KIOSK_TAB, firstKiosk === configuration.json)
        }
        val context = Application.getAppContext()
        // A class that can't be found, or one without a static newInstance(Bundle), throws here.
        val gridClass = context.classLoader.loadClass(context.getString(R.string.kiosk_grid_fragment_class))
        return gridClass.getMethod("newInstance", Bundle::class.java).invoke(null, args) as Fragment
    }
}
