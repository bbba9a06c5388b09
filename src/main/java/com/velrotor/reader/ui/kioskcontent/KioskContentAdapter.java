package com.velrotor.reader.ui.kioskcontent;

import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.ImageLoadingKt;
import com.velrotor.reader.ui.WebActivity;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The cards of an issue in the kiosk: the front page, then cards of its teasers (singly or
 * as category lists), videos, RSS entries, web pages, the demo issue, podcasts and appendix rows
 * of further publications. Subclasses decide the order (buildPositionTypeMap) and what the
 * appendix rows hold (loadPublicationsForAppendixCards); both run once when the adapter is made.
 * The kiosk's settings (mConfig) are the app config's settings overlaid with the selected kiosk's
 * own entry.
 */
public abstract class KioskContentAdapter extends RecyclerView.Adapter<ViewHolder> {
    public static final int FRONT_PAGE_TYPE = 1;
    public static final int TEASER_TYPE = 2;
    public static final int CATEGORY_LIST_TYPE = 4;
    public static final int YOUTUBE_TYPE = 5;
    public static final int WEB_TYPE = 6;
    public static final int DEMO_TYPE = 10;
    public static final int FRONT_PAGES_TYPE = 12;
    public static final int TOP_STORY_PORTRAIT_TYPE = 15;
    public static final int TOP_STORY_LANDSCAPE_TYPE = 16;
    public static final int RSS_TYPE = 17;
    public static final int APPENDIX_TYPE = 18;
    public static final int PODCAST_TYPE = 20;

    /** Preference set once the demo issue was opened; the demo card is offered until then. */
    public static final String DEMO_DOWNLOADED = "has_demo_catalog_been_downloaded";

    /** One card: its type, the index of its content in that type's list, whether it spans all columns. */
    public static class KioskItem {
        public final int mType;
        public final int mIndex;
        public final boolean mFullSpan;

        public KioskItem(int type, int index, boolean fullSpan) {
            mType = type;
            mIndex = index;
            mFullSpan = fullSpan;
        }

        public KioskItem(int type, int index) {
            this(type, index, false);
        }
    }

    protected final BaseActivity mActivity;
    protected final ProvisionalKt.ProvisionalItem mProvisional;
    protected final VolatileResources mResources;
    protected final LayoutInflater mInflater;
    protected final JSONObject mConfig;
    protected final List<Teaser> mTeasers;
    protected final List<YoutubeContentItem> mListOfYoutubeItems;
    protected final List<FullRSS> mRssItems;
    /** The teasers' categories, in the order they first appear. */
    protected final List<String> mCategories = new ArrayList<>();
    protected final List<String> mWebViewUrls = new ArrayList<>();
    protected final List<JSONObject> mPodcastModules = new ArrayList<>();
    protected final JSONArray mAppendixCards;
    protected final List<String> mAppendixCardsTitles = new ArrayList<>();
    /** Per appendix card its publications; null while they load. */
    protected final List<List<ProvisionalKt.ProvisionalItem>> mAppendixCardsAndProvisionalsLists = new ArrayList<>();
    protected final ProvisionalKt.ProvisionalItem mDemoProvisional;
    protected final boolean mIsFirstKioskTab;
    protected final boolean mIsSectionUnderCoverCard;
    protected final OnListCollapsedListener mCollapsedListener;
    protected final KioskContentFactory mKioskContentFactory;
    protected List<KioskItem> mPositionTypeList;
    private final Set<Integer> mExpandedCategories = new HashSet<>();

