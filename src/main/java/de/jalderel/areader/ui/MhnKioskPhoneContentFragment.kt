/*
 * Defines a kiosk content fragment subclass whose factory creates an instance with the caller's
 * argument bundle attached and returns it as the base fragment type.
 */
package de.jalderel.areader.ui

import android.os.Bundle
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment

class MhnKioskPhoneContentFragment : KioskContentFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val CONTENT_ADAPTER_CLASS = "extra_content_adapter_class"


        fun newInstance(args: Bundle): KioskContentFragment {
            val fragment = MhnKioskPhoneContentFragment()
            // Arguments are attached before the fragment is handed back, so they are in place
            // before any transaction adds it.
            fragment.arguments = args
            return fragment
        }
    }
}
