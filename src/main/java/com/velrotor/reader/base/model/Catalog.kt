package com.velrotor.reader.base.model

/**
 * Stored data of a downloaded catalog.
 */
abstract class AbstractCatalogData {
    /** @return true when every file of the catalog is on the device */
    abstract fun checkAllFilesExist(): Boolean
}

/**
 * One downloaded issue: which publication it is and how many pages it has.
 */
open class Catalog(
    val customer: String,
    val catalog: Int,
    val folderId: String,
    val nameOfCatalog: String,
    val published: String,
    val pages: Int,
    val title: String?,
) : AbstractCatalogData() {
    override fun checkAllFilesExist(): Boolean = false
}
