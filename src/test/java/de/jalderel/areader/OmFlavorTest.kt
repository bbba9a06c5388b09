/*
 * Checks that the application picks its auth provider by the flavor_name string. By default it
 * registers PianoAuthProvider. When flavor_name reads as ApplicationMHN.OM_FLAVOR, a new
 * registerAuthProvider call swaps in OmainOAuthProvider, whose login fragment is an
 * OmainWebFragment.
 */
package de.jalderel.areader

import com.velrotor.oauth.OmainOAuthProvider
import com.velrotor.oauth.OmainWebFragment
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.di.CoreComponentWrapper
import de.jalderel.areader.piano.PianoAuthProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OmFlavorTest {
    @Test
    fun theOAuthFlavorRegistersTheOAuthProvider() {
        val app = RuntimeEnvironment.getApplication() as ApplicationMHN
        val manager = CoreComponentWrapper.getCoreComponent(app).authManager()
        assertTrue(manager.getAuthProvider() is PianoAuthProvider)

        // Only flavor_name is answered differently, and every other string id falls through to the
        // normal resources. ContextHolder.instance must be replaced before registerAuthProvider
        // reads the flavor.
        ContextHolder.instance = object : ContextHolder(app) {
            private val resources = object : AppResources(app) {
                override fun getString(id: Int): String =
                    if (id == R.string.flavor_name) ApplicationMHN.OM_FLAVOR else super.getString(id)
            }

            override fun getAppResources() = resources
        }
        app.registerAuthProvider()
        assertTrue(manager.getAuthProvider() is OmainOAuthProvider)
        assertTrue(manager.getAuthProvider().getLoginFragment() is OmainWebFragment)
    }
}
