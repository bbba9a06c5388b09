package de.jalderel.areader.ui.devicelimit

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.ui.c1.C1Tools
import de.jalderel.areader.R
import de.jalderel.areader.data.ExtraDevice

/**
 * The device-limit screen after a refused C1 log-in: the texts (HEADLINE, SUBLINE, INFO) and the
 * devices holding the account's sessions (DEVICE_LIST). A terminateable device can be logged out:
 * its sessions are ended through C1Tools and LOGGEDOUT is shown, so the next log-in can succeed.
 */
class DeviceLimitActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_limit_activity)
        // A missing extra shows an empty text.
        findViewById<TextView>(R.id.device_limit_headline).text = intent.getStringExtra("HEADLINE")
        findViewById<TextView>(R.id.device_limit_subline).text = intent.getStringExtra("SUBLINE")
        findViewById<TextView>(R.id.device_limit_info).text = intent.getStringExtra("INFO")
        val list = findViewById<LinearLayout>(R.id.device_limit_list)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val devices = intent.getSerializableExtra("DEVICE_LIST") as? ArrayList<ExtraDevice> ?: arrayListOf()
        for (device in devices) {
            val row = layoutInflater.inflate(R.layout.device_limit_item, list, false)
            row.findViewById<TextView>(R.id.device_limit_name).text = device.name
            val logout = row.findViewById<View>(R.id.device_limit_logout)
            // Only terminateable devices offer a logout.
            logout.visibility = if (device.terminateable) View.VISIBLE else View.GONE
            logout.setOnClickListener {
                // A new C1Tools for each session. The row goes right after these calls return.
                device.sessions.forEach { C1Tools().validateAndTerminateSerssion(it) }
                list.removeView(row)
                // Shown once any device is logged out, and it stays shown.
                findViewById<TextView>(R.id.device_limit_loggedout).apply {
                    text = intent.getStringExtra("LOGGEDOUT")
                    visibility = View.VISIBLE
                }
            }
            list.addView(row)
        }
    }
}
