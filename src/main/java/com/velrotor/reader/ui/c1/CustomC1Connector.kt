package com.velrotor.reader.ui.c1

import com.prirovan.connector.sdk.C1Connector
import com.prirovan.connector.sdk.model.C1ConnectorSettings
import com.velrotor.reader.base.ContextHolder
import de.jalderel.areader.R

/**
 * The app's configured C1 connector: the sign-in service's URL and the API output switch from the
 * app's resources.
 */
class CustomC1Connector private constructor() : C1Connector(settings()) {
    /**
     * A single process-wide connector. Its settings are read once, when the companion is first
     * used.
     */
    companion object {
        @JvmField
        val instance = CustomC1Connector()

        fun getInstance() = instance

        /**
         * Called while the superclass constructor arguments are built, before any instance exists,
         * so it has to live in the companion. ContextHolder must be set up before first use.
         */
        private fun settings(): C1ConnectorSettings {
            val resources = ContextHolder.getInstance().vlResources
            return C1ConnectorSettings(resources.getString(R.string.c1_base_url), resources.getBoolean(R.bool.c1_api_output_enabled))
        }
    }
}
