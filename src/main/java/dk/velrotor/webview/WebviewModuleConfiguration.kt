package dk.velrotor.webview

import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration

/**
 * A web module's app-config entry: its page (none: the app decides what it shows), whether the
 * saved log-in is checked first, whether links open in the app's web screen, and whether the
 * module fills its tab.
 */
class WebviewModuleConfiguration : ModuleItemConfiguration() {
    var url: String? = null
    /**
     * Nullable, so "not set" can be told apart from false.
     */
    var validate: Boolean? = null
    var openInternally: Boolean = false
    /**
     * Applied when the view holder is made: the card takes its parent's height.
     */
    var fillContainer: Boolean = false
}
