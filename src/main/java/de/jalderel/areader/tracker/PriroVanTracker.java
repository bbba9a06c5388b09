/*
 * Sends reader analytics events (page views, interstitial and hotspot impressions and clicks,
 * downloads, publication openings, article views and searches) to a tracking service through a
 * connector SDK. One lazily created instance registers the device when it is built and starts a
 * background download of a channel list, which page and article events later search for their
 * channel id. Each public track method builds an array of key/value events from the catalog, the
 * session id in preferences and the service id resource, then passes it to track, which forwards
 * it to the connector. applicationStopped asks the connector to flush events it has batched.
 */
package de.jalderel.areader.tracker;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.prirovan.connector.sdk.C1Connector;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorFlushEventsResponse;
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorTrackingIdResponse;
import com.prirovan.connector.sdk.exception.PreferencesException;
import com.prirovan.connector.sdk.model.entity.TrackEntity;
import com.prirovan.connector.sdk.remoting.ApiResponseStatus;
import com.prirovan.connector.sdk.remoting.WebServiceCallback;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Ad;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Category;
import com.velrotor.reader.base.model.Enrichment;
import com.velrotor.reader.base.model.Section;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.utils.ArticleDataHolder;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.c1.CustomC1Connector;
import com.velrotor.reader.utilities.C1Preferences;

import de.jalderel.areader.R;

