package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.login.StandardLoginFragment

/**
 * The app-level view of the object graph, for screens that fill their fields from it.
 */
class GenericComponent(private val core: CoreComponent) {
    /**
     * Reads from the core graph on each call, so this wrapper keeps no objects of its own.
     */
    fun authenticateManager(): AuthenticateManager = core.authManager()

    fun inject(fragment: StandardLoginFragment) {
        // The field is filled by hand from the core graph.
        fragment.authenticateManager = core.authManager()
    }
}

object GenericComponentWrapper {
    /**
     * Each call wraps the application's core component in a new GenericComponent.
     */
    @JvmStatic
    fun getGenericComponent(application: Application) = GenericComponent(CoreComponentWrapper.getCoreComponent(application))
}
