package com.velrotor.reader.base.modules

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.tracking.TrackingUtilities
import kotlinx.coroutines.CoroutineScope

/**
 * A module of a modules tab: configured from its app-config entry, it loads its content in
 * initialize, says when the content is ready, and shows it in its own view holder.
 */
abstract class VLModule<VH : ModuleViewHolder, C : ModuleItemConfiguration> {
    /**
     * VLModuleFactory sets this right after making the module, from the module's JSON entry.
     */
    lateinit var moduleConfiguration: C
    var parentConfiguration: TabbarItemConfiguration? = null
    var moduleContainer: ModuleContainer? = null
    open var viewType: Int = 0
    /** True while the module's view is on screen. */
    var isVisible = false
    /**
     * Once set, this stays true; nothing here resets it.
     */
    private var changed = false

    /**
     * This throws unless moduleContainer is set and the fragment's view exists. Jobs in this scope
     * end when that view is destroyed.
     */
    val fragmentLifecycleScope: CoroutineScope
        get() = moduleContainer!!.fragment.viewLifecycleOwner.lifecycleScope

    /**
     * The default has nothing to load and is ready at once. An override must call contentReady
     * when its content is there, or the module is never shown.
     */
    open suspend fun initialize() {
        contentReady()
    }

    abstract fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): VH

    abstract fun bindViewHolder(holder: VH, position: Int)

    open fun onAttach(holder: VH) {}

    open fun onDeAttach(holder: VH) {}

    /** The module has content and is to be shown. */
    fun contentReady() {
        moduleContainer?.onContentReady(this)
    }

    /** The content of a shown module changed; it is bound again. */
    fun contentChanged() {
        changed = true
        moduleContainer?.onContentChanged(this)
    }

    fun hasContentChanged() = changed

    fun showLoading() {
        moduleContainer?.setLoading(true)
    }

    fun hideLoading() {
        moduleContainer?.setLoading(false)
    }

    fun trackingModuleAction(action: String?) {
        TrackingUtilities.trackModuleInteraction(javaClass.simpleName, action ?: "")
    }
}