import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PriroVanTracker extends AbstractTracker {

    /**
     * Static so the nested loader can log under the same tag.
     */
    private static String TAG = "PriroVanTracker";

    /**
     * Set once in the constructor; track and applicationStopped do nothing while it is null.
     */
    private C1Connector connector;
    /**
     * Started in the constructor; until its download has been parsed, every channel lookup returns
     * an empty string.
     */
    private ChannelJsonLoader channelJson;
    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static PriroVanTracker sTracker;
    private final VolatileResources resources;
    /**
     * Read at every event for the session id, so a changed id reaches the next event without
     * rebuilding the tracker.
     */
    private C1Preferences c1Pref;

    /**
     * The constructor registers the device with the tracking service and starts the channel
     * loader.
     */
    private PriroVanTracker() {

        c1Pref =  C1Preferences.Companion.instance();
        Application.getAppContext();
        resources = Application.getVR();

        //-- Initialize SDK
        connector = CustomC1Connector.Companion.getInstance();

        //-- Register the device with the connector for the tracking service
        final VolatileResources volatileResources = Application.getVR();
        // The same service id goes with the registration, every tracked event and the flush in
        // applicationStopped.
        String serviceId = volatileResources.getString(R.string.celera_one_service_id);
        channelJson = new ChannelJsonLoader();
        // The channel download starts before registration and runs whatever the registration
        // outcome is; an AsyncTask can run only once, which matches this constructor running once
        // per instance.
        channelJson.execute();

        try {
            // Registration is asynchronous and all three callbacks are empty, so its result is
            // never observed here and event tracking does not wait for it.
            this.connector.registerDeviceForService(serviceId, new WebServiceCallback<C1ConnectorTrackingIdResponse>() {

                @Override
                public void onSuccess(final ApiResponseStatus status, C1ConnectorTrackingIdResponse response) {
                }

                @Override
                public void onFailure(final Exception cause) {
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (PreferencesException e) {
            // A preferences failure is only printed; construction still completes and the instance
            // is returned.
            e.printStackTrace();
        }


    }

    /**
     * Replaces every space with an underscore and turns null into an empty string, so "Morning
     * Edition" becomes "Morning_Edition" inside the slash-separated content ids.
     */
    private String adjustTitle(String title) {
        return title != null? title.replaceAll(" ", "_") : "";
    }

    /**
     * Rewrites a year-month-day string into day.month.year order for the dot-separated URL values.
     */
    private String formatDate(String date) {
        return DateHelper.formatDate(date,"yyyy-MM-dd","dd.MM.yyyy");
    }

    /**
     * The first call runs the constructor, which registers the device and starts the channel
     * download; later calls return that same object.
     */
    public static PriroVanTracker getInstance() {
        if (sTracker == null) {
            sTracker = new PriroVanTracker();
        }
        return sTracker;
    }

    /**
     * Returns a 1-based section position for a page: a page found in the third section gives
     * indexOf 2, so 3. When the section list is null or no section contains the page, it falls
     * back to 1.
     */
    private int getSectionNumber(int pageKey) {
        int section = 1;
        List<Section> sections = ArticleDataHolder.getInstance().getSections();
        Section s = Section.getSectionWithPage(sections, pageKey);
        if (sections != null && s != null) {
            section = sections.indexOf(s) + 1;
        }
        return section;
    }

    /**
     * Every event method ends here; exceptions thrown while handing events to the connector are
     * logged rather than passed to the caller.
     */
    private void track( final TrackEntity.Event[] events ) {
        if (this.connector == null) {
            return;
        }

        try {
            // The callbacks only log success or failure; a cancel is ignored.
            this.connector.trackEvent(resources.getString(R.string.celera_one_service_id), events, new WebServiceCallback<C1ConnectorFlushEventsResponse>() {
                @Override
                public void onSuccess(final ApiResponseStatus status, C1ConnectorFlushEventsResponse response) {
                    L.d("Tracking"," Success " + status.toString());
                }

                @Override
                public void onFailure(final Exception cause) {
                    L.d("Tracking","Failure "+cause.getMessage());
                }

                @Override
                public void onCancel() {
                    
                }
            });
        } catch (Exception e) {
            L.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Static, so it holds no reference to the tracker. The download runs on a background thread,
     * and the JSON is parsed in onPostExecute on the main thread, where findChannelId may then see
     * it.
     */
    private static class ChannelJsonLoader extends AsyncTask<Void, Void, String> {

        /**
         * Stays null if the download or the parse fails; nothing retries the load.
         */
        private JSONArray channels = null;

        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            Response response = null;
            try {
                // Any failure here, including a missing body or a network error, is logged and
                // leaves result null.
                response = URLHelper.getHttpResponse(Application.getVR().getString(R.string.channel_json_url));
                result = response.body().string();
            } catch (Exception e) {
                L.e(TAG, e.getMessage(), e);
            } finally {
                // The response is closed even when reading failed; if closing throws, the result
                // is also dropped so onPostExecute sees null.
                try {
                    URLHelper.closeResponse(response);
                } catch (Exception e) {
                    L.e(TAG, e.getMessage(), e);
                    result = null;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null or empty text is skipped; malformed JSON is logged and leaves channels null.
            if (!TextUtils.isEmpty(result)) {
                try {
                    channels = new JSONArray(result);
                } catch (JSONException e) {
                    L.e(TAG, e.getMessage(), e);
                }
            }
        }

        /**
         * Scans the array in order and returns the channel_id of the first entry whose xml_name
         * equals the category name. It returns an empty string when the list is not loaded,
         * nothing matches, the name is null, or an entry raises a JSON error, which also stops the
         * scan.
         */
        String findChannelId(String categoryName) {
            if (channels != null) {
                try {
                    for (int i = 0; i < channels.length(); i++) {
                        JSONObject channel = channels.getJSONObject(i);
                        // getString throws for an entry without xml_name, ending the loop at that
                        // entry.
                        if (channel.getString("xml_name").equals(categoryName)) {
                            return channel.getString("channel_id");
                        }
                    }
                } catch (JSONException e) {
                    L.e(TAG, e.getMessage(), e);
                }
            }

            return "";
        }
    }

    /**
     * Flushing happens only when the connector reports a non-zero batch count; the flush callbacks
     * are empty, and a preferences failure is only printed.
     */
    @Override
    public void applicationStopped(long sessionLength) {
        if (this.connector == null) {
            return;
        }

        if (this.connector.getTrackEventBatch() > 0) {

            try {
                this.connector.flushTrackingEvents(resources.getString(R.string.celera_one_service_id), new WebServiceCallback<C1ConnectorFlushEventsResponse>() {
                    @Override
                    public void onSuccess(final ApiResponseStatus status, C1ConnectorFlushEventsResponse response) {

                    }

                    @Override
                    public void onFailure(final Exception cause) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } catch (PreferencesException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without tracking when the catalog is null, and the ad must be non-null for its name.
     * For pageKey 12 in the second section the URL is "Page.<formatted date>.<catalog name>.2.12",
     * and the content id ends in "<ad name>/impression".
     */
    @Override
    public void trackAd(Catalog catalog, Ad ad, Article article, int pageKey) {
        // Read per call, so the event carries the session id that is current at that moment.
        String device = c1Pref.getC1SessionServiceId();

        Catalog mCatalog = catalog;
        if( mCatalog == null) {
            return;
        }

        track( new TrackEntity.Event[]{
                TrackEntity.Event.SERVICE_ID.initValue(resources.getString(R.string.celera_one_service_id)),
                TrackEntity.Event.SESSION_ID.initValue(device),

                TrackEntity.Event.ACTION.initValue("pageview"),
                TrackEntity.Event.CONTENT_ID.initValue(String.format(Locale.getDefault(), "publication/interstitial/%s/%s/%s/%s/impression",
                        mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()), ad.getName())),
                TrackEntity.Event.CMS_ID.initValue(String.valueOf(mCatalog.getCatalog())),
                TrackEntity.Event.DOC_TYPE.initValue("interstitial"),
                TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.CHANNEL.initValue("app_003"),
                TrackEntity.Event.URL.initValue(String.format("Page.%1$s.%2$s.%3$s.%4$s", formatDate(mCatalog.getPublished()), mCatalog.getNameOfCatalog(), getSectionNumber(pageKey), pageKey)),
        });

    }

    /**
     * Same checks and fields as trackAd, but the content id ends in "/click". No page key is
     * passed here, so the URL holds only the formatted date and catalog name.
     */
    @Override
    public void trackAdClicked(@Nullable Catalog catalog, Ad ad, @Nullable Article article, long timestamp) {
        String device = c1Pref.getC1SessionServiceId();

        Catalog mCatalog = catalog;
        if( mCatalog == null) {
            return;
        }

        track( new TrackEntity.Event[]{
                TrackEntity.Event.SERVICE_ID.initValue(resources.getString(R.string.celera_one_service_id)),
                TrackEntity.Event.SESSION_ID.initValue(device),

                TrackEntity.Event.ACTION.initValue("pageview"),
                TrackEntity.Event.CONTENT_ID.initValue(String.format(Locale.getDefault(), "publication/interstitial/%s/%s/%s/%s/click",
                        mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()), ad.getName())),
                TrackEntity.Event.CMS_ID.initValue(String.valueOf(mCatalog.getCatalog())),
                TrackEntity.Event.DOC_TYPE.initValue("interstitial"),
                TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.CHANNEL.initValue("app_003"),
                TrackEntity.Event.URL.initValue(String.format("Page.%1$s.%2$s", formatDate(mCatalog.getPublished()), mCatalog.getNameOfCatalog()))
        });
    }

    /**
     * The catalog must be non-null, because its getters are called before track is reached. Unlike
     * the other events, the URL uses the catalog number instead of the formatted date, e.g.
     * "page.<catalog number>.<catalog name>" with a lowercase prefix.
     */
    @Override
    public void trackDownload(Catalog catalog, String userId, boolean brandy) {

        String device = c1Pref.getC1SessionServiceId();

        Catalog mCatalog = catalog;
        track( new TrackEntity.Event[]{
                TrackEntity.Event.SERVICE_ID.initValue(resources.getString(R.string.celera_one_service_id)),
                TrackEntity.Event.SESSION_ID.initValue(device),

                TrackEntity.Event.ACTION.initValue("pageview"),
                TrackEntity.Event.CONTENT_ID.initValue(String.format(Locale.getDefault(),"publication/download/%s/%s/%s",
                        mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()))),
                TrackEntity.Event.CMS_ID.initValue(String.valueOf(mCatalog.getCatalog())),
                TrackEntity.Event.DOC_TYPE.initValue("publication"),
                TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.CHANNEL.initValue("app_001"),
                TrackEntity.Event.URL.initValue(String.format(Locale.getDefault(), "page.%1$d.%2$s",mCatalog.getCatalog(), mCatalog.getNameOfCatalog()))
        });
    }

    /**
     * Both article and catalog must be non-null. The catalog title gets underscores, but the
     * article title goes into the content id unchanged.
     */
    @Override
    public void trackEngagementStart(String externalId, Catalog catalog, Article article, ZoomMethod trackMethod) {

        VolatileResources vr = Application.getVR();

        // The channel comes from the article's category; before the channel list has loaded, or
        // without a match, an empty channel id is sent.
        String channelId = channelJson.findChannelId(article.getCategoryName());
        String device = c1Pref.getC1SessionServiceId();

        Catalog mCatalog = catalog;
        track( new TrackEntity.Event[]{
                TrackEntity.Event.SERVICE_ID.initValue(vr.getString(R.string.celera_one_service_id)),
                TrackEntity.Event.SESSION_ID.initValue(device),
                TrackEntity.Event.ACTION.initValue("pageview"),
                TrackEntity.Event.CONTENT_ID.initValue(String.format(Locale.getDefault(),"publication/articleview/%s/%s/%s/%s/%s",
                        mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()), article.getExternalId(), article.getTitle())),
                TrackEntity.Event.CMS_ID.initValue(String.valueOf(mCatalog.getCatalog())),
                TrackEntity.Event.DOC_TYPE.initValue("article"),
                TrackEntity.Event.CHANNEL.initValue(channelId),
                TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.URL.initValue(String.format(Locale.getDefault(), "Page.%1$s.%2$s.%3$d.%4$d",formatDate(mCatalog.getPublished()), mCatalog.getNameOfCatalog(), getSectionNumber(article.getPage()),article.getPage()))
        });
    }

    /**
     * Tracks nothing when the catalog is null. The enrichment supplies the page, the section
     * number is derived from that page, and the enrichment URL goes into the content id before
     * "/impression".
     */
    @Override
    public void trackHotspot(Catalog catalog, Enrichment enrichment) {
        String device = c1Pref.getC1SessionServiceId();

        Catalog mCatalog = catalog;
        if( mCatalog != null ) {
            track( new TrackEntity.Event[]{
                TrackEntity.Event.SERVICE_ID.initValue(resources.getString(R.string.celera_one_service_id)),
                TrackEntity.Event.SESSION_ID.initValue(device),

                TrackEntity.Event.ACTION.initValue("pageview"),
                TrackEntity.Event.CONTENT_ID.initValue(String.format(Locale.getDefault(), "publication/external_hotspot/%s/%s/%s/%d/%d/%s/impression",
                        mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()), getSectionNumber(enrichment.getPage()), enrichment.getPage(), enrichment.getUrl())),
                TrackEntity.Event.URL.initValue(resources.getString(R.string.celera_one_base_url)),
                TrackEntity.Event.CMS_ID.initValue(String.valueOf(mCatalog.getCatalog())),
                TrackEntity.Event.DOC_TYPE.initValue("external_hotspot"),
                TrackEntity.Event.CHANNEL.initValue("app_004"),
                TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.URL.initValue(String.format(Locale.getDefault(), "Page.%1$s.%2$s.%3$d.%4$d", formatDate(mCatalog.getPublished()),
                        mCatalog.getNameOfCatalog(),
                        getSectionNumber(enrichment.getPage()),
                        enrichment.getPage()))
        });
        }
    }

    /**
     * Mirrors trackHotspot with "/click" at the end of the content id, and likewise skips a null
     * catalog.
     */
    @Override
    public void trackHotspotClicked(@Nullable Catalog catalog, Enrichment enrichment) {
        String device = c1Pref.getC1SessionServiceId();

        Catalog mCatalog = catalog;
        if( mCatalog != null ) {
                track(new TrackEntity.Event[]{
                        TrackEntity.Event.SERVICE_ID.initValue(resources.getString(R.string.celera_one_service_id)),
                        TrackEntity.Event.SESSION_ID.initValue(device),

                        TrackEntity.Event.ACTION.initValue("pageview"),
                        TrackEntity.Event.CONTENT_ID.initValue(String.format(Locale.getDefault(), "publication/external_hotspot/%s/%s/%s/%d/%d/%s/click",
                                mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()), getSectionNumber(enrichment.getPage()), enrichment.getPage(), enrichment.getUrl())),
                        TrackEntity.Event.URL.initValue(resources.getString(R.string.celera_one_base_url)),
                        TrackEntity.Event.CMS_ID.initValue(String.valueOf(mCatalog.getCatalog())),
                        TrackEntity.Event.DOC_TYPE.initValue("external_hotspot"),
                        TrackEntity.Event.CHANNEL.initValue("app_004"),
                        TrackEntity.Event.ORIGIN.initValue("app"),
                        TrackEntity.Event.URL.initValue(String.format(Locale.getDefault(), "Page.%1$s.%2$s.%3$d.%4$d",formatDate(mCatalog.getPublished()),
                                mCatalog.getNameOfCatalog(),
                                getSectionNumber(enrichment.getPage()),
                                enrichment.getPage()))
                });
        }
    }

    @Override
    public void trackPage(Catalog catalog, Section section, int pageKey) {

        VolatileResources vr = Application.getVR();

        String device = c1Pref.getC1SessionServiceId();

        final DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();
        // The category for the page comes from the database; when there is none, the empty name
        // matches an entry only if that entry's xml_name is also empty.
        Category category = databaseHelper.getCategoryByPage(catalog, pageKey);
        String categoryName = category != null ? category.getName() : "";

        String channelId = channelJson.findChannelId(categoryName);

        // Computed once and used in both the content id and the URL. For pageKey 7 in the first
        // section they end in "/1/7" and ".1.7".
        int section_nbr = getSectionNumber(pageKey);

        Catalog mCatalog = catalog;
        track( new TrackEntity.Event[]{
                TrackEntity.Event.SERVICE_ID.initValue(vr.getString(R.string.celera_one_service_id)),
                TrackEntity.Event.SESSION_ID.initValue(device),

                TrackEntity.Event.ACTION.initValue("pageview"),
                TrackEntity.Event.CONTENT_ID.initValue(String.format(Locale.getDefault(), "publication/pageview/%s/%s/%s/%d/%d",
                        mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()), section_nbr, pageKey)),
                TrackEntity.Event.CMS_ID.initValue(String.valueOf(mCatalog.getCatalog())),
                TrackEntity.Event.DOC_TYPE.initValue("page"),
                TrackEntity.Event.CHANNEL.initValue(channelId),
                TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.URL.initValue(String.format(Locale.getDefault(), "Page.%1$s.%2$s.%3$d.%4$d",
                        formatDate(mCatalog.getPublished()),
                        mCatalog.getNameOfCatalog(), section_nbr, pageKey))
        });

    }

    /**
     * The catalog must be non-null. The URL uses a lowercase "page." prefix, as in trackDownload,
     * but with the formatted date instead of the catalog number.
     */
    @Override
    public void trackPublicationOpening(Catalog catalog) {
        String device = c1Pref.getC1SessionServiceId();

        Catalog mCatalog = catalog;
        track(new TrackEntity.Event[]{
                TrackEntity.Event.SERVICE_ID.initValue(resources.getString(R.string.celera_one_service_id)),
                TrackEntity.Event.SESSION_ID.initValue(device),

                TrackEntity.Event.ACTION.initValue("pageview"),
                TrackEntity.Event.CONTENT_ID.initValue(String.format(Locale.getDefault(), "publication/publication/%s/%s/%s",
                        mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()))),
                TrackEntity.Event.CMS_ID.initValue(String.valueOf(mCatalog.getCatalog())),
                TrackEntity.Event.DOC_TYPE.initValue("publication"),
                TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.CHANNEL.initValue("app_002"),
                TrackEntity.Event.URL.initValue(String.format(Locale.getDefault(),"page.%1$s.%2$s",formatDate(mCatalog.getPublished()), mCatalog.getNameOfCatalog()))
        });
    }

    /**
     * Works without a catalog as well, in which case the content id omits the catalog parts and
     * the CMS id stays empty. With query "climate" and page 2 the URL is "Page.climate.2". The
     * query is inserted unchanged, so any slashes in it add segments to the content id.
     */
    @Override
    public void trackSearch(Catalog catalog, String query, Action action, int page) {

        VolatileResources vr = Application.getVR();

        String device = c1Pref.getC1SessionServiceId();

        Catalog mCatalog = catalog;
        String cmsId = "";
        // Default for a null catalog; it is replaced below when a catalog is present.
        String content_id = String.format(Locale.getDefault(), "publication/search/%s/%s", action.getText(), query);
        if (catalog != null) {
            content_id = String.format(Locale.getDefault(), "publication/search/%s/%s/%s/%s/%s",
                    mCatalog.getCustomer(), mCatalog.getFolderId(), adjustTitle(mCatalog.getTitle()), action.getText(), query);
            cmsId = String.valueOf(mCatalog.getCatalog());
        }
        track( new TrackEntity.Event[]{
                TrackEntity.Event.SERVICE_ID.initValue(vr.getString(R.string.celera_one_service_id)),
                TrackEntity.Event.SESSION_ID.initValue(device),

                TrackEntity.Event.ACTION.initValue("pageview"),
                TrackEntity.Event.CONTENT_ID.initValue(content_id),
                TrackEntity.Event.CMS_ID.initValue(cmsId),
                TrackEntity.Event.DOC_TYPE.initValue("search"),
                TrackEntity.Event.CHANNEL.initValue("17"),
                TrackEntity.Event.ORIGIN.initValue("app"),
                TrackEntity.Event.URL.initValue(String.format(Locale.getDefault(), "Page.%1$s.%2$d", query, page))
        });
    }


}
