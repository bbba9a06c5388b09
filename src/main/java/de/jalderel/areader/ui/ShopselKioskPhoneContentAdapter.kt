/*
 * Builds the card list for a kiosk tab and adds three card kinds to what KioskContentAdapter
 * already shows: an appendix card of related or unrelated publications, a DFP native ad card and a
 * web view card. buildPositionTypeMap returns the ordered KioskItem list. onBindViewHolder reads
 * each position's type from mPositionTypeList and fills the added cards. onCreateViewHolder
 * inflates holders for the two new view types and hands every other type to the base class.
 * loadPublicationsForAppendixCards fills mAppendixCardsAndProvisionalsLists on IO threads and
 * calls notifyDataSetChanged on the main thread, after which fillAppendixCard can show slot 0.
 */
package de.jalderel.areader.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.kotlin.bindToLifecycle
import com.trello.rxlifecycle3.kotlin.bindUntilEvent
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.dfp.DfpNativeAdHelper
import com.velrotor.reader.dfp.convertTitleToIssue
import com.velrotor.reader.ui.YoutubeContentItem
import com.velrotor.reader.ui.kioskcontent.AppendixCardViewHolder
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter
import com.velrotor.reader.ui.kioskcontent.OnListCollapsedListener
import com.velrotor.reader.ui.kioskcontent.ViewHolder
import com.velrotor.reader.ui.kioskcontent.WebCardViewHolder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject

@Keep
/**
 * Kiosk adapter that adds appendix, DFP ad and web view cards
 */
