/*
 * Builds the shared services for one Application: Moshi, a Retrofit backend client, and from these
 * the log-in manager, kiosk repository, catalog opener, and the factories that map config type
 * names to modules and tabs. Every service except Moshi is created lazily on first use and then
 * reused.
 */
package com.velrotor.reader.base.di

import android.app.Application
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateApi
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.modules.managers.OpenCatalogHelper
import com.velrotor.reader.base.modules.types.ModulesTabbarItem
import com.velrotor.reader.base.network.repository.KioskRepository
import dk.velrotor.app_switch.AppSwitchModule
import dk.velrotor.dfp.DFPModule_Factory
import dk.velrotor.news_modules.LiveFeedTabBarItem
import dk.velrotor.news_modules.tabbar.KioskTabBarItem
import javax.inject.Provider
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The reader's object graph: creates the shared services once per Application and hands them
 * out; the generated-injector stand-ins (Hilt_*) fill their fields from it.
 */
class CoreComponent(val application: Application) {
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Reads the base url from string resources the first time a backend service is needed. The
     * authentication API and kiosk repository share this one client.
     */
    private val backend: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(application.getString(R.string.backend_base_url))
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }
    private val authenticateApi by lazy { backend.create(AuthenticateApi::class.java) }
    /**
     * Creating the manager pulls in the authentication API and, through it, the Retrofit client.
     */
    private val authManager by lazy { AuthenticateManager(application, authenticateApi) }
    private val kioskRepository by lazy { KioskRepository(backend.create(KioskRepository.KioskApi::class.java)) }
    private val openCatalogHelper by lazy { OpenCatalogHelper(application, authManager, moshi) }
    @Suppress("UNCHECKED_CAST")
    private val vlModuleFactory by lazy {
        // Maps config module type strings to providers. The casts fit each provider to the
        // factory's generic type without any runtime check.
        VLModuleFactory(moshi).apply {
            insertModule(
                DFP_MODULE_TYPE,
                DFPModule_Factory.create({ application }, { kioskRepository }) as Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>
            )
            insertModule(APP_SWITCH_MODULE_TYPE, Provider { AppSwitchModule() } as Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>)
        }
    }
    private val tabBarItemFactory by lazy {
        // Tab items are keyed by the config's tab type, and each lambda makes an item only when it
        // is called.
        TabBarItemFactory(appResources()).apply {
            insertTabBarItem("modules") { ModulesTabbarItem() }
            insertTabBarItem("live_feed") { LiveFeedTabBarItem() }
            insertTabBarItem("kiosk") { KioskTabBarItem() }
        }
    }

    fun authenticateApi(): AuthenticateApi = authenticateApi

    fun authManager(): AuthenticateManager = authManager

    fun openCatalogHelper(): OpenCatalogHelper = openCatalogHelper

    /**
     * Read from ContextHolder, not built here, so ContextHolder.init must run before this or
     * before the tab factory is first used.
     */
    fun appResources(): AppResources = ContextHolder.getInstance().appResources

    fun kioskRepository(): KioskRepository = kioskRepository

    fun vlModuleFactory(): VLModuleFactory = vlModuleFactory

    fun tabBarItemFactory(): TabBarItemFactory = tabBarItemFactory

    companion object {
        /** The module type of ad modules (DFPModule) in the app config. */
        const val DFP_MODULE_TYPE = "VLModuleDFP"
        /** The module type of app switch modules (AppSwitchModule) in the app config. */
        const val APP_SWITCH_MODULE_TYPE = "VLModuleAppSwitch"
    }
}

object CoreComponentWrapper {
    private var component: CoreComponent? = null

    @JvmStatic
    fun getCoreComponent(application: Application): CoreComponent =
        component?.takeIf { it.application === application } ?: CoreComponent(application).also { component = it }
}
