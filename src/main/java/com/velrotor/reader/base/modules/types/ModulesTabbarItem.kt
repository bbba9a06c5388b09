/*
 * Shows a modules tab as one vertical list. The fragment rebuilds the tab's configuration from its
 * arguments, has the module factory create each entry in order, becomes each module's container
 * and starts each module's initialize. A module is listed only once it reports content ready, and
 * the list keeps config order.
 */
package com.velrotor.reader.base.modules.types

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.modules.ModuleContainer
import com.velrotor.reader.base.modules.ModuleViewHolder
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.modules.VLModule
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The "modules" tab type: a list of the modules its entry names, each shown once its content is
 * ready.
 */
class ModulesTabbarItem : TabbarItem() {
    /**
     * Passed as a JSON string so the fragment can rebuild the configuration from its arguments.
     */
    override fun createFragment(): Fragment = ModulesFragment().apply {
        arguments = Bundle().apply { putString(ModulesFragment.CONFIGURATION, configuration.json.toString()) }
    }
}

class ModulesFragment : Fragment(), ModuleContainer {
    private val modules = mutableListOf<VLModule<ModuleViewHolder, ModuleItemConfiguration>>()
    /**
     * A set, so a repeated ready report changes nothing.
     */
    private val ready = mutableSetOf<VLModule<*, *>>()
    private val adapter = ModulesAdapter()
    private var loading: View? = null

    override val activity: Activity? get() = getActivity()
    override val fragment: Fragment get() = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.modules_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loading = view.findViewById(R.id.modules_loading)
        view.findViewById<RecyclerView>(R.id.modules_list).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        val tab = TabbarItemConfiguration.fromJson(JSONObject(requireArguments().getString(CONFIGURATION)!!))
        val factory = CoreComponentWrapper.getCoreComponent(requireActivity().application).vlModuleFactory()
        val entries = tab.json.optJSONArray("modules")
        // Cleared because a recreated view runs this again and makes the modules afresh.
        modules.clear()
        ready.clear()
        // No "modules" array means no modules; entries of a type without a provider are dropped.
        for (i in 0 until (entries?.length() ?: 0)) {
            factory.createModule(entries!!.getJSONObject(i), tab)?.let { modules.add(it) }
        }
        modules.forEach { module ->
            module.moduleContainer = this
            // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch { module.initialize() }
        }
    }

    override fun onContentReady(module: VLModule<*, *>) {
        if (ready.add(module)) {
            // Keeps config order: with entries A, B, C, if C reports ready and then A, the list
            // goes from [C] to [A, C].
            adapter.show(modules.filter { it in ready })
        }
    }

    override fun onContentChanged(module: VLModule<*, *>) {
        // A module not yet shown is handled as newly ready, so a change can also make it appear.
        val position = adapter.shown.indexOf(module)
        if (position >= 0) adapter.notifyItemChanged(position) else onContentReady(module)
    }

    override fun setLoading(loading: Boolean) {
        this.loading?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private inner class ModulesAdapter : RecyclerView.Adapter<ModuleViewHolder>() {
        val shown = mutableListOf<VLModule<ModuleViewHolder, ModuleItemConfiguration>>()

        fun show(modules: List<VLModule<ModuleViewHolder, ModuleItemConfiguration>>) {
            shown.clear()
            shown.addAll(modules)
            notifyDataSetChanged()
        }

        override fun getItemCount() = shown.size

        /**
         * The view type is the module's index in modules, so each module gets its own type and its
         * holders are made by and reused only for it; e.g. the second entry has type 1 even when
         * it is the only one shown.
         */
        override fun getItemViewType(position: Int) = modules.indexOf(shown[position])

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            modules[viewType].createViewHolder(LayoutInflater.from(parent.context), parent)

        override fun onBindViewHolder(holder: ModuleViewHolder, position: Int) = shown[position].bindViewHolder(holder, position)

        /**
         * itemViewType leads back to the module, which counts as visible while its view is
         * attached.
         */
        override fun onViewAttachedToWindow(holder: ModuleViewHolder) {
            modules[holder.itemViewType].let { it.isVisible = true; it.onAttach(holder) }
        }

        override fun onViewDetachedFromWindow(holder: ModuleViewHolder) {
            modules[holder.itemViewType].let { it.isVisible = false; it.onDeAttach(holder) }
        }
    }

    companion object {
        const val CONFIGURATION = "com.velrotor.reader.tab_configuration"
    }
}
