package com.velrotor.reader.base.modules.managers

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.squareup.moshi.Moshi
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.SpreadActivity
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.model.Spread
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.NetworksUtility
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException

/**
 * Opens an issue for reading: with a network and the reader's access to the issue, it takes the
 * stored catalog when all its files are there, else downloads the catalog from the backend (its
 * description, then every page image) and stores it, and shows it in the spread view.
 */
class OpenCatalogHelper(
    private val application: Application,
    private val authManager: AuthenticateManager,
    private val moshi: Moshi,
) {
    /**
     * One client serves every fetch of this helper, so calls share its connection pool and
     * threads.
     */
    private val client = OkHttpClient()

    /** The backend's description of a catalog; page URLs are relative to the backend. */
    internal class CatalogDescription(
        val customer: String,
        val catalog: Int,
        val folderId: String,
        val nameOfCatalog: String,
        val published: String,
        val title: String?,
        val pageUrls: List<String>,
        val spreads: List<Spread>,
    )

    /**
     * Shows a message and opens nothing when there is no network, no access or the download fails.
     *
     * @param forceDownload download again even when the stored catalog is complete
     * @param page the page to open the issue at (numbered from 1; 0 opens the first spread)
     */
    fun open(activity: BaseActivity, item: ProvisionalItem, forceDownload: Boolean, page: Int) {
        // This is checked before the spinner shows, so with no network nothing starts.
        if (!NetworksUtility.isNetworkAvailable()) {
            Toast.makeText(activity, R.string.open_no_network, Toast.LENGTH_LONG).show()
            return
        }
        activity.setSpinnerState(true)
        // The work is bound to the activity's lifecycle, so closing the activity cancels the open
        // and any download.
        activity.lifecycleScope.launch {
            val message = try {
                // Access is checked on every open, even when the catalog is already stored.
                val access = authManager.authenticate(item.customer, item.catalog)
                if (access.accessGranted) {
                    // The database read and the download both block, so they run on the IO
                    // dispatcher.
                    val catalog = withContext(Dispatchers.IO) {
                        val stored = DatabaseHelper.getDatabaseHelper().getCatalog(item.customer, item.catalog) as Catalog?
                        if (!forceDownload && stored?.checkAllFilesExist() == true) stored else download(item)
                    }
                    // This is reached only with access and a complete catalog; null means no
                    // message is shown.
                    SpreadActivity.startSpreadOnPage(activity, catalog, item, page, SpreadActivity.REQUEST_CODE)
                    null
                } else {
                    // The backend's own message wins over the generic one.
                    access.message ?: activity.getString(R.string.open_no_access)
                }
            } catch (e: IOException) {
                L.e(TAG, "Could not open ${item.customer}/${item.catalog}: ${e.message}")
                activity.getString(R.string.open_download_failed)
            } catch (e: HttpException) {
                L.e(TAG, "Could not open ${item.customer}/${item.catalog}: ${e.message}")
                activity.getString(R.string.open_download_failed)
            }
            // The spinner goes off before any message shows.
            activity.setSpinnerState(false)
            message?.let { Toast.makeText(activity, it, Toast.LENGTH_LONG).show() }
        }
    }

    private fun download(item: ProvisionalItem): Catalog {
        // The resource must hold an absolute http or https URL, or toHttpUrl throws.
        val backend = application.getString(R.string.backend_base_url).toHttpUrl()
        // "catalog.php" resolves against the backend URL: a base whose path lacks a trailing slash
        // loses its last path segment.
        val url = backend.newBuilder("catalog.php")!!
            .addQueryParameter("customer", item.customer)
            .addQueryParameter("catalog", item.catalog.toString())
            .build()
        // The body must parse as CatalogDescription; a JSON null body makes the !! throw.
        val description = moshi.adapter(CatalogDescription::class.java).fromJson(String(fetch(url)))!!
        // There is one folder per customer and catalog number; mkdirs leaves an existing folder as
        // it is.
        val folder = File(application.filesDir, "catalogs/${item.customer}/${item.catalog}")
        folder.mkdirs()
        // The page count is the number of page URLs.
        val catalog = Catalog(
            description.customer, description.catalog, description.folderId, description.nameOfCatalog,
            description.published, description.pageUrls.size, description.title, description.spreads, folder,
        )
        // Pages are numbered from 1, so the URL at index 0 is written to page 1. Any failed page
        // throws before saveCatalog, so the database gets no partial catalog.
        description.pageUrls.forEachIndexed { index, pageUrl ->
            catalog.pageFile(index + 1)!!.writeBytes(fetch(backend.resolve(pageUrl)!!))
        }
        // The catalog is saved only after every page is written.
        DatabaseHelper.getDatabaseHelper().saveCatalog(catalog)
        SnowPlowTrackingUtilities.trackDownload(catalog, DOWNLOAD_REASON, UUID.randomUUID())
        return catalog
    }

    /**
     * This call blocks, so use it off the main thread. A non-2xx status becomes an IOException,
     * and use closes the response in every case.
     */
    private fun fetch(url: HttpUrl): ByteArray =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body!!.bytes()
        }

    companion object {
        private const val TAG = "OpenCatalogHelper"

        /** Downloads started by opening an issue. */
        const val DOWNLOAD_REASON = "open"
    }
}