class ShopselKioskPhoneContentAdapter(activity: BaseActivity, provisional: ProvisionalKt.ProvisionalItem,
                                      teasers: List<Teaser>?,
                                      youtubeContentItems: List<YoutubeContentItem>?,
                                      rssList: List<FullRSS>?, isFirstKioskTab: Boolean,
                                      demoProvisional: ProvisionalKt.ProvisionalItem?, isSectionUnderCoverCard: Boolean,
                                      collapsedListener: OnListCollapsedListener?) : KioskContentAdapter(activity, provisional, teasers,
        youtubeContentItems, rssList, isFirstKioskTab, demoProvisional, isSectionUnderCoverCard, collapsedListener) {

    private val TAG = ShopselKioskPhoneContentAdapter::class.java.simpleName

    companion object {
        /**
         * View type ids for the two added card kinds. The when blocks here check them before
         * falling back to the base class, so an equal id in the base class would be shadowed.
         */
        private const val SHOPSEL_WEB_CARD_TYPE = 104
        private const val DFP_CARD_TYPE = 105
    }

    private fun fillAppendixCard(holder: AppendixCardViewHolder) {
        // Only the first appendix slot is read. A missing outer list, a null slot whose load has
        // not finished, or an empty result all lead to the GONE branch.
        val lst = if (mAppendixCardsAndProvisionalsLists != null && mAppendixCardsAndProvisionalsLists.size > 0 && mAppendixCardsAndProvisionalsLists[0] != null) mAppendixCardsAndProvisionalsLists[0] else null
        if (lst != null && lst.size > 0) {
            // Each bind creates a new helper and a new AppendixCardViewHolder that wraps the same
            // itemView.
            MhnKioskAppendixCardHelper(mActivity,lst).setupCardView(AppendixCardViewHolder(holder.itemView))
            holder.itemView.visibility = View.VISIBLE
        } else {
            holder.itemView.visibility = View.GONE
        }
    }

    private class DfpCardViewHolder(view: View) : ViewHolder(view) {
        /**
         * The field is nullable, so if the layout lacks dfp_card, every use below does nothing
         * through the safe calls.
         */
        val cardView: CardView? = view.findViewById<CardView>(R.id.dfp_card)
    }

    private fun fillDfpCard(holder: DfpCardViewHolder) {
        // A card that already holds its ad view keeps it, so a rebind neither stacks a further
        // ad nor requests one.
        if ((holder.cardView?.childCount ?: 0) > 0) return
        val factory = DfpNativeAdHelper()
        // The targeting value comes from "customer/folderId" (customer "abc" and folder "x1" give
        // "abc/x1"), passed through convertTitleToIssue and sent under the key nozmhn_publication.
        val issue = convertTitleToIssue(mProvisional.customer + "/" +mProvisional.folderId)
        val params = HashMap<String,String>().apply { put("nozmhn_publication", issue) }
        // The listener only toggles visibility: the card is hidden when no ad arrives and shown
        // once one loads, while clicks are ignored. Until a callback runs, the card keeps its
        // layout's visibility.
        val adView = factory.createView(mActivity,mResources.getString(R.string.dfp_kiosk_card_id), params, object : DfpNativeAdHelper.AdListener {
            override fun onNoContent() {
                holder.cardView?.visibility = View.GONE
            }

            override fun onLoaded(ad: NativeCustomTemplateAd?) {
                holder.cardView?.visibility = View.VISIBLE
            }

            override fun onClicked() {
            }
        })
        // If the ad view has an image, it is aligned to the start instead of centred.
        adView.findViewById<ImageView?>(R.id.image)?.scaleType = ImageView.ScaleType.FIT_START
        holder.cardView?.addView(adView)
    }

    /**
     * Builds the kiosk card list including appendix, DFP and web view cards.
     */
    override fun buildPositionTypeMap(): MutableList<KioskItem> {
        val resources = mResources
        // These integer resources decide when each source starts to contribute cards in the loop
        // below.
        val webViewPriority = resources.getInteger(R.integer.card_priority_webview)
        val youtubePriority = resources.getInteger(R.integer.card_priority_youtube)
        val rssPriority = resources.getInteger(R.integer.card_priority_rss)
        val articleTeaserPriority = resources.getInteger(R.integer.card_priority_article_teaser)
        val youtubeCount = if (mListOfYoutubeItems != null) mListOfYoutubeItems.size else 0
        val categoryCount = if (mCategories != null) mCategories.size else 0
        // RSS adds at most one card, however many feeds are present.
        val rssCount = if (mRssItems != null && mRssItems.size > 0) 1 else 0
        val webViewCount = if (mWebViewUrls != null) mWebViewUrls.size else 0
        var youtubeItemIndex = 0
        var rssIndex = 0
        var categoryIndex = 0
        var webViewIndex = 0
        val list = ArrayList<KioskItem>()
        if (mProvisional != null && mProvisional.topStory != null) {
            // A top story counts as portrait only when its height exceeds 1.2 times its width. For
            // example, 1300x1000 gives 1300 > 1200, so portrait, while 1200x1000 is not greater,
            // so landscape.
            if (mProvisional.topStory!!.imageHeight > mProvisional.topStory!!.imageWidth * 1.2f) {
                list.add(KioskItem(TOP_STORY_PORTRAIT_TYPE, 0))
            } else {
                list.add(KioskItem(TOP_STORY_LANDSCAPE_TYPE, 0))
            }
        } else if (mProvisional != null) {
            // Without a top story, more than one front page selects the multi-page card.
            val type = if (mProvisional.frontPages.size > 1)
                FRONT_PAGES_TYPE
            else
                FRONT_PAGE_TYPE
            list.add(KioskItem(type, -1, false))
        }
        // The demo card needs a demo provisional and DEMO_DOWNLOADED still false. An unset
        // preference reads as false.
        val shouldShowDemoCoverCard = mDemoProvisional != null && !ReaderPreferenceUtilities.getPreferenceBoolean(DEMO_DOWNLOADED, false)
        if (mIsFirstKioskTab && shouldShowDemoCoverCard) {
            list.add(KioskItem(DEMO_TYPE, -1, false))
        }
        // The appendix entry is always added. fillAppendixCard hides it while it has no data.
        list.add(KioskItem(APPENDIX_TYPE, 0, false))   /* Appendix cards */
        if (mIsFirstKioskTab) {
            list.add(KioskItem(DFP_CARD_TYPE, -1, false))
        }
        if (mIsFirstKioskTab && !mPodcastModules.isEmpty()) {
            // Add each podcast module card
            for (i in mPodcastModules.indices) {
                list.add(KioskItem(PODCAST_TYPE, i))
            }
        }
        // Customers whose name starts with "shjournal" get no web card.
        if (!mProvisional.customer.startsWith("shjournal"))
            list.add(KioskItem(SHOPSEL_WEB_CARD_TYPE, 0, false))
        /**
         * Iterate until all lists have reached their last value and then build
         * the view type map.
         */
        val useWebViewCardInRegionalCategory = !(resources.getBoolean(R.bool.kiosk_web_view_only_in_first_kiosk_tab) && !mIsFirstKioskTab)
        var currentPriority = 1
        // Each pass adds at most one card per source, in webview, youtube, rss, category order,
        // and stops once every source is used up. A source's card can only appear after
        // currentPriority reaches its priority. currentPriority only grows inside a matched block,
        // so if all four priorities are above 1, currentPriority never increases and the loop
        // never ends.
        while (youtubeItemIndex < youtubeCount || rssIndex < rssCount || categoryIndex < categoryCount || webViewIndex < webViewCount) {
            // Worked case with priorities webview 3, youtube 1, rss 1, teaser 1. In pass 1,
            // webview is skipped (1 < 3), youtube raises currentPriority to 2, rss to 3, and
            // teaser to 4. In pass 2, every block fires, so webview cards start one pass later
            // than the others.
            if (currentPriority >= webViewPriority) {
                if (webViewIndex < webViewCount) {
                    if (useWebViewCardInRegionalCategory)
                        // When web cards are suppressed the index is still advanced, so this
                        // source runs out and the loop can end. Otherwise the value returned by
                        // addWebViewCard becomes the next index.
                        webViewIndex = addWebViewCard(webViewIndex, list)
                    else
                        webViewIndex++
                }
                currentPriority++
            }
            if (currentPriority >= youtubePriority) {
                if (youtubeItemIndex < youtubeCount) {
                    list.add(KioskItem(YOUTUBE_TYPE, youtubeItemIndex))
                    youtubeItemIndex++
                }
                currentPriority++
            }

            if (currentPriority >= rssPriority) {
                if (rssIndex < rssCount) {
                    list.add(KioskItem(RSS_TYPE, rssIndex))
                    rssIndex++
                }
                currentPriority++
            }

            if (currentPriority >= articleTeaserPriority) {
                if (categoryIndex < categoryCount) {
                    // The last argument is true only when there is exactly one category.
                    addCategoryListCard(categoryIndex++, list, mCategories.size == 1)
                }
                currentPriority++
            }
        }
        return list
    }

    override fun loadPublicationsForAppendixCards() {

        val kioskRepository = mActivity.kioskRepository

        // A null or empty mAppendixCards leaves both appendix lists untouched.
        if (mAppendixCards != null && mAppendixCards.length() > 0) {
            val appendixCardsCount = mAppendixCards.length()
            for (i in 0 until appendixCardsCount) {
                // A null placeholder and an empty title are added first so that slot i exists before
                // the asynchronous result writes to it. Both are kept even when the entry is not a
                // JSON object and gets skipped, so titles stay aligned with their card indices.
                mAppendixCardsAndProvisionalsLists.add(i, null)
                mAppendixCardsTitles.add(i, "")
                val obj = mAppendixCards.optJSONObject(i) ?: continue
                mAppendixCardsTitles[i] = obj.optString("title") ?: ""
                val titles = JSONHelper.toStringArray(obj.optJSONArray("titles"))
                // "unrelated" loads provisionals for the entry's own titles. Any other type,
                // including a missing one, takes the related path below.
                if (obj.optString("type") == "unrelated") {
                    // The limit defaults to 14 when the entry has none. bindToLifecycle ties the
                    // subscription to the activity, and each result is handled on the main thread.
                    kioskRepository.getProvisionals(
                        listOfFolderIds = titles,
                        limit = obj.optInt("limit", 14)
                    )
                        .bindToLifecycle(mActivity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                            val lstOfCustomers = ArrayList<String>()
                            val lstOfFirstItemPerCustomer = ArrayList<ProvisionalKt.ProvisionalItem>()
                            // Remove results from same customer
                            var currentCustomer = ""
                            // Keeps the first item for each customer. For example, customers A, A,
                            // B, A, C yield the items for A, B and C in that order.
                            result.provisionalItems.asSequence().forEach { item ->
                                val customer = item.customer
                                if (currentCustomer != customer && !lstOfCustomers.contains(customer)) {
                                    lstOfFirstItemPerCustomer.add(item)
                                    lstOfCustomers.add(customer)
                                    currentCustomer = customer
                                }
                            }
                            // Slot i receives the filtered list. notifyDataSetChanged then rebinds
                            // all cards, including the appendix card that reads slot 0.
                            mAppendixCardsAndProvisionalsLists[i] = lstOfFirstItemPerCustomer
                            // Update number of cards immediately
                            notifyDataSetChanged()
                        },
                            { err ->
                                mAppendixCardsAndProvisionalsLists[i] = emptyList()
                                // On failure the slot becomes an empty list, so fillAppendixCard
                                // hides the card, and the error message is logged with the index.
                                L.e(TAG, "Loading of Apendix cards for index $i failed : ${err.message}, error")
                            }
                        )
                } else {
                    // Related
                    var tags = obj.optString("related_tags")
                    // Each related parameter falls back to the matching mConfig key when the entry
                    // gives an empty string, or 0 for the limit.
                    if (tags == "") tags = mConfig.optString("related_tags")
                    var matchTags = obj.optString("match_tags")
                    if (matchTags == "") matchTags = mConfig.optString("related_match_tags")
                    var tagsMode = obj.optString("tags_mode")
                    if (tagsMode == "") tagsMode = mConfig.optString("related_tags_mode")
                    var limit = obj.optInt("limit")
                    if (limit == 0)  limit = mConfig.optInt("related_limit")

                    val lstOfFolderIds = arrayOf(mProvisional.customer + "/" + mProvisional.folderId)
                    val lstOfCatalogs = arrayOf(mProvisional.customer + "/" + mProvisional.catalog)
                    val kioskTitles = UserConfig.getTitles(UserConfig.getSelectedKiosk())
                    // The kiosk customer is the part before the first "/" of the selected kiosk's
                    // first title, so "abc/x1" gives "abc".
                    val kioskCustomer = kioskTitles[0].split(Regex("/"))[0]
                    var currentCustomer = ""
                    // This list is captured by both lambdas. flatMap fills it on the IO thread and
                    // subscribe appends to it on the main thread.
                    val lstOfFirstItemFromCustomer = ArrayList<ProvisionalKt.ProvisionalItem>()
                    // A first query loads up to 10 provisionals of the selected kiosk to find one
                    // item from the kiosk customer. The subscription is disposed when the activity
                    // reaches DESTROY.
                    kioskRepository.getProvisionals(kioskTitles, limit = 10)
                        .bindUntilEvent(mActivity, ActivityEvent.DESTROY)
                        .subscribeOn(Schedulers.io())
                        .flatMap { result ->
                            result.provisionalItems.asSequence().forEach { item ->
                                val customer = item.customer
                                // Keep the first item of the selected kiosk's customer unless it is the current customer
                                if (mProvisional.customer != customer &&
                                        currentCustomer == "" &&
                                        customer == kioskCustomer) {
                                    lstOfFirstItemFromCustomer.add(item)
                                    currentCustomer = customer
                                }
                            }
                            // If the current customer differs from the kiosk customer and no
                            // kiosk-customer item was found, the related query is skipped. When
                            // the two customers are equal, the list stays empty because the loop
                            // never adds, yet getRelated still runs.
                            if (mProvisional.customer != kioskCustomer && lstOfFirstItemFromCustomer.isEmpty()) {
                                // No item of the selected kiosk's customer: show no related publications
                                Single.just(emptyList<ProvisionalKt.ProvisionalItem>())
                            } else {
                                kioskRepository.getRelated(lstOfFolderIds, lstOfCatalogs, tags, matchTags, tagsMode, limit)
                                    .map {
                                        it.provisionalItems
                                    }
                            }
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ lst ->
                            // Remove results from same customer
                            lstOfFirstItemFromCustomer.addAll(
                                    lst.distinctBy { it.customer }
                                    .sortedByDescending { it.publicationDate })
                            // The final slot holds the kiosk-customer item first, if any, then the
                            // related items. Those keep one item per customer (the first seen) and
                            // are sorted newest publicationDate first. The error handler does
                            // nothing, so on failure the slot stays null and the card stays
                            // hidden.
                            mAppendixCardsAndProvisionalsLists[i] = lstOfFirstItemFromCustomer
                            // Update number of cards immediately
                            notifyDataSetChanged()
                        }, {})
                }
            }
        }
    }

     /**
      * A member extension, usable only inside this class. It turns a null array into an empty
      * list, converts entries with optString and drops blank ones.
      */
     fun JSONArray?.toStringList(): List<String> {
        if (this != null) {
            return (0 until this.length()).asSequence()
                .map { index -> this.optString(index) }
                .filter(String::isNotBlank)
                .toList()
        }
        return emptyList()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Filling the appendix card waits until the base class has bound the holder.
        var shouldBindAppendixCard = false
        when (mPositionTypeList[position].mType) {
            APPENDIX_TYPE -> shouldBindAppendixCard = true
            DFP_CARD_TYPE -> fillDfpCard(holder as DfpCardViewHolder)
            SHOPSEL_WEB_CARD_TYPE -> {
                // First check if the mConfig config contains regions, else check titles
                val regions = mConfig.optJSONArray("regions").toStringList()
                var usedWebViewTitle = ""
                if (regions.isNotEmpty()) {
                    for (r in regions) {
                        val regionObj = JSONObject(r)
                        val regionsTitles = JSONHelper.toStringArray(regionObj.optJSONArray("titles"))
                        for (title in regionsTitles) {
                            // When "customer/folderId" appears in a region's titles, that region's
                            // first title is used. A later matching region overwrites an earlier
                            // one, and no match leaves the empty title.
                            if (title == mProvisional.customer + "/" + mProvisional.folderId) {
                                // Show the first title related to the current selected kiosk edition
                                usedWebViewTitle = regionsTitles[0]
                            }
                        }
                    }
                    ShopselWebViewCardHelper(mActivity).setupWebViewCard(usedWebViewTitle, holder as WebCardViewHolder)
                } else { // Regions do not exist, find title
                    val titles = mConfig.optJSONArray("titles").toStringList()
                    if (titles.isNotEmpty()) { // Get the title specified including category if it exists
                        for (title in titles) {
                            // With a flat titles list, any match selects the list's first entry.
                            // No match keeps the empty title.
                            if (title == mProvisional.customer + "/" + mProvisional.folderId) {
                                // The current folder is configured: use the first configured title
                                usedWebViewTitle = titles[0]
                            }
                        }
                    } else { // Construct title including category
                        // Without regions or titles, the current "customer/folderId" itself is the
                        // web view title.
                        usedWebViewTitle = mProvisional.customer + "/" + mProvisional.folderId
                    }
                    ShopselWebViewCardHelper(mActivity).setupWebViewCard(usedWebViewTitle, holder as WebCardViewHolder)
                }
            }
        }
        // The base class binds every position, including the added types, after the DFP and web
        // card work above.
        super.onBindViewHolder(holder, position)
        if (shouldBindAppendixCard) fillAppendixCard(holder as AppendixCardViewHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only the two added view types are inflated here. All others go to KioskContentAdapter.
        return when (viewType) {
            SHOPSEL_WEB_CARD_TYPE -> {
                val view = mInflater.inflate(R.layout.kiosk_webview, parent, false)
                WebCardViewHolder(view)
            }
            DFP_CARD_TYPE -> {
                val view = mInflater.inflate(R.layout.kiosk_dfp_card, parent, false)
                DfpCardViewHolder(view)
            }
            else -> super.onCreateViewHolder(parent,viewType)
        }
    }
}
