package de.jalderel.areader.ui

import de.jalderel.areader.R
import dk.velrotor.news_modules.UniverseActivity

/**
 * The app's main screen (main_activity_class): the reader's main screen with the app's drawer.
 */
class MhnKioskActivity : UniverseActivity() {
    /**
     * The drawer's items come from this layout.
     */
    override val drawerItemsLayout: Int get() = R.layout.main_screen_drawer
}
