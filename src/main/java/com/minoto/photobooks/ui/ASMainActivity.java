/*
 * Hosts the home screen: four tab pages in a ViewPager2 with swiping turned off, driven by a
 * bottom TabLayout that a TabLayoutMediator links to the pager. Selecting a tab switches the page
 * without animation, swaps the toolbar logo for a title, shows the refresh button only on the
 * catalogs tab, updates every tab icon, and sends an analytics event. Incoming intents, in both
 * onCreate and onNewIntent, go through handleIntent, which routes a non-home deep-link URI and can
 * jump to a page index. onCreate must build the toolbar before the drawer toggle that binds to it,
 * and the pager before the mediator that attaches to it. Back presses go first to registered
 * dispatcher callbacks, then to the tab adapter, then to BackPressHandler.
 */
package com.minoto.photobooks.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.minoto.analytics.AnalyticsTracker;
import com.minoto.analytics.EventBuilder;
import com.minoto.appbase.common.BackPressHandler;
import com.minoto.appbase.common.TabFragmentAdapter;
import com.minoto.appbase.common.ui.helper.DeepLinkRouter;
import com.minoto.common.Environment;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.photobooks.R;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.activity.BaseFragment;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.model.common.AppLifecycleHelper;
import com.minoto.uilib.widget.ZnoToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Locale;

public class ASMainActivity extends BaseActivity implements TabFragmentAdapter.Listener, ASDrawerFragment.OnDrawerActionListener, CreateFragment.HomeListener, TabLayout.OnTabSelectedListener {

    /**
     * Created first in onCreate; consulted for back presses and for whether the drawer indicator
     * shows after sign-in.
     */
    private TabFragmentAdapter tabAdapter;
    private final BackPressHandler backPressHandler = new BackPressHandler();
    private NavigationDrawerHelper drawerHelper = new NavigationDrawerHelper();

    /**
     * navTitles, navIcons and navCheckedIcons are parallel arrays indexed by tab position, and
     * navIcons.length sets the page count, so all three and the switch in createFragmentAt must
     * stay the same length and order.
     */
    private final int[] navTitles = {
            R.string.bottom_nav_item_create,
            R.string.bottom_nav_item_catalogs,
            R.string.bottom_nav_item_resources,
            R.string.bottom_nav_item_mystuff
    };

    private final int[] navIcons = {
            R.drawable.icon_create,
            R.drawable.icon_catalogs,
            R.drawable.icon_resource,
            R.drawable.icon_my_stuff
    };

    private final int[] navCheckedIcons = {
            R.drawable.icon_create_checked,
            R.drawable.icon_catalogs_checked,
            R.drawable.icon_resources_checked,
            R.drawable.icon_my_stuff_checked
    };

    private ZnoToolbar toolbar;

    private ViewPager2 fragmentPager;
    ASMainActivity.MainPagerAdapter pagerAdapter;
    private TabLayout bottomNavTabs;
    private View refreshView;
    private View homeLogoView;

