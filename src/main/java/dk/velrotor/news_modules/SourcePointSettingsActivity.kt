/*
 * Opens the Sourcepoint privacy manager each time this activity resumes and closes the activity
 * once consent is ready or an error occurs, disposing of the consent library when it is destroyed.
 */
package dk.velrotor.news_modules

import android.app.Activity
import android.os.Bundle

open class SourcePointSettingsActivity : Activity(), SourcePointHandler.SpCallbackHandler {

    lateinit var spHandler: SourcePointHandler
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this activity makes the handler report back through onSpConsentReady and
        // onSpError.
        spHandler = SourcePointHandler(this)
    }

    override fun onResume() {
        super.onResume()
        spHandler.loadSpPM()
    }

    override fun onDestroy() {
        super.onDestroy()
        spHandler.disposeSpMessage()
    }

    override fun onSpConsentReady() {
        this.finish()
    }

    override fun onSpError() {
        this.finish()
    }

}
