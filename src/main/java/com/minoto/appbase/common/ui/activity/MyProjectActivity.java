/*
 * Shows the user's projects in two tabs, saved and ordered, each hosted by its own reused
 * MyProjectFragment, with a category filter popup and a sort popup above them. On every resume,
 * projects are read from ImageRepository on an io thread, split by status into two local lists,
 * and swapped into the activity's fields on the main thread. The current tab's list is then handed
 * to the current fragment. The current fragment is always found through the fragment tag held in
 * currentTab, so that field must match the tag used when the fragment was added. Both popups
 * report to the shared onDismiss, which clears the fragment's dimming and turns the header arrows
 * back down.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.appbase.R;
import com.minoto.appbase.common.model.ZnoCategoryType;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.common.utils.StringResources;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the tabs, the two filter headers, the four sort rows and the
 * empty-state button. It is the dismiss listener for both popups and receives refresh and delete
 * callbacks from both fragments.
 */
public class MyProjectActivity extends ToolbarActivity implements View.OnClickListener, PopupWindow.OnDismissListener, MyProjectFragment.ProjectListener {
    private ZnoLinearLayout filterProductLayout;
    private ZnoLinearLayout filterSortLayout;
    private ZnoTextView selectedCategoryText;
    private ZnoTextView selectedSortText;
    private View categoryDownArrow;
    private View sortDownArrow;
    private View emptyView;
    private View projectsContainer;
    private ZnoTextView tabSaved;
    private ZnoTextView tabOrdered;
    private PopupWindow productsPopup;
    private PopupWindow sortPopup;
    private ProductsFilterAdapter filterAdapter;
    /**
     * Snapshot of ZnoCategoryType.values() taken in setupFragments; the filter list shows one row
     * per entry after a leading all-products row.
     */
    private ZnoCategoryType[] categories;
    private MyProjectFragment savedFragment;
    private MyProjectFragment orderedFragment;
    /**
     * Holds records whose status is 0 or 1, while orderedProjects holds every other status; both
     * are refilled in place on each successful load rather than reassigned.
     */
    private List<ASProjectEntity> savedProjects = new ArrayList<>();
    private List<ASProjectEntity> orderedProjects = new ArrayList<>();
    // Sort popup items
    private ZnoTextView sortModifyTimeText;
    private ZnoTextView sortCreateTimeText;
    private ZnoTextView sortTitleAzText;
    private ZnoTextView sortTitleZaText;
    private View modifyTimeChoose;
    private View createTimeChoose;
    private View titleAzChoose;
    private View titleZaChoose;
    /**
     * Doubles as the fragment tag, either "saved" or "ordered"; getCurrentFragment looks the
     * fragment up by it and getCurrentProjects compares it with "saved".
     */
    private String currentTab = "saved";
    /**
     * Collects each load observer so onDestroy can dispose pending loads before they reach this
     * activity's views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    
    /**
     * Launches from whichever activity AppContext reports, so that activity must be available when
     * this is called.
     */
    public static void start() {
        Intent intent = new Intent(AppContext.getActivity(), MyProjectActivity.class);
        AppContext.getActivity().startActivity(intent);
    }
    
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_project);
        initViews();
        setupFragments();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the loading dialog on every resume, so coming back from another screen
        // refreshes both lists.
        loadProjects(true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every load still running so its callbacks no longer touch views or fields of
        // the destroyed activity.
        disposables.clear();
    }
    
    private void initViews() {
        getToolbar().setTitle(R.string.my_projects);
        getToolbar().setHomeAsUpEnabled(true);
        projectsContainer = findViewById(R.id.cl_projectsContainer);
        emptyView = findViewById(R.id.ll_emptyView);
        tabSaved = findViewById(R.id.ztv_tab_saved);
        tabOrdered = findViewById(R.id.ztv_tab_ordered);
        filterProductLayout = findViewById(R.id.zll_filter_product);
        filterSortLayout = findViewById(R.id.zll_filter_sort);
        selectedCategoryText = findViewById(R.id.ztv_selectedCategory);
        selectedSortText = findViewById(R.id.ztv_selectedSortMethod);
        categoryDownArrow = findViewById(R.id.ziv_category_filter_down);
        sortDownArrow = findViewById(R.id.ziv_sort_filter_down);
        // Header texts start as all products and date modified; after a tab switch they are read
        // back from that tab's fragment instead.
        selectedCategoryText.setText(R.string.all_products);
        selectedSortText.setText(R.string.my_projects_sort_method_date_modified);
        // Both popups are built here, before any filter click can reach the toggle methods that
        // call isShowing on them.
        initProductsPopup();
        initSortPopup();
        // The saved tab starts selected, matching the "saved" default of currentTab and the
        // fragment that setupFragments attaches.
        tabSaved.setSelected(true);
        tabSaved.setOnClickListener(this);
        tabOrdered.setOnClickListener(this);
        filterProductLayout.setOnClickListener(MyProjectActivity.this);
        filterSortLayout.setOnClickListener(MyProjectActivity.this);
        findViewById(R.id.ztv_btn_view_products).setOnClickListener(this);
    }
    
    private void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    private void setContainerVisible(boolean visible) {
        projectsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    private void initProductsPopup() {
        RecyclerView contentView = new RecyclerView(this);
        contentView.setVerticalScrollBarEnabled(true);
        contentView.setVerticalFadingEdgeEnabled(false);
        contentView.setScrollBarStyle(RecyclerView.SCROLLBARS_INSIDE_OVERLAY);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Adds a top gap above each row, 38dp for position 0 and 44dp for every later row,
        // converted to pixels by dpToPx.
        contentView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildViewHolder(view).getAdapterPosition();
                if (position == 0) {
                    outRect.set(0, DimensionUtils.dpToPx(MyProjectActivity.this, 38.0F), 0, 0);
                }
                else {
                    outRect.set(0, DimensionUtils.dpToPx(MyProjectActivity.this, 44.0F), 0, 0);
                }
            }
        });
        filterAdapter = new ProductsFilterAdapter();
        contentView.setAdapter(filterAdapter);
        // Fills the width at a fixed 514dp height; being focusable and outside-touchable, a touch
        // outside or back closes it, which fires onDismiss.
        productsPopup = new PopupWindow(contentView, RecyclerView.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(MyProjectActivity.this, 514.0F));
        productsPopup.setFocusable(true);
        productsPopup.setOutsideTouchable(true);
        productsPopup.setOnDismissListener(MyProjectActivity.this);
    }
    
    private void initSortPopup() {
        // Inflated with a null parent because the PopupWindow, not a view group, hosts this
        // layout.
        View rootView = LayoutInflater.from(this).inflate(R.layout.comp_my_project_sort_filter_pop_window, null);
        View sortModifyTime = rootView.findViewById(R.id.zrl_sort_modifyTime);
        View sortCreateTime = rootView.findViewById(R.id.zrl_sort_createTime);
        View sortTitleAZ = rootView.findViewById(R.id.zrl_sort_titleAZ);
        View sortTitleZA = rootView.findViewById(R.id.zrl_sort_titleZA);
        sortModifyTimeText = rootView.findViewById(R.id.ztv_sort_modifyTime);
        sortCreateTimeText = rootView.findViewById(R.id.ztv_sort_createTime);
        sortTitleAzText = rootView.findViewById(R.id.ztv_sort_titleAZ);
        sortTitleZaText = rootView.findViewById(R.id.ztv_sort_titleZA);
        modifyTimeChoose = rootView.findViewById(R.id.ziv_modifyTime_choose);
        createTimeChoose = rootView.findViewById(R.id.ziv_createTime_choose);
        titleAzChoose = rootView.findViewById(R.id.ziv_titleAZ_choose);
        titleZaChoose = rootView.findViewById(R.id.ziv_titleZA_choose);
        sortModifyTime.setOnClickListener(this);
        sortCreateTime.setOnClickListener(this);
        sortTitleAZ.setOnClickListener(this);
        sortTitleZA.setOnClickListener(this);
        // Fills the width at a fixed 446dp height, dismissed the same way as the products popup.
        sortPopup = new PopupWindow(rootView, RecyclerView.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(MyProjectActivity.this, 446.0F));
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setOnDismissListener(MyProjectActivity.this);
    }
    
    /**
     * Clears all four rows, then highlights one: 1 is modify time, 2 create time, 3 title A to Z,
     * 4 title Z to A, the same codes onClick passes to applySort. Any other value leaves every row
     * unhighlighted.
     */
    private void updateSortSelection(int sortMethod) {
        sortCreateTimeText.setSelected(false);
        sortModifyTimeText.setSelected(false);
        sortTitleAzText.setSelected(false);
        sortTitleZaText.setSelected(false);
        modifyTimeChoose.setVisibility(View.GONE);
        createTimeChoose.setVisibility(View.GONE);
        titleAzChoose.setVisibility(View.GONE);
        titleZaChoose.setVisibility(View.GONE);
        switch (sortMethod) {
            case 1: sortModifyTimeText.setSelected(true);
                modifyTimeChoose.setVisibility(View.VISIBLE);
                break;
            case 2: sortCreateTimeText.setSelected(true);
                createTimeChoose.setVisibility(View.VISIBLE);
                break;
            case 3: sortTitleAzText.setSelected(true);
                titleAzChoose.setVisibility(View.VISIBLE);
                break;
            case 4: sortTitleZaText.setSelected(true);
                titleZaChoose.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    /**
     * When opening, this dims the current fragment to 0.5 alpha and turns the arrow up. It
     * refreshes the adapter so selection and counts reflect the current tab and its latest lists,
     * then closes the sort popup if it is showing.
     */
    private void toggleProductsPopup() {
        if (productsPopup.isShowing()) {
            productsPopup.dismiss();
        }
        else {
            productsPopup.showAsDropDown(filterProductLayout);
            getCurrentFragment().setForegroundAlpha(0.5f);
            categoryDownArrow.setRotation(180f);
            filterAdapter.notifyDataSetChanged();
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            }
        }
    }
    
    /**
     * Works like toggleProductsPopup, but the rows are re-highlighted from the current fragment's
     * sort method, since each tab keeps its own sort.
     */
    private void toggleSortPopup() {
        if (sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        else {
            sortPopup.showAsDropDown(filterProductLayout);
            getCurrentFragment().setForegroundAlpha(0.5f);
            sortDownArrow.setRotation(180f);
            updateSortSelection(getCurrentFragment().getSortMethod());
            if (productsPopup.isShowing()) {
                productsPopup.dismiss();
            }
        }
    }
    
    /**
     * Both fragments are created once and reused across tab switches; only the saved one is
     * attached at start, under the tag "saved".
     */
    private void setupFragments() {
        categories = ZnoCategoryType.values();
        savedFragment = new MyProjectFragment();
        savedFragment.setListener(this);
        orderedFragment = new MyProjectFragment();
        orderedFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, savedFragment, "saved").commit();
    }
    
    /**
     * Callers invoke methods on the result directly, so a fragment must already be registered
     * under the currentTab tag.
     */
    private MyProjectFragment getCurrentFragment() {
        return (MyProjectFragment) getSupportFragmentManager().findFragmentByTag(currentTab);
    }
    
    private List<ASProjectEntity> getCurrentProjects() {
        return currentTab.equals("saved") ? savedProjects : orderedProjects;
    }
    
    /**
     * A null category counts the whole current list; otherwise it counts the projects whose
     * product type the category contains. For example, 5 saved projects with 2 matching gives 2.
     */
    private int countProjects(ZnoCategoryType category) {
        List<ASProjectEntity> projects = getCurrentProjects();
        if (null == category) {
            return projects.size();
        }
        int count = 0;
        for (ASProjectEntity p : projects) {
            if (category.contain(p.getProductType()))
                count++;
        }
        return count;
    }
    
    /**
     * Results are gathered into local lists on the io thread and only copied into the fields on
     * the main thread, so the fields are never written from the background.
     */
    private void loadProjects(boolean showLoading) {
        if (showLoading) {
            LoadingDialogs.showLoading();
        }
        final List<ASProjectEntity> loadedSaved = new ArrayList<>();
        final List<ASProjectEntity> loadedOrdered = new ArrayList<>();
        // Runs on the main thread because of observeOn, so its callbacks may touch views and both
        // project lists.
        DisposableObserver observer = new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }
            
            @Override
            public void onError(Throwable e) {
                // Also taken when no project qualifies: both lists are emptied and the empty view
                // replaces the container.
                savedProjects.clear();
                orderedProjects.clear();
                LoadingDialogs.dismissLoading();
                setEmptyViewVisible(true);
                setContainerVisible(false);
            }
            
            @Override
            public void onNext(String s) {
                onLoadSuccess(s);
            }
            
            // Refills the existing list instances, the same ones onClick later passes to a
            // fragment when its tab is selected.
            public void onLoadSuccess(String s) {
                savedProjects.clear();
                savedProjects.addAll(loadedSaved);
                orderedProjects.clear();
                orderedProjects.addAll(loadedOrdered);
                LoadingDialogs.dismissLoading();
                setContainerVisible(true);
                setEmptyViewVisible(false);
                // Only the visible fragment gets its list here; the other tab's fragment receives
                // its list when its tab is chosen in onClick.
                getCurrentFragment().setProjects(getCurrentProjects());
            }
        };
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Both lists are rebuilt from the repository on every load.
                List<Long> ids = ImageRepository.listIdsOfUser(UserSession.getUserId());
                // Ids whose record lookup returns null are skipped.
                for (Long id : ids) {
                    ASProjectEntity record = ImageRepository.findRecord(id.longValue());
                    if (record != null) {
                        // A record is kept only if some category contains its product type and
                        // that type is neither INS_BOOK nor FB_BOOK.
                        ProductType productType = ProductType.transformType(record.getProductType());
                        ZnoCategoryType[] categories = ZnoCategoryType.values();
                        boolean contain = false;
                        for (ZnoCategoryType category : categories) {
                            contain = category.contain(productType);
                            if (contain)
                                break;
                        }
                        if (!contain || productType == ProductType.INS_BOOK || productType == ProductType.FB_BOOK) {
                            continue;
                        }
                        // Status 0 or 1 goes to saved and any other value to ordered, the same
                        // rule onProjectDeleted uses to pick a list.
                        Integer status = record.getStatus();
                        if (status == 0 || status == 1) {
                            loadedSaved.add(record);
                        }
                        else {
                            loadedOrdered.add(record);
                        }
                    }
                }
                // An empty result is sent as an error carrying the no-results text, so the
                // observer shows the empty view.
                if (ids == null || ids.isEmpty() || (loadedSaved.isEmpty() && loadedOrdered.isEmpty())) {
                    emitter.onError(new Throwable(StringResources.getString(R.string.no_results_found)));
                }
                emitter.onNext("success");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Registered so onDestroy can dispose this load.
        disposables.add(observer);
    }
    
    @Override
    public void onRefreshRequested() {
        loadProjects(false);
    }
    
    @Override
    public void onProjectDeleted(ASProjectEntity project) {
        // The status decides which list the project is removed from, with removal matched by
        // equals.
        Integer status = project.getStatus();
        if (status == 0 || status == 1) {
            savedProjects.remove(project);
        }
        else {
            orderedProjects.remove(project);
        }
        // When both lists are empty, the empty view replaces the container; otherwise the adapter
        // refreshes so filter counts drop.
        if (savedProjects.isEmpty() && orderedProjects.isEmpty()) {
            setEmptyViewVisible(true);
            setContainerVisible(false);
        }
        else {
            filterAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Acts only when the target fragment is not visible, so tapping the current tab does
        // nothing. The header then reads category and sort titles from that fragment, keeping each
        // tab's own filters.
        if (v.getId() == R.id.ztv_tab_saved) {
            if (!savedFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, savedFragment, "saved").commit();
                savedFragment.setProjects(savedProjects);
                currentTab = "saved";
                selectedCategoryText.setText(savedFragment.getCategoryTitle());
                selectedSortText.setText(savedFragment.getSortMethodTitle());
                updateTabSelection(currentTab);
            }
        }
        else if (v.getId() == R.id.ztv_tab_ordered) {
            if (!orderedFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, orderedFragment, "ordered").commit();
                orderedFragment.setProjects(orderedProjects);
                currentTab = "ordered";
                selectedCategoryText.setText(orderedFragment.getCategoryTitle());
                selectedSortText.setText(orderedFragment.getSortMethodTitle());
                updateTabSelection(currentTab);
            }
        }
        else if (v.getId() == R.id.zll_filter_product) {
            toggleProductsPopup();
        }
        else if (v.getId() == R.id.zll_filter_sort) {
            toggleSortPopup();
        }
        else if (v.getId() == R.id.zrl_sort_modifyTime) {
            applySort(1);
        }
        else if (v.getId() == R.id.zrl_sort_createTime) {
            applySort(2);
        }
        else if (v.getId() == R.id.zrl_sort_titleAZ) {
            applySort(3);
        }
        else if (v.getId() == R.id.zrl_sort_titleZA) {
            applySort(4);
        }
        else if (v.getId() == R.id.ztv_btn_view_products) {
            // The empty-state button opens home tab 0 through the base class.
            super.openHomeTab(0);
        }
    }
    
    /**
     * Highlights the row, closes the popup and passes the code to the fragment, then reads the
     * header title back from the fragment.
     */
    private void applySort(int sortMethod) {
        updateSortSelection(sortMethod);
        sortPopup.dismiss();
        getCurrentFragment().setSortMethod(sortMethod);
        selectedSortText.setText(getCurrentFragment().getSortMethodTitle());
    }
    
    /**
     * Marks exactly one tab selected: "saved" selects the saved tab, and any other value selects
     * the ordered tab.
     */
    private void updateTabSelection(String tab) {
        if (tab == "saved") {
            tabSaved.setSelected(true);
            tabOrdered.setSelected(false);
        }
        else {
            tabSaved.setSelected(false);
            tabOrdered.setSelected(true);
        }
    }
    
    @Override
    public void onDismiss() {
        getCurrentFragment().setForegroundAlpha(0.0f);
        if (categoryDownArrow.getRotation() == 180f) {
            categoryDownArrow.setRotation(360f);
        }
        if (sortDownArrow.getRotation() == 180f) {
            sortDownArrow.setRotation(360f);
        }
    }
    
    /**
     * Row 0 is all products, with a null category, and row i shows categories[i - 1]. For example,
     * 3 categories give 4 rows.
     */
    class ProductsFilterAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindFilterItem((ViewHolder) holder, position);
        }
        
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
        
        public ProductsFilterAdapter.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(MyProjectActivity.this).inflate(R.layout.item_my_project_filter_popwindow, parent, false);
            return new ViewHolder(itemView);
        }
        
        public void bindFilterItem(@NonNull ViewHolder holder, int position) {
            holder.bind(position);
        }
        
        @Override
        public int getItemCount() {
            return MyProjectActivity.this.categories.length + 1;
        }
        
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ZnoTextView categoryName;
            private final ZnoTextView projectCount;
            private final View chooseIcon;
            
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                categoryName = itemView.findViewById(R.id.ztv_categoryName);
                projectCount = itemView.findViewById(R.id.ztv_projectCount);
                chooseIcon = itemView.findViewById(R.id.ziv_choose);
            }
            
            /**
             * The selected row is the one whose category equals the current fragment's category,
             * or row 0 when that category is null. A selected row shows the check icon and hides
             * its count.
             */
            public void bind(int position) {
                ZnoCategoryType category = null;
                if (position > 0)
                    category = categories[position - 1];
                
                if (null == category) {
                    categoryName.setText(R.string.all_products);
                    if (getCurrentFragment().getCategory() == null) {
                        categoryName.setSelected(true);
                    }
                    else {
                        categoryName.setSelected(false);
                    }
                }
                else {
                    categoryName.setText(category.getTitle());
                    if (category.equals(getCurrentFragment().getCategory())) {
                        categoryName.setSelected(true);
                    }
                    else {
                        categoryName.setSelected(false);
                    }
                }
                projectCount.setVisibility(categoryName.isSelected() ? View.GONE : View.VISIBLE);
                chooseIcon.setVisibility(categoryName.isSelected() ? View.VISIBLE : View.GONE);
                // The count is set even when hidden, using the current tab's list at bind time.
                projectCount.setText("" + countProjects(category));
                // Captured for the click listener. A click closes the popup, copies the row title
                // into the header and applies the category, where null means all products.
                final ZnoCategoryType finalCategory = category;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        productsPopup.dismiss();
                        selectedCategoryText.setText(categoryName.getText());
                        getCurrentFragment().setCategory(finalCategory);
                    }
                });
            }
        }
    }
}
