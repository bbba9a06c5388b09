package com.velrotor.reader.base.model.json.configuration

/**
 * One tab of the app config's navigation: its type, title and icon.
 */
open class TabbarItemConfiguration(
    var type: String? = null,
    var tabbarTitle: String? = null,
    var tabbarIcon: String? = null,
)