    /**
     * The URI is only set when given, so handleIntent sees no data and skips deep-link routing.
     */
    public static Intent createIntent(Context context, Uri homeLinkUri) {
        Intent intent = new Intent();
        intent.setClass(context, ASMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (homeLinkUri != null) {
            intent.setData(homeLinkUri);
        }
        return intent;
    }

    /**
     * Expected range is 0 to 3; handleIntent ignores negative values, for example
     * createIntentForPage(context, 2) opens the resources page.
     */
    public static Intent createIntentForPage(Context context, int pageIndex) {
        Intent intent = new Intent();
        intent.setClass(context, ASMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_extra_current_page_index", pageIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab adapter exists before any view, toolbar precedes the drawer that uses it, the
        // pager precedes the bottom nav that attaches to it, and the intent is handled last so the
        // pager is ready.
        initBackHandler();
        setContentView(R.layout.activity_main);
        initToolbar();
        initDrawer();
        initPager();
        initBottomNav();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        AppLifecycleHelper.appOpened = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // opens the activity whose class name is passed in the "class" extra
        String gotoClass = intent.getStringExtra("class");
        if (!TextUtils.isEmpty(gotoClass)) {
            final Intent newIntent = new Intent();
            newIntent.setClassName(this, gotoClass);
            startActivity(newIntent);
        }
        // After starting the named activity, the same intent's URI and page index are still
        // processed.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri homeLink = intent.getData();
        if (homeLink != null) {
            // A home URL returns early, so a page index in the same intent is ignored.
            if (new DeepLinkRouter().isHomeUrl(homeLink.toString())) return;
            new DeepLinkRouter().handleUrl(homeLink.toString());
        }
        // The default of -1 means no page was requested; once the pager moves, the attached
        // mediator selects the matching tab, which runs onTabSelected.
        int pageIndex = intent.getIntExtra("intent_extra_current_page_index", -1);
        if (pageIndex > -1 && pagerAdapter != null && fragmentPager != null) {
            fragmentPager.setCurrentItem(pageIndex);
        }
    }


    @Override
    public void onBackPressed() {
        // Callbacks registered on the dispatcher take priority; super hands the press to them.
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
            return;
        }
        // A true result means the current tab consumed the press.
        if (tabAdapter.handleBackPressed()) {
            return;
        }
        backPressHandler.handle();
    }


    @Override
    protected String getPageName() {
        return "US_APP_Home";
    }

    private void initBackHandler() {
        tabAdapter = new TabFragmentAdapter(getSupportFragmentManager(), this);
    }


    private void initToolbar() {
        toolbar = (ZnoToolbar) findViewById(R.id.toolbar);
        //logo
        ImageView logoView = new ImageView(this);
        this.homeLogoView = logoView;
        logoView.setImageResource(R.drawable.ic_toolbar_logo_with_text);
        // 198 by 34 dp, centred; onTabSelected hides it for every tab but the first.
        Toolbar.LayoutParams logoLayoutParams = new Toolbar.LayoutParams(DimensionUtils.dpToPx(this, 198), DimensionUtils.dpToPx(this, 34), Gravity.CENTER);
        logoView.setLayoutParams(logoLayoutParams);
        toolbar.addView(logoView);
        toolbar.setHomeAsUpEnabled(false);
        //refresh
        ImageView refreshImageView = new ImageView(this);
        refreshView = refreshImageView;
        refreshImageView.setImageResource(R.drawable.icon_refresh);
        // 40 dp square with a 15 dp right margin; only made visible on tab 1.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(DimensionUtils.dpToPx(this, 40), DimensionUtils.dpToPx(this, 40), Gravity.RIGHT);
        layoutParams.rightMargin = DimensionUtils.dpToPx(this, 15);
        refreshImageView.setLayoutParams(layoutParams);
        toolbar.addView(refreshImageView);
        refreshImageView.setOnClickListener(v -> refreshCurrentFragment(v));
        //dev stage test
        Environment environment = Prefs.CommonPrefs.getEnvironment(this);
        // Any other environment adds no label button.
        if (environment ==  Environment.DEV) {
            toolbar.addButton(Gravity.RIGHT).setText("Dev");
        } else if (environment ==  Environment.TEST) {
            toolbar.addButton(Gravity.RIGHT).setText("Test");
        } else if (environment ==  Environment.STAGE) {
            toolbar.addButton(Gravity.RIGHT).setText("Stage");
        }
    }

    private void initDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the toolbar indicator with the drawer's current open or closed state.
        drawerToggle.syncState();
        drawerHelper.setDrawer(drawerLayout, drawerToggle);
    }

    private void refreshCurrentFragment(View v) {
        if (pagerAdapter == null) return;
        // Looked up by tag because the adapter keeps no reference to its fragments; a page not yet
        // created gives null, which fails the instanceof check, so nothing happens.
        Fragment fragment = pagerAdapter.findFragmentAt(fragmentPager.getCurrentItem());
        if (fragment instanceof CatalogsFragment) {
            ((CatalogsFragment) fragment).reloadCatalogs();
        }
    }

    private void initPager() {
        fragmentPager = (ViewPager2) findViewById(R.id.vp2_fragments);
        fragmentPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pagerAdapter = new MainPagerAdapter(this);
        fragmentPager.setAdapter(pagerAdapter);
        // With swiping off, pages change only through tab selection or setCurrentItem.
        fragmentPager.setUserInputEnabled(false);
    }


