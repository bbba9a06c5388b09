/*
 * Builds and binds the kiosk card list for one provisional, extending KioskContentAdapter with
 * five front page variants and a web card. buildPositionTypeMap lays out the rows in a fixed
 * order: the front page chosen by getFrontPageType, then the web card, then optional demo and
 * podcast rows, then YouTube, RSS, web view and teaser cards interleaved by resource priorities.
 * loadPublicationsForAppendixCards loads publications for each configured appendix card on the io
 * scheduler. It stores each result by card index in mAppendixCardsAndProvisionalsLists and calls
 * notifyDataSetChanged, so the front page rebinds with it. onCreateViewHolder inflates a layout
 * for each of this class's types, and onBindViewHolder fills their slots through the fill helpers
 * before handing over to the base class.
 */
package de.jalderel.areader.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.Keep

import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import com.trello.rxlifecycle3.kotlin.bindUntilEvent
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.VolatileResources
import com.velrotor.reader.dfp.DfpNativeAdHelper
import com.velrotor.reader.dfp.convertTitleToIssue
import com.velrotor.reader.ui.YoutubeContentItem
import com.velrotor.reader.ui.kioskcontent.AppendixCardViewHolder
import com.velrotor.reader.ui.kioskcontent.FrontPageCardViewHolder
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter
import com.velrotor.reader.ui.kioskcontent.OnListCollapsedListener
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder
import com.velrotor.reader.ui.kioskcontent.VideoCardViewHolder
import com.velrotor.reader.ui.kioskcontent.ViewHolder
import com.velrotor.reader.ui.kioskcontent.WebCardViewHolder
import com.velrotor.reader.ui.kioskcontent.YouTubeCardHelper
import com.velrotor.reader.ui.rss.CustomClassOverrider

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONObject

