/*
 * Builds configured modules from app-config JSON entries, choosing a provider by the entry's
 * "type" field. The configuration class is the second type argument the module class gives
 * VLModule, and Moshi reads the whole entry into that class. Inserting a provider for a type
 * already present replaces the earlier one.
 */
package com.velrotor.reader.base.modules.factory

import com.squareup.moshi.Moshi
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.VLModule
import java.lang.reflect.ParameterizedType
import javax.inject.Provider
import org.json.JSONObject

/**
 * Makes the module of each module type that was inserted, configured from its app-config entry
 * read into the module's configuration class.
 */
class VLModuleFactory(private val moshi: Moshi) {
    private val providers = mutableMapOf<String, Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>>()

    fun insertModule(type: String, provider: Provider<VLModule<ModuleViewHolder, ModuleItemConfiguration>>) {
        providers[type] = provider
    }

    /** @return the module, or null for a type nothing was inserted for */
    fun createModule(json: JSONObject, parent: TabbarItemConfiguration?): VLModule<ModuleViewHolder, ModuleItemConfiguration>? {
        val module = providers[json.optString("type")]?.get() ?: return null
        module.moduleConfiguration = moshi.adapter(configurationClass(module.javaClass)).fromJson(json.toString())!!
        module.parentConfiguration = parent
        return module
    }

    @Suppress("UNCHECKED_CAST")
    private fun configurationClass(moduleClass: Class<*>): Class<ModuleItemConfiguration> {
        var type = moduleClass.genericSuperclass
        // Walks up the generic superclasses until it reaches VLModule with its arguments; e.g. for
        // class AdModule : VLModule<AdHolder, DFPModuleConfiguration>() the first superclass
        // already matches.
        while (!(type is ParameterizedType && type.rawType == VLModule::class.java)) {
            type = ((type as? ParameterizedType)?.rawType as? Class<*> ?: type as Class<*>).genericSuperclass
        }
        // Index 1 is the configuration parameter C; the cast expects a concrete class there, not a
        // type variable.
        return type.actualTypeArguments[1] as Class<ModuleItemConfiguration>
    }
}