    private void initBottomNav() {
        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.ll_bottomNavTabContainer);
        // Lollipop and later get an elevation shadow on the container; older versions show the
        // divider view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabContainer.setElevation(DensityUtils.dpToPx(this, 7));
        } else {
            findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }
        bottomNavTabs = (TabLayout) findViewById(R.id.tl_bottom_nav);
        bottomNavTabs.addOnTabSelectedListener(this);
        // The mediator calls configureTab for each position when it attaches, giving every tab the
        // custom view that onTabSelected later looks up.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(bottomNavTabs, fragmentPager, (tab, position) -> configureTab(tab, position));
        tabLayoutMediator.attach();
        bottomNavTabs.selectTab(bottomNavTabs.getTabAt(0));
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setCustomView(createTabView(position));
    }

    private View createTabView(int position) {
        // Inflated without a parent, so the root's layout params from the XML are dropped and the
        // tab supplies its own.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_main_bottom_nav, null);
        ImageView icon = itemView.findViewById(R.id.iv_nav_icon);
        icon.setImageResource(navIcons[position]);
        TextView title = itemView.findViewById(R.id.tv_nav_title);
        title.setText(navTitles[position]);
        return itemView;
    }

    @Override
    public void onSignIn() {
        // Re-evaluates the drawer indicator for the signed-in state and rebuilds the options menu.
        drawerHelper.setIndicatorEnabled(tabAdapter.shouldShowIndicator());
        invalidateOptionsMenu();
    }

    @Override
    public void onSignOut() {
        drawerHelper.closeDrawer();
    }

    @Override
    public void onCloseDrawer() {
        drawerHelper.closeDrawer();
    }

    @Override
    public void onLocaleChanged(Locale locale) {
        // Only the application context is switched here, unlike the activity context.
        LocaleHelper.updateContextLocale(getApplicationContext(), locale);
    }

    @Override
    public void onFlagChanged(boolean refresh) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Tab 0 shows the logo with no title; any other tab hides the logo and uses its navTitles
        // entry, for example position 3 shows bottom_nav_item_mystuff.
        if (position == 0) {
            homeLogoView.setVisibility(View.VISIBLE);
            toolbar.setTitle(null);
        } else {
            homeLogoView.setVisibility(View.GONE);
            toolbar.setTitle(navTitles[position]);
        }
        if (position == 1) {
            refreshView.setVisibility(View.VISIBLE);
        } else {
            refreshView.setVisibility(View.GONE);
        }
        // false jumps straight to the page without a scroll animation.
        fragmentPager.setCurrentItem(position, false);

        // Every tab is re-set on each selection: the selected one gets its checked icon and an
        // enabled title, the rest their plain icon and a disabled title; getCustomView is non-null
        // because configureTab gave each tab a view.
        for (int i = 0; i < bottomNavTabs.getTabCount(); i++) {
            TabLayout.Tab tabIndex = bottomNavTabs.getTabAt(i);
            View tabView = tabIndex.getCustomView();
            ImageView navIcon = tabView.findViewById(R.id.iv_nav_icon);
            TextView navTitle = (TextView) tabView.findViewById(R.id.tv_nav_title);
            if (i == position) {
                navIcon.setImageResource(navCheckedIcons[i]);
                navTitle.setEnabled(true);
            } else {
                navIcon.setImageResource(navIcons[i]);
                navTitle.setEnabled(false);
            }
        }
        // Position 0 keeps this default; for example position 2 sends "Resource_Click_Resource".
        String event = "Create_Click_Create";
        if (position == 3) {
            event = "My_Stuff_Click_My_Stuff";
        } else if (position == 2) {
            event = "Resource_Click_Resource";
        } else if (position == 1) {
            event = "Catalog_Click_Catalog";
        }
        AnalyticsTracker.track(new EventBuilder().setEventName(event));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Non-static so it can read navIcons and the activity's fragment manager.
     */
    class MainPagerAdapter extends FragmentStateAdapter {

        SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public MainPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = createFragmentAt(position);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return navIcons.length;
        }


        /**
         * Positions follow navTitles order: 0 create, 1 catalogs, 2 resources, 3 my stuff; only
         * the create page gets this activity as its HomeListener, and a position outside 0 to 3
         * returns null.
         */
        private Fragment createFragmentAt(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new CreateFragment();
                    ((CreateFragment) fragment).setListener(ASMainActivity.this);
                    break;
                case 1:
                    fragment = new CatalogsFragment();
                    break;
                case 2:
                    fragment = new ResourcesFragment();
                    break;
                case 3:
                    fragment = new MyStuffFragment();
                    break;
            }
            return fragment;
        }

        // ViewPager2 tags the fragments it adds as "f" followed by the item id
        public Fragment findFragmentAt(int position) {
            // getItemId is not overridden, so the item id equals the position and, for example,
            // "f1" finds the catalogs page.
            String tag = "f" + position;
            return getSupportFragmentManager().findFragmentByTag(tag);
        }

    }

}
