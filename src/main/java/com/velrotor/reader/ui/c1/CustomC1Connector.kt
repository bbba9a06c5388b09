package com.velrotor.reader.ui.c1

import com.prirovan.connector.sdk.C1Connector

/**
 * The app's configured C1 connector.
 */
class CustomC1Connector private constructor() : C1Connector() {
    companion object {
        @JvmField
        val instance = CustomC1Connector()

        fun getInstance() = instance
    }
}
