package com.velrotor.reader.base.model.json.modules

/**
 * What every module entry of the app config may set: its type and the look of its title.
 * Margins are in dp.
 */
open class ModuleItemConfiguration {
    /**
     * The type picks the module class in VLModuleFactory.
     */
    var type: String? = null
    var moduleTitle: String? = null
    var moduleTitleSize: Float = 18f
    var moduleTitleFont: String = ""
    var moduleTitleColor: String = "#212121"
    var moduleBackgroundColor: String? = null
    /**
     * Margins are kept as the text of a dp number; the default "0" adds no space.
     */
    var marginAboveTitle: String = "0"
    var marginBelowTitle: String = "0"
    var leftMargin: String = "0"
}
