/*
 * Shows the home feed: a campaign carousel, product group cards and a maker plan entrance, all in
 * one RecyclerView. HomePresenter is created in onAttach, attached to this fragment in
 * onViewCreated and disposed in onDetach. It pushes the item list through showItems and forwards
 * locale and subscription changes, which go on to the host's OnHomeStateListener. HomeAdapter maps
 * each item class to a view type and a matching holder. The campaign holder stores its ViewPager
 * in the shared campaignPager field, which a Handler advances every five seconds from onResume
 * until onPause or onDestroyView. Campaign images load from cache first and fall back to a network
 * load with a spinner.
 */
package com.minoto.photobooks.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.minoto.common.data.UserSession;
import com.minoto.network.service.GetCampaigns;
import com.minoto.network.util.UrlFormatter;
import com.minoto.photobooks.R;
import com.minoto.photobooks.pp.PpIntroduceActivity;
import com.minoto.uilib.activity.BaseFragment;
import com.minoto.uilib.model.glide.GlideOptionPresets;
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

public class ASHomeFragment extends BaseFragment implements HomePresenter.HomeView {

  private HomeAdapter homeAdapter;
  private Context context;
  /**
   * Created per attach and disposed in onDetach; it calls back into the HomeView methods below.
   */
  private HomePresenter presenter;
  private OnHomeStateListener homeListener;
  /**
   * Set by the most recently created CampaignViewHolder and cleared in onDestroyView; null means
   * there is no carousel to advance.
   */
  private ViewPager campaignPager;
  /**
   * Created once and reused, so removeCallbacks in stopAutoScroll always matches the instance that
   * was posted.
   */
  private Runnable slideRunnable;
  private Handler handler;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    if (context instanceof OnHomeStateListener) {
      homeListener = (OnHomeStateListener) context;
    }
    // Needs the context, so it is built here rather than in onCreateView; onViewCreated attaches
    // the view later.
    presenter = new HomePresenter(context);
  }

  @Override
  public void onDetach() {
    // Cleared so the adapters and click handlers stop using the old host after detach.
    context = null;
    presenter.dispose();
    super.onDetach();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_home, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (handler == null) {
      handler = new Handler();
    }
    // Enables onCreateOptionsMenu so the cart action appears in the toolbar.
    setHasOptionsMenu(true);
    RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The adapter is set before attachView, so a showItems call from the presenter always finds
    // homeAdapter.
    recyclerView.setAdapter(homeAdapter = new HomeAdapter());
    presenter.attachView(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // If no campaign row has been created yet, campaignPager is null and startAutoScroll returns
    // without posting anything.
    presenter.onResume();
    startAutoScroll();
  }

  @Override
  public void onPause() {
    // Stops the pending slide so the carousel does not move while the fragment is not resumed.
    stopAutoScroll();
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    stopAutoScroll();
    // Dropping the pager reference makes later startAutoScroll calls return early instead of
    // posting slides for a destroyed view.
    campaignPager = null;
    super.onDestroyView();
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_main, menu);
    super.onCreateOptionsMenu(menu,inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Consumes the cart action: a signed-in user gets the cart, anyone else gets the login screen
    // from the router.
    if (item.getItemId() == R.id.action_cart) {
      if (UserSession.isLoggedIn()) {
        ShoppingCartActivity.start(context);
      } else {
        startActivity(AppRouter.getInstance().getNavigator().createLoginIntent(context, false));
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void showItems(List<UIHomeItem> items) {
    // Replaces the whole list and redraws every row; no per-item diffing is done.
    homeAdapter.setItems(items);
    homeAdapter.notifyDataSetChanged();
  }

  private void startAutoScroll() {
    // Cancelling first keeps at most one slide pending. It runs from onResume and from
    // onPageScrolled, so every scroll frame, including those from the carousel's own
    // setCurrentItem, restarts the 5-second countdown.
    stopAutoScroll();
    if (campaignPager == null) {
      return;
    }
    if (handler == null) {
      handler = new Handler();
    }
    if (slideRunnable == null) {
      slideRunnable = () -> advanceCampaign();
    }
    handler.postDelayed(slideRunnable, 5000);
  }

  private void advanceCampaign() {
    // Wraps to the first page. With 3 campaigns and page 2 current, nextItem is 3, which is not
    // below 3, so it resets to 0.
    int nextItem = campaignPager.getCurrentItem() + 1;
    if (nextItem >= campaignPager.getAdapter().getCount()) {
      nextItem = 0;
    }
    campaignPager.setCurrentItem(nextItem, true);
  }

  private void stopAutoScroll() {
    if (handler != null && slideRunnable != null) {
      handler.removeCallbacks(slideRunnable);
    }
  }

  @Override
  public void onLocaleChanged(Locale locale) {
    if (homeListener != null) {
      // Forwarded only when the host implements OnHomeStateListener.
      homeListener.onLocaleChanged(locale);
    }
  }

  @Override
  public void onRefreshNeeded() {

  }

  @Override
  public void setSubscribed(boolean isSubscribed) {
    // The host receives the subscription flag as its enabled state.
    if (homeListener != null) {
      homeListener.onEnabledChanged(isSubscribed);
    }
  }

  public interface OnHomeStateListener {
    void onLocaleChanged(Locale locale);
    void onEnabledChanged(boolean enabled);
  }

  private class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UIHomeItem> items = new ArrayList<>();

    public HomeAdapter() {
    }

    public void setItems(List<UIHomeItem> items) {
      this.items = items;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      UIHomeItem item = items.get(position);
      if (item instanceof UICampaign) {
        return 1;
      }
      if (item instanceof UIMpEntrance) {
        return 3;
      }
      return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 1) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_home_campaigns, parent, false);
        return new CampaignViewHolder(itemView);
      } else if (viewType == 3) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_home_maker_plan_entrance, parent, false);
        return new MakerPlanViewHolder(itemView);
      } else {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comp_home_product_group, parent, false);
        return new ProductGroupViewHolder(itemView);
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      UIHomeItem item = items.get(position);
      // The type is worked out again from the same item, so each cast matches the holder class
      // chosen in onCreateViewHolder.
      int type = getItemViewType(position);
      if (type == 1) {
        ((CampaignViewHolder) holder).bindCampaign((UICampaign) item);
      } else if (type == 3) {
        ((MakerPlanViewHolder) holder).bindEntrance((UIMpEntrance) item);
      } else {
        ((ProductGroupViewHolder) holder).bindProductGroup((UIProductGroup) item);
      }
    }

    @Override
    public long getItemId(int position) {
      // The adapter position serves as the item id.
      return position;
    }
  }

  private class MakerPlanViewHolder extends RecyclerView.ViewHolder {

    private final ZnoTextView titleText;
    private final ZnoTextView entranceText;

    public MakerPlanViewHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.tv_title);
      entranceText = itemView.findViewById(R.id.tv_mpEntrance);
    }

    public void bindEntrance(UIMpEntrance item) {
      titleText.setText(item.title);
      entranceText.setText(item.entranceText);
      // The listener is set again on each bind, so a recycled row opens the introduce screen for
      // its new item.
      itemView.setOnClickListener(view -> openIntroduce(view));
    }

    private void openIntroduce(View view) {
      startActivity(PpIntroduceActivity.createIntent(context));
      // The maker plan entrance click is logged with the source "Regular".
      PreviewEvents.clickPpEntrance("Regular");
    }
  }

  private class ProductGroupViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private ImageView imageView;
    private View makerPlanIcon;

    private ProductGroupViewHolder(View itemView) {
      super(itemView);
      titleText = itemView.findViewById(R.id.home_product_title);
      imageView = itemView.findViewById(R.id.home_product_image);
      makerPlanIcon = itemView.findViewById(R.id.ic_maker_plan);
    }

    public void bindProductGroup(UIProductGroup productGroup) {
      titleText.setText(productGroup.title);
      RequestOptions options = GlideOptionPresets.defaultOptions();
      // Glide is tied to this fragment's lifecycle and loads a local image resource id using the
      // default option preset.
      Glide.with(ASHomeFragment.this).load(productGroup.imageResId).apply(options).into(imageView);
      // The maker plan badge shows only for products flagged as maker plan products.
      makerPlanIcon.setVisibility(productGroup.isMakerPlanProduct ? View.VISIBLE : View.GONE);
      itemView.setOnClickListener(view -> onProductClick(productGroup, view));
    }

    private void onProductClick(UIProductGroup productGroup, View view) {
      // Product selection and any screen it opens are left to the ProductManager singleton.
      ProductManager.getInstance().onSelectProduct(productGroup);
    }
  }

  private class CampaignViewHolder extends RecyclerView.ViewHolder {

    private TabLayout tabLayout;
    private CampaignPagerAdapter campaignPagerAdapter;

    private CampaignViewHolder(View itemView) {
      super(itemView);
      // Writes the fragment-level pager field that startAutoScroll and advanceCampaign read.
      campaignPager = (ViewPager) itemView.findViewById(R.id.campaigns_view_pager);
      campaignPagerAdapter = new CampaignPagerAdapter();
      // Keeps up to two pages on each side of the current one alive, so nearby campaign images are
      // not reloaded while swiping.
      campaignPager.setOffscreenPageLimit(2);
      campaignPager.setAdapter(campaignPagerAdapter);
      campaignPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
          startAutoScroll();
        }

        public void onPageSelected(int position) {

        }

        public void onPageScrollStateChanged(int state) {

        }
      });
      tabLayout = (TabLayout) itemView.findViewById(R.id.tab_layout);
      // The true argument makes the tab dots rebuild whenever the pager adapter's data changes.
      tabLayout.setupWithViewPager(campaignPager, true);
    }

    public void bindCampaign(UICampaign item) {
      // When the item or its campaign list is null or empty, size stays 0 and the adapter keeps
      // whatever list it had before.
      int size = 0;
      if (item != null && item.campaigns != null && !item.campaigns.isEmpty()) {
        size = item.campaigns.size();
        campaignPagerAdapter.setCampaigns(item.campaigns);
        campaignPagerAdapter.notifyDataSetChanged();
      }
      // Dots are hidden for zero or one campaign and shown once there are two or more pages.
      if (size <= 1) {
        tabLayout.setVisibility(View.GONE);
      } else {
        tabLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  private class CampaignPagerAdapter extends PagerAdapter {

    private List<GetCampaigns.Data> campaigns = new ArrayList<>();

    public void setCampaigns(List<GetCampaigns.Data> campaigns) {
      // A null list empties the current one; any other list is stored as is, not copied.
      if (campaigns == null) {
        this.campaigns.clear();
      } else {
        this.campaigns = campaigns;
      }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Inflated with the fragment's context field rather than the container's context.
      View itemView = LayoutInflater.from(context).inflate(R.layout.comp_home_campaign_item, container, false);
      ZnoImageView kvImage = itemView.findViewById(R.id.iv_homeKv);
      ZnoImageView kvImage2 = itemView.findViewById(R.id.iv_homeKv2);
      ProgressView loadingView = itemView.findViewById(R.id.pv_loading);
      GetCampaigns.Data data = campaigns.get(position);

      kvImage.setVisibility(View.VISIBLE);
      kvImage2.setVisibility(View.GONE);

      // The first attempt reads only from Glide's caches and never goes to the network, so a miss
      // ends in onLoadFailed.
      RequestOptions options = GlideOptionPresets.baseOptions().onlyRetrieveFromCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
      Glide.with(ASHomeFragment.this)
              .asBitmap()
              .load(data.image.url)
              .apply(options)
              .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                  // Returning false lets Glide set the bitmap on kvImage as usual.
                  return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                  // Fall back to the second image view with a loading indicator and retry with caching.
                  kvImage.setVisibility(View.GONE);
                  kvImage2.setVisibility(View.VISIBLE);
                  loadingView.start();
                  // The retry drops onlyRetrieveFromCache, so it may fetch over the network and
                  // store the result on disk for later cache-only loads.
                  RequestOptions innerOptions = GlideOptionPresets.baseOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                  Glide.with(ASHomeFragment.this)
                          .asBitmap()
                          .load(data.image.url)
                          .apply(innerOptions)
                          .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                              // The spinner is stopped once the retry finishes.
                              loadingView.stop();
                              return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                              // The spinner is also stopped when the retry fails, so it never
                              // keeps spinning.
                              loadingView.stop();
                              return false;
                            }
                          }).into(kvImage2);
                  // Returning false leaves the failure on the now hidden kvImage for Glide to
                  // handle normally.
                  return false;
                }
              }).into(kvImage);

      View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A campaign with an empty link does nothing on click and logs no event.
          if (TextUtils.isEmpty(data.link)) {
            return;
          }
          Analytics.logEvent("Clickkv", data.id, data.link, AppConfig.getGuid());
          // If DeepLinkRouter accepts the link, it handles the navigation and the web view is
          // skipped.
          if (new DeepLinkRouter().handleUrl(data.link)) {
            return;
          }
          // Any other link is formatted and opened in the in-app web view, with an empty title,
          // from the activity AppContext reports as current.
          String url = UrlFormatter.format(data.link);
          Activity activity = AppContext.getActivity();
          activity.startActivity(ASWebViewActivity.createIntent(activity, url, ""));
        }
      };
      // Both image views share one handler, so the page reacts the same way whichever view is
      // showing.
      kvImage.setOnClickListener(clickListener);
      kvImage2.setOnClickListener(clickListener);

      container.addView(itemView);

      return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the page view created in instantiateItem, since that view is also the key object
      // for the page.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return campaigns.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a new
      // campaign list replaces all pages currently shown.
      return POSITION_NONE;
    }
  }
}
