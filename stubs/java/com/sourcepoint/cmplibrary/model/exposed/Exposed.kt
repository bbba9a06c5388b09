/* Stand-in for the Sourcepoint consent library (cmplibrary 7.x; the app also holds files of an older version, so no one real build fits): the members the app calls. The consent message is a plain native view with accept and reject for the property's vendors (property.json beside it); the choice is remembered on the device. */
package com.sourcepoint.cmplibrary.model.exposed

import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage

class TargetingParam(val key: String, val value: String)

class SpCampaign(
    val campaignType: CampaignType,
    val targetingParams: List<TargetingParam> = emptyList(),
    val pmId: String? = null,
)

class SpConfig(
    val accountId: Int,
    val propertyId: Int,
    val propertyName: String,
    val messageLanguage: MessageLanguage,
    val campaigns: List<SpCampaign>,
)

class GDPRPurposeGrants(val granted: Boolean, val purposeGrants: Map<String, Boolean> = emptyMap())

class GDPRConsent(val grants: Map<String, GDPRPurposeGrants>)

class SPGDPRConsent(val consent: GDPRConsent)

class SPConsents(val gdpr: SPGDPRConsent?)
