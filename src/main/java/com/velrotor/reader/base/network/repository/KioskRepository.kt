package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.model.KioskContent
import com.velrotor.reader.base.model.ProvisionalKt
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The backend's publication lists. Titles and folder ids are "customer/folder" entries.
 */
class KioskRepository(private val api: KioskApi) {
    /**
     * List parameters go to the backend as comma-joined query values.
     */
    interface KioskApi {
        @GET("provisionals.php")
        fun provisionals(
            @Query("titles") titles: String?,
            @Query("folder_ids") folderIds: String?,
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("days_back") daysBack: Int,
        ): Call<ProvisionalKt>

        /**
         * This endpoint sends only titles, leaving out limit, offset and days_back.
         */
        @GET("provisionals.php")
        suspend fun provisionals(@Query("titles") titles: String): ProvisionalKt

        @GET("related.php")
        fun related(
            @Query("folders") folders: String,
            @Query("catalogs") catalogs: String,
            @Query("tags") tags: String,
            @Query("match_tags") matchTags: String,
            @Query("tags_mode") tagsMode: String,
            @Query("limit") limit: Int,
        ): Call<ProvisionalKt>

        @GET("kiosk_content.php")
        suspend fun kioskContent(@Query("title") title: String, @Query("demo_title") demoTitle: String?): KioskContent
    }

    /** The newest issues of the given titles and folders, at most limit of them. */
    fun getProvisionals(
        titles: Array<String>? = null,
        listOfFolderIds: Array<String>? = null,
        limit: Int = 14,
        offset: Int = 0,
        daysBack: Int = 0,
    ): Single<ProvisionalKt> = single {
        // A null array leaves its query parameter out. For example, titles ["a/1", "b/2"] is sent
        // as titles=a/1,b/2.
        api.provisionals(titles?.joinToString(","), listOfFolderIds?.joinToString(","), limit, offset, daysBack)
    }

    /** Issues related to the given folders and catalogs by their tags. */
    fun getRelated(
        folders: Array<String>, catalogs: Array<String>, tags: String, matchTags: String, tagsMode: String, limit: Int,
    ): Single<ProvisionalKt> = single {
        api.related(folders.joinToString(","), catalogs.joinToString(","), tags, matchTags, tagsMode, limit)
    }

    /**
     * The titles are joined with commas: ("a/1", "b/2") gives "a/1,b/2".
     */
    suspend fun getProvisionalsCoroutine(vararg titles: String): ProvisionalKt = api.provisionals(titles.joinToString(","))

    /** The teasers, videos and RSS entries of the title ("customer/folder") and the newest demo issue. */
    suspend fun getKioskContent(title: String, demoTitle: String?): KioskContent = api.kioskContent(title, demoTitle)

    /**
     * The blocking call runs when the Single is subscribed, on the subscriber's scheduler.
     */
    private fun single(call: () -> Call<ProvisionalKt>): Single<ProvisionalKt> = Single.fromCallable {
        val response = call().execute()
        // A non-2xx response has no body, so the Single fails with the HTTP code. A network error
        // fails it with the IOException.
        response.body() ?: throw IllegalStateException("publications not loaded: HTTP ${response.code()}")
    }
}
