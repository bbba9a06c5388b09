package com.velrotor.reader.base.model.json.modules

/**
 * An app switch module's entry: the application it opens (none: the app_switch_app_id setting)
 * and the button's art per device and orientation, a web page URL or else a drawable name.
 */
class AppSwitchModuleConfiguration : ModuleItemConfiguration() {
    /**
     * Null opens the app named by the app_switch_app_id setting.
     */
    var applicationId: String? = null
    /**
     * A drawable name is used only when the URL for the same device and orientation is null.
     */
    var drawableForButtonImage_phone: String? = null
    var drawableForButtonImage_tablet_landscape: String? = null
    var drawableForButtonImage_tablet_portrait: String? = null
    var urlForButtonImage_phone: String? = null
    var urlForButtonImage_tablet_landscape: String? = null
    var urlForButtonImage_tablet_portrait: String? = null
}
