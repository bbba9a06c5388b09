package com.velrotor.reader.base.model

import java.io.File

/**
 * Stored data of a downloaded catalog.
 */
abstract class AbstractCatalogData {
    /** @return true when every file of the catalog is on the device */
    abstract fun checkAllFilesExist(): Boolean
}

/**
 * One downloaded issue: which publication it is, how many pages it has, its spreads and the
 * folder its page images are stored in.
 */
open class Catalog(
    val customer: String,
    val catalog: Int,
    val folderId: String,
    val nameOfCatalog: String,
    val published: String,
    val pages: Int,
    val title: String?,
    val spreads: List<Spread> = emptyList(),
    val folder: File? = null,
) : AbstractCatalogData() {
    /** The stored image of a page, numbered from 1. */
    fun pageFile(page: Int): File? = folder?.let { File(it, "page_$page.png") }

    /**
     * With no pages or no folder this is false. Pages are checked from 1 to pages; for example, 3
     * pages means page_1.png to page_3.png.
     */
    override fun checkAllFilesExist(): Boolean = pages > 0 && (1..pages).all { pageFile(it)?.exists() == true }

    /** Index of the spread that shows the page; the first spread for a page no spread holds. */
    fun spreadOfPage(page: Int): Int = spreads.indexOfFirst { page in it.pages }.coerceAtLeast(0)
}
