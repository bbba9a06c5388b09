/*
 * Builds the dialog from the consent_groups and consent_links arrays of the app settings: each
 * group adds a check box tagged with its id plus a description, and each link adds a tappable
 * title. The three buttons share finishFlow, differing only in the rule that decides a box's
 * value. finishFlow writes that value to ConsentPreferences for every group and sends FinishedFlow
 * to the activity-scoped view model. Tracking counts as allowed only when the group with id
 * tracking ends up chosen.
 */
package com.velrotor.reader.ui.tracking.consent

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.WebActivity
import org.json.JSONArray

/**
 * The consent dialog: the consent groups of the app config (required ones always on) and its
 * links; the user takes only the necessary, the selected or all groups. The choice is stored per
 * group and the flow's end goes to the Consent3SharedViewModel of the activity.
 */
class GDPR3ConsentDialog : DialogFragment() {
    /**
     * The group boxes of the dialog last built, in config order; finishFlow reads their tags as
     * group ids.
     */
    private val boxes = mutableListOf<CheckBox>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val settings = AppConfig.getConfig().settings
        val groups = settings.optJSONArray("consent_groups") ?: JSONArray()
        val links = settings.optJSONArray("consent_links") ?: JSONArray()
        // 16 dp in pixels: at density 2 it is 32.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
        }
        content.addView(TextView(context).apply { setText(R.string.consent_main_text) })
        // Cleared so that a dialog built again does not keep the boxes of an earlier one.
        boxes.clear()
        for (i in 0 until groups.length()) {
            val group = groups.getJSONObject(i)
            val id = group.optString("id")
            val required = group.optBoolean("required")
            val box = CheckBox(context).apply {
                tag = id
                text = groupText(id, "name", group.optString("name", id))
                // A required group is always checked and can't be changed; other groups start from
                // the stored choice.
                isChecked = required || ConsentPreferences.instance().isConsentGroupChecked(id)
                isEnabled = !required
            }
            boxes.add(box)
            content.addView(box)
            content.addView(TextView(context).apply { text = groupText(id, "description", group.optString("description")) })
        }
        for (i in 0 until links.length()) {
            val link = links.getJSONObject(i)
            content.addView(TextView(context).apply {
                text = link.optString("title")
                setPadding(0, padding / 2, 0, 0)
                setOnClickListener { startActivity(WebActivity.createIntent(context, link.optString("url"), "")) }
            })
        }
        // Back and outside taps don't dismiss, so the flow ends only through a button.
        isCancelable = false
        // Necessary keeps exactly the disabled boxes, that is the required groups; selected takes
        // what is checked; all takes every group.
        return AlertDialog.Builder(context)
            .setTitle(R.string.consent_headline)
            .setView(ScrollView(context).apply { addView(content) })
            .setNegativeButton(R.string.consent_necessary) { _, _ -> finishFlow { !it.isEnabled } }
            .setNeutralButton(R.string.consent_selected) { _, _ -> finishFlow { it.isChecked } }
            .setPositiveButton(R.string.consent_all) { _, _ -> finishFlow { true } }
            .create()
    }

    /** The group's text from the string consent_group_<id>_<part>, else from the config. */
    private fun groupText(id: String, part: String, configured: String): String {
        // getIdentifier gives 0 when no such string exists: for id tracking and part name it looks
        // up consent_group_tracking_name.
        val res = resources.getIdentifier("consent_group_${id}_$part", "string", requireContext().packageName)
        return if (res != 0) getString(res) else configured
    }

    private fun finishFlow(chosen: (CheckBox) -> Boolean) {
        var allowTracking = false
        for (box in boxes) {
            val checked = chosen(box)
            ConsentPreferences.instance().setConsentGroupChecked(box.tag as String, checked)
            if (box.tag == TRACKING_GROUP && checked) {
                allowTracking = true
            }
        }
        // Scoped to the activity, so the screen that opened the dialog gets this same view model
        // and its event.
        ViewModelProvider(requireActivity()).get(Consent3SharedViewModel::class.java).finishFlow(allowTracking)
    }

    companion object {
        const val TRACKING_GROUP = "tracking"

        @JvmStatic
        fun newInstance() = GDPR3ConsentDialog()
    }
}