    public KioskContentAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers,
                               List<YoutubeContentItem> youtubeContentItems, List<FullRSS> rssList, boolean isFirstKioskTab,
                               ProvisionalKt.ProvisionalItem demoProvisional, boolean isSectionUnderCoverCard,
                               OnListCollapsedListener collapsedListener) {
        mActivity = activity;
        mProvisional = provisional;
        mTeasers = teasers;
        mListOfYoutubeItems = youtubeContentItems;
        mRssItems = rssList;
        mIsFirstKioskTab = isFirstKioskTab;
        mDemoProvisional = demoProvisional;
        mIsSectionUnderCoverCard = isSectionUnderCoverCard;
        mCollapsedListener = collapsedListener;
        mResources = Application.getVR();
        mInflater = LayoutInflater.from(activity);
        mKioskContentFactory = new KioskContentFactory(activity, provisional, teasers);
        mConfig = kioskConfig();
        mAppendixCards = mConfig.optJSONArray("appendix_cards");
        if (teasers != null) {
            for (Teaser teaser : teasers) {
                if (!teaser.getCategory().isEmpty() && !mCategories.contains(teaser.getCategory())) {
                    mCategories.add(teaser.getCategory());
                }
            }
            if (mCategories.size() == 1) {
                mExpandedCategories.add(0);
            }
        }
        JSONArray urls = mConfig.optJSONArray("webViewUrls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            mWebViewUrls.add(urls.optString(i));
        }
        JSONArray podcasts = mConfig.optJSONArray("podcasts");
        for (int i = 0; podcasts != null && i < podcasts.length(); i++) {
            if (podcasts.optJSONObject(i) != null) {
                mPodcastModules.add(podcasts.optJSONObject(i));
            }
        }
        mPositionTypeList = buildPositionTypeMap();
        loadPublicationsForAppendixCards();
    }

    private static JSONObject kioskConfig() {
        AppConfig.Config config = AppConfig.getConfig();
        try {
            JSONObject merged = new JSONObject(config.getSettings().toString());
            JSONObject kiosk = config.getNavigation().getSelectedKiosk();
            if (kiosk != null) {
                for (Iterator<String> keys = kiosk.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, kiosk.get(key));
                }
            }
            return merged;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the cards in their order */
    protected abstract List<KioskItem> buildPositionTypeMap();

    /** Starts loading what the appendix cards (setting appendix_cards) show. */
    protected abstract void loadPublicationsForAppendixCards();

    /** @return the front page card's type: several front pages, or one */
    protected int getFrontPageType() {
        return mProvisional.getFrontPages().size() > 1 ? FRONT_PAGES_TYPE : FRONT_PAGE_TYPE;
    }

    /** Adds the web card of the URL at index; @return the next index */
    protected int addWebViewCard(int index, List<KioskItem> list) {
        list.add(new KioskItem(WEB_TYPE, index));
        return index + 1;
    }

    /** Adds one card with the RSS entries from index on; @return the end of the entries */
    protected int addRssCard(int index, List<KioskItem> list) {
        list.add(new KioskItem(RSS_TYPE, index));
        return mRssItems == null ? index + 1 : mRssItems.size();
    }

    /** Adds the card of the teaser at index; @return the next index */
    protected int addTeaserCard(int index, List<KioskItem> list) {
        list.add(new KioskItem(TEASER_TYPE, index));
        return index + 1;
    }

    /** Adds the list card of the teasers of a category; the only category spans all columns. */
    protected void addCategoryListCard(int index, List<KioskItem> list, boolean isOnlyCategory) {
        list.add(new KioskItem(CATEGORY_LIST_TYPE, index, isOnlyCategory));
    }

    public boolean isFullSpan(int position) {
        return mPositionTypeList.get(position).mFullSpan;
    }

    @Override
    public int getItemCount() {
        return mPositionTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mPositionTypeList.get(position).mType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case FRONT_PAGE_TYPE:
            case FRONT_PAGES_TYPE:
            case TOP_STORY_PORTRAIT_TYPE:
            case TOP_STORY_LANDSCAPE_TYPE:
                return new FrontPageCardViewHolder(inflate(R.layout.kiosk_front_page_card, parent));
            case TEASER_TYPE:
                return new TeaserCardViewHolder((LinearLayout) inflate(R.layout.kiosk_teaser_card, parent));
            case YOUTUBE_TYPE:
                return new VideoCardViewHolder(inflate(R.layout.kiosk_video_card, parent));
            case RSS_TYPE:
                return new RssCardViewHolder(inflate(R.layout.kiosk_rss_card, parent));
            case WEB_TYPE:
                return new WebCardViewHolder(inflate(R.layout.kiosk_webview, parent));
            case APPENDIX_TYPE:
                return new AppendixCardViewHolder(inflate(R.layout.kiosk_appendix_card, parent));
            case CATEGORY_LIST_TYPE:
                return new ViewHolder(inflate(R.layout.kiosk_category_card, parent));
            case DEMO_TYPE:
                return new ViewHolder(inflate(R.layout.kiosk_demo_card, parent));
            case PODCAST_TYPE:
                return new ViewHolder(inflate(R.layout.kiosk_podcast_card, parent));
            default:
                throw new IllegalArgumentException("no kiosk card of type " + viewType);
        }
    }

    private View inflate(int layout, ViewGroup parent) {
        return mInflater.inflate(layout, parent, false);
    }

    /** Fills the cards of the types above; other types are the subclass's. */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        KioskItem item = mPositionTypeList.get(position);
        switch (item.mType) {
            case FRONT_PAGE_TYPE:
            case FRONT_PAGES_TYPE:
            case TOP_STORY_PORTRAIT_TYPE:
            case TOP_STORY_LANDSCAPE_TYPE:
                mKioskContentFactory.fillFrontPageCard((FrontPageCardViewHolder) holder);
                break;
            case TEASER_TYPE:
                mKioskContentFactory.fillTeaserCard(item.mIndex, (TeaserCardViewHolder) holder);
                break;
            case YOUTUBE_TYPE:
                new YouTubeCardHelper(mActivity).setupYoutubeCard(mListOfYoutubeItems.get(item.mIndex), (VideoCardViewHolder) holder);
                break;
            case RSS_TYPE:
                List<FullRSS> entries = mRssItems.subList(item.mIndex, mRssItems.size());
                CustomClassOverrider.INSTANCE.getRssCardHelper(mActivity)
                        .setupCardView(entries.get(0), entries, mProvisional, (RssCardViewHolder) holder, false);
                break;
            case WEB_TYPE:
                new WebViewCardHelper(mActivity).setupWebViewCard(mWebViewUrls.get(item.mIndex), (WebCardViewHolder) holder);
                break;
            case APPENDIX_TYPE:
                ((TextView) holder.mView.findViewById(R.id.kiosk_appendix_title)).setText(
                        item.mIndex < mAppendixCardsTitles.size() ? mAppendixCardsTitles.get(item.mIndex) : "");
                break;
            case CATEGORY_LIST_TYPE:
                bindCategoryList(holder, item.mIndex);
                break;
            case DEMO_TYPE:
                bindDemo(holder);
                break;
            case PODCAST_TYPE:
                JSONObject podcast = mPodcastModules.get(item.mIndex);
                TextView title = holder.mView.findViewById(R.id.kiosk_podcast_title);
                title.setText(podcast.optString("title"));
                holder.mView.setOnClickListener(v -> WebActivity.openWebActivity(mActivity, podcast.optString("url"), null,
                        podcast.optString("title"), false, false));
                break;
            default:
                break;
        }
    }

    /** The category's teasers while the card is unfolded; a tap on the title folds and unfolds it. */
    private void bindCategoryList(ViewHolder holder, int index) {
        String category = mCategories.get(index);
        boolean expanded = mExpandedCategories.contains(index);
        TextView title = holder.mView.findViewById(R.id.kiosk_category_title);
        title.setText(category);
        title.setOnClickListener(v -> {
            if (!mExpandedCategories.remove(index)) {
                mExpandedCategories.add(index);
            } else if (mCollapsedListener != null) {
                mCollapsedListener.onListCollapsed(holder.getAdapterPosition());
            }
            notifyItemChanged(holder.getAdapterPosition());
        });
        LinearLayout list = holder.mView.findViewById(R.id.kiosk_category_items);
        list.removeAllViews();
        list.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (!expanded) {
            return;
        }
        for (Teaser teaser : mTeasers) {
            if (category.equals(teaser.getCategory())) {
                TextView row = new TextView(mActivity);
                row.setText(teaser.getTitle());
                row.setPadding(0, 8, 0, 8);
                row.setOnClickListener(v -> mActivity.open(mProvisional, v, false, teaser.getPage()));
                list.addView(row);
            }
        }
    }

    /** The demo issue's cover and a button that opens it. */
    private void bindDemo(ViewHolder holder) {
        if (!mDemoProvisional.getFrontPages().isEmpty() && !mDemoProvisional.getFrontPages().get(0).getImages().isEmpty()) {
            ProvisionalKt.Image image = mDemoProvisional.getFrontPages().get(0).getImages().get(0);
            ImageLoadingKt.load(holder.mView.findViewById(R.id.kiosk_demo_cover), image.getUrl(), image.getWidth(), image.getHeight());
        }
        holder.mView.findViewById(R.id.kiosk_demo_button).setOnClickListener(v -> {
            PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(DEMO_DOWNLOADED, true).apply();
            mActivity.open(mDemoProvisional, v, false, 0);
        });
    }
}
