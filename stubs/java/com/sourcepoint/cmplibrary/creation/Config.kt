/* Stand-in for the Sourcepoint consent library (cmplibrary 7.x; the app also holds files of an older version, so no one real build fits): the members the app calls. The consent message is a plain native view with accept and reject for the property's vendors (property.json beside it); the choice is remembered on the device. */
package com.sourcepoint.cmplibrary.creation

import com.sourcepoint.cmplibrary.model.exposed.SpCampaign
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

class SpConfigDsl : SpConfigDataBuilder() {
    operator fun SpCampaign.unaryPlus() = addCampaign(this)
}

fun config(block: SpConfigDsl.() -> Unit): SpConfig = SpConfigDsl().apply(block).build()
