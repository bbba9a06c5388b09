/*
 * Persists downloaded catalogs in one SQLite table keyed by customer and catalog number. A Catalog
 * becomes a row on save and is rebuilt from the row on load. The spread list is stored as JSON
 * text and the folder as its path. One helper is kept per application context.
 */
package com.velrotor.reader.base.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Spread
import java.io.File

/**
 * The reader's database: one row per downloaded catalog (customer and catalog number as key), its
 * spreads as JSON and the folder of its files.
 */
class DatabaseHelper private constructor(val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Turns the whole spread list into one JSON array in a single text column, which getCatalog
     * reads back.
     */
    private val spreadsAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        .adapter<List<Spread>>(Types.newParameterizedType(List::class.java, Spread::class.java))

    override fun onCreate(db: SQLiteDatabase) {
        // The composite primary key lets the replace in saveCatalog find an earlier row for the
        // same customer and catalog. Title is the only nullable column.
        db.execSQL(
            "CREATE TABLE $TABLE_CATALOGS (customer TEXT NOT NULL, catalog INTEGER NOT NULL, folder_id TEXT NOT NULL, " +
                "name_of_catalog TEXT NOT NULL, published TEXT NOT NULL, pages INTEGER NOT NULL, title TEXT, " +
                "spreads TEXT NOT NULL, folder TEXT NOT NULL, PRIMARY KEY (customer, catalog))",
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Stores the catalog, replacing an earlier row of the same issue. */
    fun saveCatalog(catalog: Catalog) {
        val values = ContentValues().apply {
            put("customer", catalog.customer)
            put("catalog", catalog.catalog)
            put("folder_id", catalog.folderId)
            put("name_of_catalog", catalog.nameOfCatalog)
            put("published", catalog.published)
            put("pages", catalog.pages)
            put("title", catalog.title)
            put("spreads", spreadsAdapter.toJson(catalog.spreads))
            // The catalog must have a folder; a null folder throws here, before anything is
            // written.
            put("folder", catalog.folder!!.path)
        }
        // On a key clash SQLite deletes the old row and inserts this one, so saving the same issue
        // twice leaves one row.
        writableDatabase.insertWithOnConflict(TABLE_CATALOGS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** @return the stored catalog of the issue, or null when it was never downloaded */
    fun getCatalog(customer: String, catalog: Int): AbstractCatalogData? =
        readableDatabase.query(
            TABLE_CATALOGS, null, "customer = ? AND catalog = ?", arrayOf(customer, catalog.toString()), null, null, null,
        ).use { row ->
            if (!row.moveToFirst()) return null
            // Looks each column up by name and throws when one is missing. The use block closes
            // the cursor on every path, including the early null return.
            fun text(column: String) = row.getString(row.getColumnIndexOrThrow(column))
            Catalog(
                text("customer"),
                row.getInt(row.getColumnIndexOrThrow("catalog")),
                text("folder_id"),
                text("name_of_catalog"),
                text("published"),
                row.getInt(row.getColumnIndexOrThrow("pages")),
                text("title"),
                spreadsAdapter.fromJson(text("spreads"))!!,
                File(text("folder")),
            )
        }

    companion object {
        private const val DATABASE_NAME = "reader.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_CATALOGS = "catalogs"
        private var instance: DatabaseHelper? = null

        /** The database of the running application. */
        @JvmStatic
        @Synchronized
        fun getDatabaseHelper(): DatabaseHelper {
            val context = ContextHolder.getInstance().context
            // Reuses the helper while the holder's context is the same object; a new context makes
            // and keeps a fresh helper. The method is synchronized, so concurrent callers can't
            // create two at once.
            return instance?.takeIf { it.context === context } ?: DatabaseHelper(context).also { instance = it }
        }
    }
}
