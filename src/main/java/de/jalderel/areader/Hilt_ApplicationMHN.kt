// Stands where Hilt's generated base of ApplicationMHN would be (this build runs no annotation
// processing): after the reader's Application.onCreate it fills ApplicationMHN's @Inject fields
// from the SDK's object graph (CoreComponent).
package de.jalderel.areader

import com.velrotor.reader.Application
import com.velrotor.reader.base.di.CoreComponentWrapper
import de.jalderel.areader.webview.CSWebviewModule
import jalvabex.AboMenuTabbarItem
import javax.inject.Provider

abstract class Hilt_ApplicationMHN : Application() {
    override fun onCreate() {
        // The fields are filled only after the reader's onCreate has run.
        super.onCreate()
        val core = CoreComponentWrapper.getCoreComponent(this)
        // Only an ApplicationMHN may extend this; any other subclass fails this cast.
        val app = this as ApplicationMHN
        app.vlModuleFactory = core.vlModuleFactory()
        app.tabBarItemFactory = core.tabBarItemFactory()
        // Each get() builds a new CSWebviewModule wired from the core graph.
        app.csWebviewModule = Provider {
            CSWebviewModule().apply {
                tabbarItemFactory = core.tabBarItemFactory()
                authenticateManager = core.authManager()
            }
        }
        // Each get() gives a new instance.
        app.aboMenuTabbarItem = Provider { AboMenuTabbarItem() }
    }
}
