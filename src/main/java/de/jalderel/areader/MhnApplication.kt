/*
 * Application subclass that forces light mode for the whole app after the base onCreate and
 * installs a new C1AuthProvider when registerAuthProvider runs.
 */
package de.jalderel.areader

import androidx.appcompat.app.AppCompatDelegate
import com.velrotor.reader.Application
import com.velrotor.reader.ui.c1.C1AuthProvider

class MhnApplication : Application() {
    override fun onCreate() {
        super.onCreate();
    	// Force Application set InLightMode
    	AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    override fun registerAuthProvider() {
        authenticateManager.setAuthProvider(C1AuthProvider());
    }
}
