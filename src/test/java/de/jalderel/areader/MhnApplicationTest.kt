/*
 * Starts MhnApplication under Robolectric and checks two start-up defaults before any activity has
 * run. The default night mode must be MODE_NIGHT_NO, and the auth manager of the core component
 * must hold a C1AuthProvider.
 */
package de.jalderel.areader

import androidx.appcompat.app.AppCompatDelegate
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.ui.c1.C1AuthProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MhnApplication::class)
class MhnApplicationTest {
    @Test
    fun startsInLightModeWithTheC1LogIn() {
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val manager = CoreComponentWrapper.getCoreComponent(RuntimeEnvironment.getApplication()).authManager()
        assertTrue(manager.getAuthProvider() is C1AuthProvider)
    }
}
