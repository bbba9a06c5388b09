/*
 * Serializable value holding a device's id, name, session ids and termination flag.
 */
package de.jalderel.areader.data

import java.io.Serializable
import java.util.ArrayList

data class ExtraDevice(
    val id: String,
    val sessions: ArrayList<String>,
    val terminateable: Boolean,
    val name: String
) : Serializable
