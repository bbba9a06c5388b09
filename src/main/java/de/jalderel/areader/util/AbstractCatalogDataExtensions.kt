/*
 * Derives slash-joined keys, customer then catalog or folder id, for provisional records and their
 * items.
 */
package de.jalderel.areader.util

import com.velrotor.reader.base.model.Provisional
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem

val ProvisionalItem.customerCatalog: String
    get() = "$customer/$catalog"

val ProvisionalItem.customerFolder: String
    get() = "$customer/$folderId"

/**
 * Same format as the item key, so equal customer and folder values give equal strings.
 */
val Provisional.customerFolder: String
    get() = "$customer/$folderId"
