/*
 * Shows a home screen as a two-column RecyclerView whose rows come from a HomePresenter, which is
 * created on attach and given this fragment as its view once the list and adapter exist. The
 * adapter picks a campaign carousel, an entrance card or a product card for each item by its
 * runtime class and category id. The carousel is a ViewPager that advances every five seconds
 * through a Handler, and its pager is kept in a fragment field that the scroll task reads. Locale
 * and subscription notifications are passed on to an optional HomeListener, and the cart menu item
 * opens the cart or the sign-in screen.
 */
package com.minoto.photobooks.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.analytics.EventBuilder;
import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.PreviewEvents;
import com.minoto.appbase.AppRouter;
import com.minoto.appbase.common.model.product.ProductManager;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.activity.ASWebViewActivity;
import com.minoto.appbase.common.ui.helper.DeepLinkRouter;
import com.minoto.appbase.common.ui.model.UICampaign;
import com.minoto.appbase.common.ui.model.UIHomeItem;
import com.minoto.appbase.common.ui.model.UIMpEntrance;
import com.minoto.appbase.common.ui.model.UIProductGroup;
import com.minoto.common.AppConfig;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.network.service.GetCampaigns;
import com.minoto.network.util.UrlFormatter;
import com.minoto.photobooks.R;
import com.minoto.photobooks.pp.PpIntroduceActivity;
import com.minoto.uilib.activity.BaseFragment;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.glide.GlideOptionsFactory;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CreateFragment
        extends BaseFragment
        implements HomePresenter.HomeView
{
    /**
     * Stored on attach and cleared on detach; view holders, the item decoration and dimension
     * conversions read it, so they assume the fragment is attached.
     */
    private Context context;

    /**
     * Set by CampaignViewHolder's constructor and read by the auto-scroll task; it stays null
     * until a campaign row has been created, and startAutoScroll returns early in that case.
     */
    private ViewPager viewPager;
    private HomeAdapter adapter;

    /**
     * Created in onAttach and disposed in onDetach, so each attachment gets its own presenter.
     */
    private HomePresenter presenter;
    private HomeListener listener;
    /**
     * Bound to the looper of the thread that first builds it, the main thread in onViewCreated; it
     * is created lazily in two places so startAutoScroll works whichever runs first.
     */
    private Handler handler;
    /**
     * One reused runnable, so removeCallbacks in stopAutoScroll can find and cancel the pending
     * post.
     */
    private Runnable autoScrollTask;

    /**
     * Implemented by the host; set through setListener and may be null, in which case the
     * presenter's notifications are dropped.
     */
    public interface HomeListener {
        void onLocaleChanged(Locale locale);
        void onFlagChanged(boolean isSubscribed);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // A fresh presenter per attach; the one from an earlier attachment was disposed in
        // onDetach.
        presenter = new HomePresenter(context);
    }

    @Override
    public void onDetach() {
        this.context = null;

        // Releases the presenter; a new one is built on the next onAttach.
        presenter.dispose();

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The handler survives a recreated view, so only the first view creation builds it.
        if (handler == null) {
            handler = new Handler(Looper.myLooper());
        }

        // Without this, onCreateOptionsMenu is not called and the cart action never appears.
        setHasOptionsMenu(true);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // Two spans per row: product cards sit side by side, while the first and last items each
        // take a full row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position) {
                // The count is read from the adapter on every lookup, so the full-width rule
                // follows list changes. Example with 6 items: positions 0 and 5 span 2, and
                // positions 1 to 4 span 1, pairing up as (1,2) and (3,4).
                int count = recyclerView.getAdapter().getItemCount();
                int span = 1;
                if (position == 0 || position == (count - 1)) {
                    span = 2;
                }

                return span;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                int count = state.getItemCount();
                int position = parent.getChildAdapterPosition(view);
                // The first and last items get no inset, matching their full-width spans. Among
                // the rest, odd positions, which start each row after the full-width first item,
                // get a 30dp left inset and even positions get 10dp.
                if (position > 0 && position < (count - 1)) {
                    boolean isRight = (position % 2) != 0;
                    if (isRight) {
                        outRect.left = DimensionUtils.dpToPx(context, 30);
                    }
                    else {
                        outRect.left = DimensionUtils.dpToPx(context, 10);
                    }
                }
                else {
                    outRect.left = 0;
                }
            }
        });

        // The adapter starts with an empty list; rows appear once showItems supplies items.
        adapter = new HomeAdapter();
        recyclerView.setAdapter(adapter);

        // Attached last because showItems uses the adapter, so the adapter must exist before the
        // presenter can call back.
        presenter.attachView(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        presenter.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        menuInflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Logged-in users go straight to the cart; others get the sign-in intent from the app
        // navigator instead. Returning true consumes the menu item.
        if (item.getItemId() == R.id.action_cart) {
            if (UserSession.isLoggedIn()) {
                ShoppingCartActivity.start(context);
            }
            else {
                Intent signInIntent = AppRouter.getInstance().getNavigator().createSignInIntent(context, false);
                startActivity(signInIntent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the adapter's list by reference and redraws every row; the span lookup and the
     * decoration read the new count on the next layout.
     */
    @Override
    public void showItems(List<UIHomeItem> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Schedules one advance five seconds from now. Any pending advance is cancelled first, so
     * repeated calls keep at most one post queued and push the next advance back.
     */
    private void startAutoScroll(){
        stopAutoScroll();

        if(viewPager == null){
            return;
        }

        if (handler == null) {
            handler = new Handler(Looper.myLooper());
        }

        // 延時滑動
        if (autoScrollTask == null) {
            // Wraps around: with 3 pages, from page 2 the next index is 3, which is reset to 0.
            autoScrollTask = () -> {
                int curPage = viewPager.getCurrentItem() + 1;
                int count = viewPager.getAdapter().getCount();
                if (curPage >= count) {
                    curPage = 0;
                }

                // The animated move fires onPageScrolled, which calls startAutoScroll again, so
                // the carousel keeps cycling without rescheduling here.
                viewPager.setCurrentItem(curPage, true);
            };
        }

        handler.postDelayed(autoScrollTask, 5000);
    }

    /**
     * Removes only pending posts and does nothing while the handler or the task has not been
     * created.
     */
    private void stopAutoScroll(){
        if (handler != null && autoScrollTask != null) {
            handler.removeCallbacks(autoScrollTask);
        }
    }

    /**
     * Passes the presenter's notification on to the host listener, if one is set.
     */
    @Override
    public void onLocaleChanged(Locale locale) {
        if (listener != null) {
            listener.onLocaleChanged(locale);
        }
    }

    /**
     * The presenter reports this as setSubscribed, and the listener receives it as onFlagChanged.
     */
    @Override
    public void setSubscribed(boolean isSubscribed) {
        if (listener != null) {
            listener.onFlagChanged(isSubscribed);
        }
    }

    /**
     * Rebinds all rows without replacing the list; the null check covers calls made before
     * onViewCreated builds the adapter.
     */
    @Override
    public void onRefreshNeeded() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * May be called at any time; callbacks that arrive while it is null are dropped.
     */
    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    /**
     * Row that holds the campaign carousel. Its constructor writes the fragment's viewPager field,
     * so the auto-scroll task drives the pager of the most recently created campaign holder.
     */
    private class CampaignViewHolder
            extends RecyclerView.ViewHolder
    {
        private CampaignPagerAdapter pagerAdapter;

        private TabLayout tabLayout;

        private CampaignViewHolder(View view)
        {
            super(view);

            viewPager = view.findViewById(R.id.campaigns_view_pager);
            pagerAdapter = new CampaignPagerAdapter();
            // Keeps two pages on each side alive, so nearby banners are not inflated and loaded
            // again while swiping.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);
            // onPageScrolled fires repeatedly during any scroll, whether by the user or the timer,
            // and each call cancels and reposts the advance. The five-second countdown therefore
            // restarts from the last scroll event, so a swipe delays the next automatic advance.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    startAutoScroll();
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            tabLayout = view.findViewById(R.id.tab_layout);
            // The true argument makes the tab indicators refresh when the pager adapter's data
            // changes.
            tabLayout.setupWithViewPager(viewPager, true);
        }

        /**
         * A null campaign leaves the row's visibility as it is and hides the tabs, and an empty
         * list collapses the row; otherwise the pager gets the list. The indicators show only with
         * two or more banners, so a size of 0 or 1 hides them.
         */
        public void bind(UICampaign campaign) {

            int size = 0;
            if (campaign != null) {
                if (campaign.campaigns == null || campaign.campaigns.isEmpty()) {
                    setContainerVisibility(View.GONE);
                }
                else {
                    setContainerVisibility(View.VISIBLE);

                    size = campaign.campaigns.size();

                    pagerAdapter.setCampaigns(campaign.campaigns);
                    pagerAdapter.notifyDataSetChanged();
                }
            }

            if (size <= 1) {
                tabLayout.setVisibility(View.GONE);
            }
            else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hiding the view alone would still leave its space in the grid, so GONE also sets the
         * size to zero, and VISIBLE restores a fixed 400dp height at full width. Any other
         * visibility value changes only the view's visibility.
         */
        private void setContainerVisibility(int visibility) {
            itemView.setVisibility(visibility);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            if (visibility == View.VISIBLE) {
                layoutParams.height = DimensionUtils.dpToPx(context, 400);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            if (visibility == View.GONE) {
                layoutParams.height = 0;
                layoutParams.width = 0;
            }

            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Supplies the carousel's pages, one inflated banner view for each campaign.
     */
    private class CampaignPagerAdapter extends PagerAdapter
    {
        private List<GetCampaigns.Data> campaigns = new ArrayList<>();

        /**
         * Null clears the current list in place; otherwise the caller's list is kept by reference,
         * so later changes the caller makes to it show through.
         */
        public void setCampaigns(List<GetCampaigns.Data> campaigns) {
            if (campaigns == null) {
                this.campaigns.clear();
            }
            else {
                this.campaigns = campaigns;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView = inflater.inflate(R.layout.comp_home_campaign_item, container, false);
            final ZnoImageView primaryImage = contentView.findViewById(R.id.iv_homeKv);
            final ZnoImageView secondaryImage = contentView.findViewById(R.id.iv_homeKv2);
            final ProgressView loadingView = contentView.findViewById(R.id.pv_loading);

            // The pager asks only for positions below getCount, which is the size of this list.
            final GetCampaigns.Data campaign = campaigns.get(position);

            primaryImage.setVisibility(View.VISIBLE);
            secondaryImage.setVisibility(View.GONE);

            // The first attempt is cache-only, so a banner that is already cached shows at once
            // without a spinner; a miss goes to onLoadFailed.
            RequestOptions requestOptions = GlideOptionsFactory
                    .baseOptions()
                    .onlyRetrieveFromCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(CreateFragment.this)
                    .asBitmap()
                    .load(campaign.image.url)
                    .apply(requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // 加载失败，尝试重新加载
                            primaryImage.setVisibility(View.GONE);
                            secondaryImage.setVisibility(View.VISIBLE);
                            loadingView.start();

                            // The retry loads the same URL into the second view with base options,
                            // without the onlyRetrieveFromCache(true) call of the first attempt. The spinner stops
                            // only on success, so after a second failure it keeps running.
                            RequestOptions retryOptions = GlideOptionsFactory
                                    .baseOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);
                            Glide.with(CreateFragment.this)
                                    .asBitmap()
                                    .load(campaign.image.url)
                                    .apply(retryOptions)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            loadingView.stop();
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(secondaryImage);

                            // Returning false leaves the failure unhandled here, so Glide still
                            // runs its own failure handling on the primary view's target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(primaryImage);

            // One listener serves both image views, since either may be the visible one. The first
            // analytics event is sent even when the link is empty, but the second event and any
            // navigation need a link.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.track(new EventBuilder().setEventName("Create_Click_KV")
                            .putString("id", campaign.id)
                            .putString("link", campaign.link));

                    if (TextUtils.isEmpty(campaign.link)) {
                        return;
                    }

                    Analytics.logEvent("Clickkv", campaign.id, campaign.link, AppConfig.getGuid());

                    // 支持deep link?
                    DeepLinkRouter dlr = new DeepLinkRouter();
                    // If the router accepts the link, no web page is opened.
                    boolean handled = dlr.handleUrl(campaign.link);
                    if (handled) {
                        return;
                    }

                    // Otherwise the formatted link opens in a web view, started from the activity
                    // that AppContext reports rather than from this fragment.
                    String targetUrl = UrlFormatter.format(campaign.link);
                    Activity activity = AppContext.getActivity();
                    activity.startActivity(ASWebViewActivity.createIntent(activity, targetUrl, ""));
                }
            };
            primaryImage.setOnClickListener(l);
            secondaryImage.setOnClickListener(l);

            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return campaigns.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, because setCampaigns may
         * have replaced the whole list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Entrance card; tapping it opens the introduction screen and logs the click.
     */
    private class MpEntranceViewHolder
           extends RecyclerView.ViewHolder
    {
        private final ZnoTextView titleView;
        private final ZnoTextView entranceView;

        public MpEntranceViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            entranceView = itemView.findViewById(R.id.tv_mpEntrance);
        }

        /**
         * The click listener is set again on each bind and does not depend on the bound model.
         */
        public void bind(UIMpEntrance mpEntrance) {
            titleView.setText(mpEntrance.title);
            entranceView.setText(mpEntrance.entranceText);

            itemView.setOnClickListener(view -> onEntranceClick(view));
        }

        private void onEntranceClick(View view) {
            startActivity(PpIntroduceActivity.createIntent(context));

            PreviewEvents.clickPpEntrance("Regular");
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView imageView;

        private TextView titleView;

        private TextView priceView;

        private ProductViewHolder(View view)
        {
            super(view);

            titleView = view.findViewById(R.id.product_title);
            priceView = view.findViewById(R.id.tv_productSalePrice);
            imageView = view.findViewById(R.id.product_image);
        }

        /**
         * Sample-book groups (category id SP_SAMPLE_BOOK) keep their layout's own title and image
         * and never show a price. For every other group, a price shows only when the group holds
         * exactly one product.
         */
        public void bind(UIProductGroup productGroup)
        {
            boolean isSampleBookProduct = false;
            if ("SP_SAMPLE_BOOK".equals(productGroup.categoryType.getId())) {
                isSampleBookProduct = true;
            }

            if (!isSampleBookProduct) {
                titleView.setText(productGroup.title);

                RequestOptions requestOptions = GlideOptionsFactory.defaultOptions();
                Glide.with(CreateFragment.this).load(productGroup.imageResId).apply(requestOptions).into(imageView);
            }

            if (productGroup.products != null && productGroup.products.size() == 1) {
                int priceColor = getResources().getColor(R.color.color_text_red);

                UIProduct product = productGroup.products.get(0);

                // Tries the true variant first in red; if it gives nothing, it falls back to the
                // false variant in the highlight colour. If both are empty, the price is hidden
                // but keeps its space.
                String priceString = presenter.describeProduct(product, true);
                if (TextUtils.isEmpty(priceString)) {
                    priceColor = getResources().getColor(R.color.color_text_highlight);
                    priceString = presenter.describeProduct(product, false);
                }

                if (!TextUtils.isEmpty(priceString)) {
                    int startPos = 0;

                    // With a format, the styled span starts after the first space in the format,
                    // so the leading word stays plain. Example: format "From %s" with "$10" gives
                    // "From $10", styled from index 5. With no space, indexOf returns -1 and the
                    // span starts at 0.
                    String formatString = product.originPriceFormat;
                    if (!TextUtils.isEmpty(formatString)) {
                        startPos = formatString.indexOf(" ") + 1;
                        priceString = String.format(formatString, priceString);
                    }

                    SpannableStringBuilder priceBounds = new SpannableStringBuilder(priceString);
                    priceBounds.setSpan(new ForegroundColorSpan(priceColor), startPos, priceString.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    priceBounds.setSpan(new StyleSpan(Typeface.BOLD), startPos, priceString.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    priceView.setText(priceBounds);

                    priceView.setVisibility(View.VISIBLE);
                }
                else {
                    // INVISIBLE hides the text but keeps the price line's space in the card.
                    priceView.setVisibility(View.INVISIBLE);
                }
            }
            else {
                priceView.setVisibility(View.INVISIBLE);
            }

            // 样书不显示价格
            if (isSampleBookProduct) {
                priceView.setVisibility(View.GONE);
            }

            // The click listener is set again on each bind so it captures the group now bound to
            // this recycled holder.
            itemView.setOnClickListener(view -> onProductClick(productGroup, view));
        }

        /**
         * Reads the first product's type for analytics, then passes the whole group to
         * ProductManager.onSelectProduct; nothing here navigates directly.
         */
        private void onProductClick(UIProductGroup productVoGroup, View view) {
            ProductType productType = productVoGroup.products.get(0).productType;

            EventBuilder eb = new EventBuilder()
                    .setEventName("Create_Click_Product")
                    .putString("productType", productType.getServiceId());
            AnalyticsTracker.track(eb);

            ProductManager.getInstance().onSelectProduct(productVoGroup);
        }
    }

    /**
     * Chooses each row's type by runtime class: UICampaign gives the carousel, UIMpEntrance the
     * entrance card, a product group with category SP_SAMPLE_BOOK the sample-book layout, and
     * anything else the standard product card.
     */
    private class HomeAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private static final int CAMPAIGN_VIEW_TYPE = 1;
        private static final int ITEM_VIEW_TYPE = 2;
        private static final int LBB_ENTRANCE_VIEW_TYPE = 3;
        private static final int LBB_VIEW_TYPE = 4;
        private static final int SAMPLE_BOOK_VIEW_TYPE = 5;

        private List<UIHomeItem> items;

        public HomeAdapter() {
            items = new ArrayList<>();
        }

        /**
         * Keeps the caller's list by reference; the caller must then call notifyDataSetChanged, as
         * showItems does.
         */
        public void setItems(List<UIHomeItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            UIHomeItem viewModel = items.get(position);

            if (viewModel instanceof UICampaign) {
                return CAMPAIGN_VIEW_TYPE;
            }

            if (viewModel instanceof UIMpEntrance) {
                return LBB_ENTRANCE_VIEW_TYPE;
            }

            if (viewModel instanceof UIProductGroup) {
                UIProductGroup productVoGroup = (UIProductGroup) viewModel;
                if ("SP_SAMPLE_BOOK".equals(productVoGroup.categoryType.getId())) {
                    return SAMPLE_BOOK_VIEW_TYPE;
                }
            }

            return ITEM_VIEW_TYPE;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every type other than campaign and entrance is built as a ProductViewHolder, and they
         * differ only in the layout inflated.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == CAMPAIGN_VIEW_TYPE) {
                View campaignView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.comp_home_campaigns, parent, false);
                return new CampaignViewHolder(campaignView);
            }

            if (viewType == LBB_ENTRANCE_VIEW_TYPE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.comp_home_maker_plan_entrance, parent, false);
                return new MpEntranceViewHolder(itemView);
            }

            if (viewType == LBB_VIEW_TYPE) {
                View lbbView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_lbb_section, parent, false);
                return new ProductViewHolder(lbbView);
            }
            else if (viewType == SAMPLE_BOOK_VIEW_TYPE) {
                View sampleBookView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_sample_book_section, parent, false);
                return new ProductViewHolder(sampleBookView);
            }
            else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_create_product, parent, false);
                return new ProductViewHolder(itemView);
            }
        }

        /**
         * Binds using the same type decision that created the holder; every item that is neither a
         * campaign nor an entrance must be a UIProductGroup.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            UIHomeItem model = items.get(position);
            int viewType = getItemViewType(position);
            if (viewType == CAMPAIGN_VIEW_TYPE) {
                ((CampaignViewHolder) holder).bind((UICampaign) model);
            }
            else if (viewType == LBB_ENTRANCE_VIEW_TYPE) {
                ((MpEntranceViewHolder) holder).bind((UIMpEntrance) model);
            }
            else {
                ((ProductViewHolder) holder).bind((UIProductGroup) model);
            }
        }
    }
}
