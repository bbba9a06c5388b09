package com.velrotor.reader.base.modules

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * What hosts modules: the screen they show in, told when a module's content is ready or changed.
 */
interface ModuleContainer {
    /**
     * Null while the fragment is not attached to an activity.
     */
    val activity: Activity?
    val fragment: Fragment

    /**
     * Called by the module itself through contentReady; repeat calls for the same module change
     * nothing.
     */
    fun onContentReady(module: VLModule<*, *>)

    fun onContentChanged(module: VLModule<*, *>)

    fun setLoading(loading: Boolean)
}