@Keep
class ShopselKioskContentAdapter(
                                       activity: BaseActivity,
                                       provisional: ProvisionalItem,
                                       teasers: List<Teaser>?,
                                       youtubeContentItems: List<YoutubeContentItem>?,
                                       rssList: List<FullRSS>?,
                                       isFirstKioskTab: Boolean,
                                       demoProvisional: ProvisionalItem?,
                                       isSectionUnderCoverCard: Boolean,
                                       collapsedListener: OnListCollapsedListener?,
                                      )
    : KioskContentAdapter(
            activity,
            provisional,
            teasers,
            youtubeContentItems,
            rssList,
            isFirstKioskTab,
            demoProvisional,
            isSectionUnderCoverCard,
            collapsedListener
) {
    /**
     * Log tag used by the appendix load error callback.
     */
    private val TAG = ShopselKioskContentAdapter::class.java.simpleName

    /**
     * Shows the appendix card only when list 0 of mAppendixCardsAndProvisionalsLists has items.
     * Slot 0 is null until its load finishes, so the card starts hidden and appears on the rebind
     * that notifyDataSetChanged triggers. Only the first appendix list is used here, however many
     * appendix cards are configured.
     */
    private fun fillAppendixCard(holder: ViewHolder) {
        val view = holder.mView.findViewById<LinearLayout>(R.id.kiosk_placeholder_view_appendix)
        // Layouts without the appendix placeholder are left untouched.
        if (view != null) {
            // set the content of Appendix card or unset card
            var customerTitles : List<ProvisionalItem>? = null
            if (mAppendixCardsAndProvisionalsLists != null && mAppendixCardsAndProvisionalsLists.size > 0) {
                if (mAppendixCardsAndProvisionalsLists.get(0) != null) {
                    customerTitles = mAppendixCardsAndProvisionalsLists.get(0)
                }
            }
            if (customerTitles != null && customerTitles.size > 0) {
                // The helper fills the card through a holder that wraps the whole item view, not
                // just the placeholder.
                val kioskAppendixCardHelper = MhnKioskAppendixCardHelper(mActivity, customerTitles)
                val appendixCardViewHolder = AppendixCardViewHolder(holder.itemView)
                kioskAppendixCardHelper.setupCardView(appendixCardViewHolder)
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * The first bind creates the ad view and adds it to the dfp_card frame; a rebind keeps the
     * frame's ad view, so it neither stacks a further ad nor requests one.
     */
    private fun fillDfpCard(holder: ViewHolder) {
        // A non-empty dfp_card frame means an earlier bind already added the ad view. A layout
        // without the frame counts as empty, so the ad view is created but has nowhere to be
        // attached.
        if ((holder.mView.findViewById<FrameLayout>(R.id.dfp_card)?.childCount ?: 0) > 0) return
        val dfpNativeAdHelper = DfpNativeAdHelper()
        val customerAndFolderId = mProvisional.customer + "/" + mProvisional.folderId
        // The ad targeting carries the customer/folderId title, converted by convertTitleToIssue,
        // under the key nozmhn_publication.
        val nozmhnPublicationId = convertTitleToIssue(customerAndFolderId)
        val targetingMap = HashMap<String, String>().apply {
            put("nozmhn_publication", nozmhnPublicationId)
        }
        val adView = dfpNativeAdHelper.createView(
            mActivity,
            mResources.getString(R.string.dfp_kiosk_card_id),
            targetingMap,
                object : DfpNativeAdHelper.AdListener {
                    override fun onClicked() {
                    }

                    // The frame becomes visible only once an ad has loaded, and the impression is
                    // recorded explicitly here.
                    override fun onLoaded(nativeCustomTemplateAd: NativeCustomTemplateAd?) {
                        holder.mView.findViewById<FrameLayout>(R.id.dfp_card)?.visibility =
                                View.VISIBLE
                        nativeCustomTemplateAd?.recordImpression()
                    }

                    // With no ad to show, the frame is hidden so that no empty space remains.
                    override fun onNoContent() {
                        holder.mView.findViewById<FrameLayout>(R.id.dfp_card)?.visibility = View.GONE
                    }
                })
        // FIT_START scales the ad image to fit and aligns it to the top start corner instead of
        // centring it.
        adView.findViewById<ImageView>(R.id.image)?.scaleType = ImageView.ScaleType.FIT_START
        holder.mView.findViewById<FrameLayout>(R.id.dfp_card)?.addView(adView)
    }

    /**
     * Fills the RSS slot with the first RSS item as the lead, plus the whole list. Nothing happens
     * without RSS items or when the layout lacks the RSS placeholder.
     */
    private fun fillRssView(holder: ViewHolder) {
        if (mRssItems != null && mRssItems.isNotEmpty()) {
            val rssContent = holder.mView.findViewById<LinearLayout>(R.id.kiosk_placeholder_view_rss)
            val rssCardViewHolder = RssCardViewHolder(holder.itemView)
            if (rssContent != null) {
                val rssCardHelper = CustomClassOverrider.getRssCardHelper(mActivity)
                rssCardHelper.setupCardView(mRssItems.get(0),
                    mRssItems,
                    mProvisional,
                    rssCardViewHolder,
                    true)
            }
        }
    }

    /**
     * Fills the video slot with the first YouTube item only; without YouTube items the slot is
     * left as inflated.
     */
    private fun fillYouTubeView(holder: ViewHolder) {
        if (mListOfYoutubeItems != null && mListOfYoutubeItems.isNotEmpty()) {
            val videoViewHolder = VideoCardViewHolder(holder.itemView)
            val youTubeCardHelper = YouTubeCardHelper(mActivity)
            youTubeCardHelper.setupYoutubeCard(mListOfYoutubeItems.get(0), videoViewHolder)
        }
    }

    /**
     * Starts one asynchronous load per entry in mAppendixCards and writes each result into slot i
     * of mAppendixCardsAndProvisionalsLists. Results may arrive in any order, yet each lands at
     * its own card's index. A card of type unrelated lists matching publications of its own
     * titles; any other type asks for publications related to the current provisional. Each
     * success callback runs on the main thread and calls notifyDataSetChanged, so fillAppendixCard
     * picks up the new list.
     */
    override fun loadPublicationsForAppendixCards() {
        val kioskRepository = mActivity.kioskRepository

        if (mAppendixCards != null && mAppendixCards.length() > 0) {
            for (i in 0 until mAppendixCards.length()) {
                // This reservation must come before the subscribe calls, because each callback
                // later uses set(i, ...) and would fail if slot i did not exist yet. The title is
                // reserved as well, so a skipped entry keeps the later titles at their indices.
                mAppendixCardsAndProvisionalsLists.add(i, null)
                mAppendixCardsTitles.add(i, "")
                // optJSONObject yields null for entries that are not objects; such slots keep
                // their null list and reserved title.
                val card = mAppendixCards.optJSONObject(i)
                if (card != null) {
                    val cardTitle = card.optString("title") ?: ""
                    mAppendixCardsTitles.set(i, cardTitle)
                    // The card's own titles are used only by the unrelated branch below.
                    val customerTitles = JSONHelper.toStringArray(card.optJSONArray("titles"))
                    val type = card.optString("type")
                    if (type == "unrelated") {
                        // This means that we should not show related articles, but all matching articles
                        val limit = card.optInt("limit", 14)
                        // The request runs on the io scheduler, ends with the activity's lifecycle
                        // and delivers its result on the main thread.
                        kioskRepository.getProvisionals(customerTitles, null, limit, 0, 0)
                                .bindToLifecycle(mActivity)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        { provisionals ->
                                            val uniqueCustomer = mutableListOf<String>()
                                            var lastCustomer = ""
                                            // Keeps the first item of each customer and drops
                                            // later ones, preserving the response order. For
                                            // example, customers A, A, B, A, C give A, B, C. The
                                            // list is not sorted here.
                                            val filteredAndSortedProvisionals = provisionals.provisionalItems.asSequence().filter {
                                                val currentCustomer = it.customer
                                                val isAddable = lastCustomer != currentCustomer && !uniqueCustomer.contains(currentCustomer)
                                                if (isAddable) {
                                                    uniqueCustomer.add(currentCustomer)
                                                    lastCustomer = currentCustomer
                                                }
                                                isAddable
                                            }.toList()
                                            mAppendixCardsAndProvisionalsLists.set(i, filteredAndSortedProvisionals)
                                            notifyDataSetChanged()
                                        },
                                        { error ->
                                            mAppendixCardsAndProvisionalsLists.set(i, emptyList())
                                            // On failure, slot i is set to an empty list, so
                                            // fillAppendixCard hides the card on its next bind
                                            // instead of waiting on null.
                                            L.e(TAG, "Loading of Apendix cards for index $i failed : ${error.message}, error")
                                        })
                    } else {
                        // Get relevant configuration to use for getRelated call. First see if the card
                        // has it's own configuration, otherwise fallback to root configuration.
                        var cardRelatedTags: String = card.optString("related_tags")
                        // A card value that is missing or empty falls back to the root config. The
                        // card keys and root keys differ for match tags (match_tags versus
                        // related_match_tags) and for mode (tags_mode versus related_tags_mode).
                        if (cardRelatedTags.isNullOrEmpty()) {
                            cardRelatedTags = mConfig.optString("related_tags")
                        }

                        var cardRelatedMatchTags: String = card.optString("match_tags")
                        if (cardRelatedMatchTags.isNullOrEmpty()) {
                            cardRelatedMatchTags = mConfig.optString("related_match_tags")
                        }

                        var cardRelatedTagsMode: String = card.optString("tags_mode")
                        if (cardRelatedTagsMode.isNullOrEmpty()) {
                            cardRelatedTagsMode = mConfig.optString("related_tags_mode")
                        }

                        // optInt gives 0 for a missing limit, so 0 means unset here. For example,
                        // a card without a limit and a root related_limit of 8 asks for 8.
                        var cardRelatedLimit: Int = card.optInt("limit")
                        if (cardRelatedLimit == 0) {
                            cardRelatedLimit = mConfig.optInt("related_limit")
                        }

                        // getRelated receives the current provisional as a customer/folderId pair
                        // and a customer/catalog pair; for example, customer abc with folder 12
                        // gives abc/12.
                        val customerAndFolderIds = arrayOf(mProvisional.customer + "/" + mProvisional.folderId)
                        val customerAndCatalogIds = arrayOf(mProvisional.customer + "/" + mProvisional.catalog)

                        val currentKioskTitle = UserConfig.getSelectedKiosk()
                        val currentKioskTitles = UserConfig.getTitles(currentKioskTitle)
                        // The kiosk customer is the part before the first slash of the selected
                        // kiosk's first title; for example, abc/123 gives abc. This needs the
                        // kiosk to have at least one title.
                        val currentKioskCustomer = currentKioskTitles[0].split("/".toRegex(), 0).get(0)
                        // Holds the leading kiosk issue, if there is one, followed by the related
                        // items. It is filled first inside flatMap and completed in the subscribe
                        // callback.
                        val provisionalsAfterGetProvisionalsPrepare = mutableListOf<ProvisionalItem>()
                        // Looks at up to 10 issues for the selected kiosk's titles; this
                        // subscription ends at the activity's DESTROY event.
                        kioskRepository.getProvisionals(currentKioskTitles,
                            null,
                            10,
                            0,
                            0)
                                .bindUntilEvent(mActivity, ActivityEvent.DESTROY)
                                .subscribeOn(Schedulers.io())
                                .flatMap<List<ProvisionalItem>> { provisionals ->
                                    // The first issue of the kiosk customer leads the list, unless
                                    // the current provisional is of that customer itself.
                                    provisionals.provisionalItems.firstOrNull { it.customer == currentKioskCustomer && it.customer != mProvisional.customer }
                                            ?.let { provisionalsAfterGetProvisionalsPrepare.add(it) }
                                    when {
                                        // Without such an issue, whenever the provisional's
                                        // customer differs from the kiosk customer the related
                                        // lookup is skipped and an empty result is produced.
                                        mProvisional.customer != currentKioskCustomer
                                                && provisionalsAfterGetProvisionalsPrepare.isEmpty() -> Single.just(emptyList<ProvisionalItem>())

                                        else -> {
                                            // Worked cases: provisional abc in kiosk abc gets a
                                            // related lookup with no lead, since the lead must be
                                            // of another customer. Provisional xyz in kiosk abc
                                            // with an abc issue gets that issue plus related
                                            // items. Provisional xyz with no abc issue gets an
                                            // empty list.
                                            kioskRepository.getRelated(customerAndFolderIds,
                                                customerAndCatalogIds,
                                                cardRelatedTags,
                                                cardRelatedMatchTags,
                                                cardRelatedTagsMode,
                                                cardRelatedLimit)
                                                    .map(ProvisionalItemExtractor.instance)
                                        }
                                    }

                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ provisionalList ->
                                    val uniqueCustomer = mutableSetOf<String>()
                                    // Set.add returns true only the first time a customer is seen,
                                    // so the filter keeps one item per customer, in response
                                    // order.
                                    val filteredList = provisionalList.filter { item ->
                                        uniqueCustomer.add(item.customer)
                                    }

                                    // Sorts newest first by publicationDate. This happens after
                                    // the per-customer filter, so the response order, not the
                                    // date, decides which item of a customer survives.
                                    val filteredAndSortedList: List<ProvisionalItem> =
                                            filteredList.sortedByDescending {it.publicationDate }

                                    // Related items follow the leading kiosk issue, which keeps
                                    // first place.
                                    provisionalsAfterGetProvisionalsPrepare.addAll(filteredAndSortedList)
                                    // Errors go to IgnoreErrorConsumer, so on failure slot i stays
                                    // null and the card stays hidden.
                                    mAppendixCardsAndProvisionalsLists.set(i, provisionalsAfterGetProvisionalsPrepare)
                                    notifyDataSetChanged()
                                }, IgnoreErrorConsumer.instance)
                    }
                }
            }
        }
    }

    /**
     * Member extension, so it can only be used inside this adapter. A null array gives an empty
     * list, and blank entries are dropped; for example, "a", " ", "b" gives a, b. Non-string
     * entries come back as their JSON text, which the web card relies on to parse region objects.
     */
    fun JSONArray?.toStringList(): List<String> {
        val result : List<String>
        if (this == null) {
            result = emptyList()
        } else {
            result = (0 until length())
                    .asSequence()
                    .map { optString(it) }
                    .filter { it.isNotBlank() }
                    .toList()
        }
        return result
    }

    /**
     * Lays out the rows: the front page first, the web card second, then demo and podcast rows on
     * the first tab only, then the content cards interleaved by priority.
     */
    override fun buildPositionTypeMap(): List<KioskItem> {
        val r: VolatileResources = mResources
        val webviewPriority: Int = r.getInteger(R.integer.card_priority_webview)
        val youtubePriority: Int = r.getInteger(R.integer.card_priority_youtube)
        val rssPriority: Int = r.getInteger(R.integer.card_priority_rss)
        val teaserPriority: Int = r.getInteger(R.integer.card_priority_article_teaser)

        // Each counter is the number of items of its source already placed, either in the front
        // page or as a row.
        var youtubeCounter = 0
        var teaserCounter = 0
        var rssCounter = 0
        var webviewCounter = 0
        val nbrOfYoutubeItems: Int = if (mListOfYoutubeItems != null) mListOfYoutubeItems.size else 0
        val nbrOfTeasers: Int = if (mTeasers != null) mTeasers.size else 0
        val nbrOfRssItems: Int = if (mRssItems != null) mRssItems.size else 0
        val nbrOfWebViewUrls: Int = if (mWebViewUrls != null) mWebViewUrls.size else 0
        val positionTypeList: MutableList<KioskItem>
        val frontPageType = getFrontPageType()

        positionTypeList = ArrayList<KioskItem>()
        val frontpageRssIsIncluded = frontPageType == FRONT_PAGE_YOUTUBE_RSS_TYPE || frontPageType == FRONT_PAGE_RSS_TEASER_TYPE
        val frontpageYoutubeIsIncluded = frontPageType == FRONT_PAGE_YOUTUBE_RSS_TYPE || frontPageType == FRONT_PAGE_YOUTUBE_TEASER_TYPE
        val frontpageTeaserIsIncluded = frontPageType == FRONT_PAGE_RSS_TEASER_TYPE || frontPageType == FRONT_PAGE_YOUTUBE_TEASER_TYPE

        // Items shown inside the front page count as placed, so the card rows start from the
        // second YouTube, RSS or teaser item.
        if (frontpageYoutubeIsIncluded) {
            youtubeCounter++
        }
        if (frontpageRssIsIncluded) {
            rssCounter++
        }
        if (frontpageTeaserIsIncluded) {
            teaserCounter++
        }

        // Doesn't matter how many teasers we have - if we need both teasers
        // in frontpage then teaser counter needs to be started from 2.
        if (frontPageType == FRONT_PAGE_TEASER_TEASER_TYPE) {
            teaserCounter++
            teaserCounter++
        }
        val front_page_index = -1 // always first item
        val card_list_index = -1
        positionTypeList.add(KioskItem(frontPageType, front_page_index, true))
        val web_card_index = 0
        positionTypeList.add(KioskItem(WEEKLI_WEB_CARD_TYPE, web_card_index, true))

        // The demo row needs a demo provisional and a DEMO_DOWNLOADED preference that is still
        // false, which it is when unset.
        val isDemoEligible = mDemoProvisional != null
                && !ReaderPreferenceUtilities.getPreferenceBoolean(DEMO_DOWNLOADED, false)
        if (mIsFirstKioskTab && isDemoEligible) {
            positionTypeList.add(KioskItem(DEMO_TYPE, card_list_index, false))
        }
        // One podcast row per module, each carrying its module index.
        if (mIsFirstKioskTab && !mPodcastModules.isEmpty()) {
            val count: Int = mPodcastModules.size
            for (i in 0 until count) {
                positionTypeList.add(KioskItem(PODCAST_TYPE, i))
            }
        }
        // Web view cards may follow the front page on any tab unless the resource restricts them
        // to the first kiosk tab.
        val allowWebViewAfterFrontPage: Boolean = mResources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab).not() ||
                mIsFirstKioskTab

        // The index only advances when it has reached a card priority
        var index = 1
        // The loop runs until every source is used up, and each block adds only once index has
        // reached its priority. With priorities web 1, YouTube 2, RSS 3 and teaser 4, the first
        // pass moves index from 1 to 5 and tries all four. With teaser 1 and the rest 2, the first
        // pass adds only a teaser, and later passes try all four. If no priority is 1 or lower,
        // index never moves, so at least one priority must be 1 or lower for any card to be added.
        while (youtubeCounter < nbrOfYoutubeItems || rssCounter < nbrOfRssItems
                || teaserCounter < nbrOfTeasers || webviewCounter < nbrOfWebViewUrls) {
            if (index >= webviewPriority) {
                if (webviewCounter < nbrOfWebViewUrls) {
                    if (allowWebViewAfterFrontPage) {
                        // The add helpers return the counter to continue from, which becomes the
                        // new count for their source.
                        webviewCounter = addWebViewCard(webviewCounter, positionTypeList)
                    } else {
                        // Web view URLs that may not be shown on this tab are still counted, so
                        // the loop condition can become false.
                        webviewCounter++
                    }
                }
                index++
            }
            if (index >= youtubePriority) {
                if (youtubeCounter < nbrOfYoutubeItems) {
                    positionTypeList.add(KioskItem(YOUTUBE_TYPE, youtubeCounter))
                    youtubeCounter++
                }
                index++
            }
            if (index >= rssPriority) {
                if (rssCounter < nbrOfRssItems) {
                    rssCounter = addRssCard(rssCounter, positionTypeList)
                }
                index++
            }
            if (index >= teaserPriority) {
                if (teaserCounter < nbrOfTeasers) {
                    teaserCounter = addTeaserCard(teaserCounter, positionTypeList)
                }
                index++
            }
        }
        return positionTypeList
    }

    /**
     * Picks the front page layout. One column defers to the base class, and the first kiosk tab
     * always gets the related-and-ad page. Otherwise the first pair present wins, in the order
     * YouTube+RSS, YouTube+teasers, RSS+teasers, with two teasers as the fallback even when there
     * are no teasers. For example, a later tab with YouTube and teasers but no RSS gives
     * FRONT_PAGE_YOUTUBE_TEASER_TYPE.
     */
    override fun getFrontPageType(): Int {
        val applicationContext: Context = Application.getAppContext()
        // Falls back to 2 columns when the resources are unavailable.
        val spanCount = applicationContext.resources?.getInteger(R.integer.kiosk_content_span_count) ?: 2

        var type: Int
        // RSS only counts toward the front page when there is more than one column.
        val hasMsa = spanCount > 1 && mRssItems != null && mRssItems.isNotEmpty()
        val hasYoutube = mListOfYoutubeItems != null && mListOfYoutubeItems.isNotEmpty()
        val hasTeasers = mTeasers != null && mTeasers.isNotEmpty()

        when {
            spanCount <= 1 -> type = super.getFrontPageType()

            mIsFirstKioskTab -> type = FRONT_PAGE_WITH_RELATED_AND_DFP_TYPE

            hasYoutube && hasMsa -> type = FRONT_PAGE_YOUTUBE_RSS_TYPE

            hasYoutube && hasTeasers -> type = FRONT_PAGE_YOUTUBE_TEASER_TYPE

            hasTeasers && hasMsa -> type = FRONT_PAGE_RSS_TEASER_TYPE

            else -> type = FRONT_PAGE_TEASER_TEASER_TYPE

        }
        return type
    }

    /**
     * This class's own types get their front page or web card layout wrapped in a holder; every
     * other view type is created by the base class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        when (viewType) {
            FRONT_PAGE_WITH_RELATED_AND_DFP_TYPE -> {
                val view: View = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_related_dfp, parent, false)
                holder = FrontPageCardViewHolder(view)
            }

            FRONT_PAGE_YOUTUBE_RSS_TYPE -> {
                val view: View = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_youtube_rss, parent, false)
                holder = FrontPageCardViewHolder(view)
            }

            FRONT_PAGE_YOUTUBE_TEASER_TYPE -> {
                val view: View = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_youtube_teaser, parent, false)
                holder = FrontPageCardViewHolder(view)
            }

            FRONT_PAGE_RSS_TEASER_TYPE -> {
                val view: View = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_rss_teaser, parent, false)
                holder = FrontPageCardViewHolder(view)
            }

            FRONT_PAGE_TEASER_TEASER_TYPE -> {
                val view: View = mInflater.inflate(R.layout.kiosk_frontpage_place_holder_item_teaser_teaser, parent, false)
                holder = FrontPageCardViewHolder(view)
            }

            WEEKLI_WEB_CARD_TYPE -> {
                val view: View = mInflater.inflate(R.layout.kiosk_webview, parent, false)
                holder = WebCardViewHolder(view)
            }
            else -> {
                holder = super.onCreateViewHolder(parent, viewType)
            }
        }
        return holder
    }

    /**
     * Fills this class's own row types first, then always calls the base bind, so these types also
     * pass through super.onBindViewHolder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: KioskItem? = mPositionTypeList.get(position)
        // Every position is expected to hold an item; a null entry throws here.
        val type: Int = item!!.mType
        val webCardTitles: List<String>

        when (type) {
            FRONT_PAGE_YOUTUBE_TEASER_TYPE -> {
                // Each front page variant fills the shared front page card and the appendix card,
                // then its own slots. Teaser slots use teaser index 0, and index 1 for the second
                // slot.
                mKioskContentFactory.fillFrontPageCard(holder as FrontPageCardViewHolder)
                fillAppendixCard(holder)
                fillYouTubeView(holder)
                // Without teasers, the teaser slot stays as inflated.
                if (mTeasers.size > 0) {
                    val teaserContent = holder.mView.findViewById<LinearLayout>(R.id.kiosk_placeholder_view_teaser_1)
                    val teaserViewHolder = TeaserCardViewHolder(teaserContent)
                    mKioskContentFactory.fillTeaserCard(0, teaserViewHolder)
                }
            }

            FRONT_PAGE_RSS_TEASER_TYPE -> {
                mKioskContentFactory.fillFrontPageCard(holder as FrontPageCardViewHolder)
                fillAppendixCard(holder)
                fillRssView(holder)
                if (mTeasers.size > 0) {
                    val teaserContent = holder.mView.findViewById<LinearLayout>(R.id.kiosk_placeholder_view_teaser_1)
                    val teaserViewHolder = TeaserCardViewHolder(teaserContent)
                    mKioskContentFactory.fillTeaserCard(0, teaserViewHolder)
                }
            }

            FRONT_PAGE_TEASER_TEASER_TYPE -> {
                mKioskContentFactory.fillFrontPageCard(holder as FrontPageCardViewHolder)
                fillAppendixCard(holder)
                if (mTeasers.size > 0) {
                    val teaserContent = holder.mView.findViewById<LinearLayout>(R.id.kiosk_placeholder_view_teaser_1)
                    val teaserViewHolder = TeaserCardViewHolder(teaserContent)
                    mKioskContentFactory.fillTeaserCard(0, teaserViewHolder)
                }
                // The second slot needs at least two teasers; for example, a single teaser fills
                // only the first slot.
                if (mTeasers.size > 1) {
                    val teaserContent = holder.mView.findViewById<LinearLayout>(R.id.kiosk_placeholder_view_teaser_2)
                    val teaserViewHolder = TeaserCardViewHolder(teaserContent)
                    mKioskContentFactory.fillTeaserCard(1, teaserViewHolder)
                }
            }

            FRONT_PAGE_YOUTUBE_RSS_TYPE -> {
                mKioskContentFactory.fillFrontPageCard(holder as FrontPageCardViewHolder)
                fillAppendixCard(holder)
                fillYouTubeView(holder)
                fillRssView(holder)
            }

            FRONT_PAGE_WITH_RELATED_AND_DFP_TYPE -> {
                mKioskContentFactory.fillFrontPageCard(holder as FrontPageCardViewHolder)
                fillAppendixCard(holder)
                // The related-and-ad page has no content slots of its own, only the appendix card
                // and the ad.
                fillDfpCard(holder)
            }

            WEEKLI_WEB_CARD_TYPE -> {
                // Each regions entry is the JSON text of an object with a titles array. If the
                // current customer/folderId is among a region's titles, that region's first title
                // becomes products, and a later match replaces an earlier one. For example, a
                // region with titles a/1 and a/2 and a provisional a/2 gives a/1.
                webCardTitles = mConfig.optJSONArray("regions").toStringList()
                var products = ""
                if (webCardTitles != null && webCardTitles.isNotEmpty()) {
                    webCardTitles.forEach { productJSONObject ->
                        val titles = JSONHelper.toStringArray(
                            JSONObject(productJSONObject).optJSONArray("titles")
                        )
                        titles.forEach { title ->
                            if (title == mProvisional.customer + "/" + mProvisional.folderId) {
                                products = titles[0]
                            }
                        }
                    }
                    // The web card is set up even when no region matched, with products still at
                    // its initial value.
                    val helper = ShopselWebViewCardHelper(mActivity)
                    helper.setupWebViewCard(products,
                            holder as WebCardViewHolder)
                } else {
                    // Without regions, the root titles array follows the same rule as a single
                    // region. A root config without titles makes products the current
                    // customer/folderId itself.
                    val titles: List<String> = mConfig.optJSONArray("titles").toStringList()
                    if (titles != null && titles.isNotEmpty()) {
                        titles.forEach { title ->
                            if (title == mProvisional.customer + "/" + mProvisional.folderId) {
                                products = titles[0]
                            }
                        }
                    } else {
                        products = mProvisional.customer + "/" + mProvisional.folderId
                    }
                    val helper = ShopselWebViewCardHelper(mActivity)
                    helper.setupWebViewCard(products, holder as WebCardViewHolder)
                }
            }
        }
        // Base binding runs for every position after the type-specific filling.
        super.onBindViewHolder(holder, position)
    }

    companion object {
        /**
         * View type ids used both in KioskItem rows and in onCreateViewHolder; they must stay
         * distinct from each other.
         */
        private const val FRONT_PAGE_YOUTUBE_RSS_TYPE = 100
        private const val FRONT_PAGE_YOUTUBE_TEASER_TYPE = 101
        private const val FRONT_PAGE_RSS_TEASER_TYPE = 102
        private const val FRONT_PAGE_TEASER_TEASER_TYPE = 103
        private const val WEEKLI_WEB_CARD_TYPE = 104
        private const val FRONT_PAGE_WITH_RELATED_AND_DFP_TYPE = 105
    }
}
