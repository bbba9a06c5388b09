package com.velrotor.reader.base.model.json.modules

/**
 * An ad module's entry: the ad unit and custom template (none: a banner of adWidth x adHeight dp,
 * else a medium rectangle), the targeting key/value pairs, the "customer/folder" titles mapped to
 * the issue names the ad server knows, and the targeting key that carries that issue.
 */
class DFPModuleConfiguration : ModuleItemConfiguration() {
    /**
     * The field names here match the keys of the module's JSON entry, which VLModuleFactory reads
     * into this class.
     */
    var adUnitId: String? = null
    var templateId: String? = null
    var issue: String? = null
    /**
     * Keys and values pair up by index: dfpTargetingKeys[i] goes with dfpTargetingValues[i].
     */
    var dfpTargetingKeys: List<String>? = null
    var dfpTargetingValues: List<String>? = null
    /**
     * titleKeys[i] maps to titleValues[i]: a "customer/folder" title to the issue name the ad
     * server knows.
     */
    var titleKeys: List<String>? = null
    var titleValues: List<String>? = null
    var adWidth: Int? = null
    var adHeight: Int? = null
    /** When set, the loading icon shows while a banner moves into the module. */
    var providerInAppJson: Any? = null
}
