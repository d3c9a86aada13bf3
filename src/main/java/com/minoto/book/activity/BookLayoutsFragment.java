/*
 * Shows a pager of template layout thumbnails for the active book, either for the cover design
 * (pageIndex -1) or for one inner page, and reports a tapped thumbnail to a LayoutSelectListener.
 * loadLayouts reads templates in the background and splits them into photo-only and text-bearing
 * lists. SectionedLayouts groups them into pager pages of at most rows × columns items. On the
 * main thread it then rebuilds the filter tabs (one per photo count, plus "T") and the pager, and
 * restores the page and tab that match the current template and elements. The pager and filter
 * tabs keep each other in step through pagePosition and selectedTabIndex, and the dot tabs show
 * the position within a run of pages sharing one title.
 */
package com.minoto.book.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minoto.book.ActiveBookHolder;
import com.minoto.book.R;
import com.minoto.book.model.TemplateItemHolder;
import com.minoto.book.model.template.TemplateItem;
import com.minoto.book.model.template.TemplateLoader;
import com.minoto.common.ProductType;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.project.BaseElement;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.BookLayoutCalculator;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.widget.ASTabLayout;
import com.minoto.uilib.widget.GridSpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookLayoutsFragment extends BookFragment implements SizePickListener {

    private LayoutPagerAdapter pagerAdapter;
    private ViewPager layoutViewPager;
    private ASTabLayout filterTabs;
    private ASTabLayout dotsTabs;
    private View loadingView;
    private View contentView;

    /**
     * Index into layouts.titles of the last selected filter tab; applyLayouts resets it to -1 on
     * each load.
     */
    private int selectedTabIndex;
    /**
     * Last pager position reported by onPageSelected, or -1 after a load until the pager reports
     * one.
     */
    private int pagePosition;
    /**
     * Cached dot state that updateDots compares against, so it rebuilds or reselects dots only
     * when the count or position changes.
     */
    private int positionInSection;
    private int sectionPageCount;

    private SectionedLayouts layouts;
    private TabLayout.OnTabSelectedListener filterTabListener;
    /**
     * Subscription of the running load, disposed before a new load starts and on pause so a stale
     * result is not applied.
     */
    private Disposable layoutsDisposable;

    /**
     * -1 selects cover design mode (isDesignMode); any other value indexes project.pages.
     */
    private int pageIndex = 0;// -1 is design;
    private LayoutSelectListener listener;

    /**
     * Page and listener are stored straight on the instance rather than in the argument bundle.
     */
    public static BookLayoutsFragment newInstance(int page, LayoutSelectListener listener) {
        BookLayoutsFragment fragment = new BookLayoutsFragment();
        fragment.pageIndex = page;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_design_tool_layouts,container,false);
    }

    /**
     * Only views and an empty adapter are set up here; tabs and pager get their data when
     * loadLayouts completes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutViewPager = (ViewPager) view.findViewById(R.id.layoutViewPager);
        filterTabs = (ASTabLayout) view.findViewById(R.id.filterTabLayout);
        dotsTabs = (ASTabLayout)view.findViewById(R.id.dotsTabLayout);

        pagerAdapter = new LayoutPagerAdapter();

        loadingView = view.findViewById(R.id.viewLoading);
        contentView = view.findViewById(R.id.layoutContent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, matching the disposal in onPause.
        loadLayouts();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(layoutsDisposable != null){
            layoutsDisposable.dispose();
        }
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        // Starting a new load disposes any load still in flight, so only the newest page's layouts
        // are applied.
        loadLayouts();
    }

    /**
     * Tabs are added unselected so building them fires no selection; restoreFilterTab picks one
     * afterwards. The old listener is removed first so repeated loads don't stack listeners.
     */
    private void setupFilterTabs(){
        filterTabs.removeAllTabs();
        for(String title:layouts.titles){
            TabLayout.Tab tab = filterTabs.newTab();
            tab.setText(title);
            filterTabs.addTab(tab,false);
        }

        if(filterTabListener != null){
            filterTabs.removeOnTabSelectedListener(filterTabListener);
        }
        filterTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabIndex = tab.getPosition();
                // only jump when the current page does not already belong to the selected tab
                boolean changed = true;
                // While pagePosition is -1 the tab always jumps. Example: titles ["1","2","T"],
                // page 3 in section "2": picking tab 1 keeps page 3, picking tab 0 moves to the
                // first "1" page.
                if(pagePosition != -1){
                    int titleIndex = layouts.getTitleIndex(pagePosition);
                    if(titleIndex == -1 || titleIndex == selectedTabIndex){
                        changed = false;
                    }
                }
                if(changed){
                    // findSectionIndex returns 0 for an unknown title, so such a tab lands on the
                    // first page.
                    int pageIndex = layouts.findSectionIndex(tab.getText().toString());
                    layoutViewPager.setCurrentItem(pageIndex);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabLayout) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabLayout) {

            }
        };
        filterTabs.addOnTabSelectedListener(filterTabListener);
    }

    /**
     * The layout key is "T" or a photo count, matching the tab titles; an unmatched key falls back
     * to the first tab.
     */
    private void restoreFilterTab(){
        String layoutKey = getLayoutKey();
        int tabIndex = layouts.indexOfTitle(layoutKey);
        if(tabIndex == -1) tabIndex = 0;
        // Runs after restorePagerPosition. If the pager has already reported its page, the
        // listener sees that the page belongs to this tab and leaves it alone.
        filterTabs.selectTab(tabIndex);
    }

    /**
     * setOnPageChangeListener replaces any earlier listener, so repeated loads keep only one.
     */
    private void setupPager(){
        pagerAdapter.setLayouts(layouts);
        layoutViewPager.setAdapter(pagerAdapter);
        layoutViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagePosition = position;
                int filterIndex = layouts.getTitleIndex(position);
                // Selecting the tab fires onTabSelected, which finds the page already in that
                // section and does not jump back.
                if(filterIndex != -1 && filterIndex != selectedTabIndex){
                    filterTabs.selectTab(filterIndex);
                }
                updateDots(layouts,position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Picks the page holding the current template's guid. With no guid it picks the first page
     * titled with the layout key, otherwise page 0. Dots are updated here because onPageSelected
     * may not fire when the item does not change.
     */
    private void restorePagerPosition(){
        String templateGuid = getTemplateGuid();
        String layoutKey = getLayoutKey();
        int pageIndex = layouts.findItemSectionIndex(layoutKey,templateGuid);
        layoutViewPager.setCurrentItem(pageIndex);
        updateDots(layouts,pageIndex);
    }

    /**
     * Example: section titles [1,1,2,2,2,T], position 3 gives section "2", pageCount 3, first
     * index 2, positionInSection 1. This relies on equal titles being contiguous, which the sort
     * in SectionedLayouts gives.
     */
    private void updateDots(SectionedLayouts layouts,int position){
        if(position < 0 || position >= layouts.sections.size()){
            return;
        }
        LayoutSection section = layouts.sections.get(position);
        int pageCount = layouts.countSections(section.title);
        int positionInSection = position - layouts.findSectionIndex(section.title);
        if(this.sectionPageCount != pageCount || this.positionInSection != positionInSection){
            // A title with a single page shows no dots.
            dotsTabs.setVisibility(pageCount<=1?View.GONE:View.VISIBLE);
            if(this.sectionPageCount != pageCount){
                dotsTabs.removeAllTabs();
                for(int i=0;i<pageCount;i++){
                    TabLayout.Tab tab = dotsTabs.newTab();
                    dotsTabs.addTab(tab,false);
                }
            }
            this.sectionPageCount = pageCount;
            this.dotsTabs.selectTab(positionInSection);
            this.positionInSection = positionInSection;

            // Dots only indicate position; touching them cannot change the page.
            dotsTabs.setTouchEnabled(false);
        }
    }

    /**
     * titles holds each distinct photo count as a string, in ascending order, then "T" if there
     * are text templates; each entry in sections is one pager page.
     */
    class SectionedLayouts{
        private List<String> titles = new ArrayList<>();
        List<LayoutSection> sections = new ArrayList<>();
        SectionedLayouts(boolean isDesign,List<TemplateItem> itemList,List<TemplateItem> textItemList){
            // Sorts the caller's list in place; ascending imageNum keeps templates with the same
            // photo count together.
            Collections.sort(itemList,new TemplateItemComparator());
            int rowCount = getRowCount();
            // With two rows, this is 6 items per page for 3 columns or 12 for 6.
            int pageSize = rowCount * getColumnCount();
            LayoutSection section = null;
            int prevPics = -1;
            for (TemplateItem item:itemList){
                if(!titles.contains(item.imageNum + "")){
                    titles.add(item.imageNum + "");
                }
                boolean newSection = item.imageNum != prevPics;
                if(newSection ){
                    prevPics = item.imageNum;
                }
                // A new page starts when none exists, the current one is full, or the photo count
                // changes. Example: pageSize 6, eight 1-photo items then three 2-photo items gives
                // pages "1"(6), "1"(2), "2"(3).
                if(section == null || section.items.size() >= pageSize || newSection){
                    section = new LayoutSection(prevPics + "");
                    sections.add(section);
                }
                section.items.add(new TemplateItemHolder(item));
            }

            // Text templates all go on pages titled "T", whatever their photo count, after all
            // photo pages; the "T" tab exists only when there is at least one.
            if(textItemList != null && !textItemList.isEmpty()){
                titles.add("T");
                Collections.sort(textItemList,new TemplateItemComparator());
                LayoutSection textSection = null;
                for (TemplateItem item:textItemList){
                    if(textSection == null || textSection.items.size() >= pageSize){
                        textSection = new LayoutSection("T");
                        sections.add(textSection);
                    }
                    textSection.items.add(new TemplateItemHolder(item));
                }
            }
        }

        /**
         * Returns the first page with the title, or 0 when none has it.
         */
        int findSectionIndex(String title){
            for(int i=0;i<sections.size();i++){
                if(TextUtils.equals(sections.get(i).title,title)){
                    return i;
                }
            }
            return 0;
        }

        int countSections(String title){
            int count = 0;
            for(LayoutSection section:sections){
                if(TextUtils.equals(section.title,title)){
                    count++;
                }
            }
            return count;
        }

        int indexOfTitle(String title){
            return titles.indexOf(title);
        }

        /**
         * Maps a pager position to its filter tab index, or -1 when the position is out of range.
         */
        int getTitleIndex(int position){
            if(position >= 0 && position < sections.size()){
                LayoutSection section = sections.get(position);
                return titles.indexOf(section.title);
            }
            return -1;
        }

        /**
         * Every page holds at least one item because pages are created only when an item is added.
         * With an empty guid, the first page with the given title therefore matches. Otherwise the
         * guid is searched across all pages, and 0 is returned when nothing matches.
         */
        int findItemSectionIndex(String title,String itemGuid){
            for(int i=0;i<sections.size();i++){
                LayoutSection section = sections.get(i);
                for(TemplateItemHolder holder:section.items){
                    if(TextUtils.equals(section.title,title) && TextUtils.isEmpty(itemGuid)){
                        return i;
                    }
                    if(holder.templateItem != null && TextUtils.equals(holder.templateItem.guid,itemGuid)){
                        return i;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * One pager page: its filter title and the thumbnails shown on it.
     */
    class LayoutSection {
        String title;
        List<TemplateItemHolder> items = new ArrayList<>();
        LayoutSection(String title){
            this.title = title;
        }
    }

    /**
     * Each pager page is a fresh RecyclerView grid built in instantiateItem from one section's
     * items.
     */
    private class LayoutPagerAdapter extends PagerAdapter {
        private List<List<TemplateItemHolder>> pages;

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Pages keep the sections' own item lists rather than copies.
         */
        public void setLayouts(SectionedLayouts layouts){
            this.pages = new ArrayList<>();
            if (layouts.sections != null) {
                for(LayoutSection section:layouts.sections){
                    this.pages.add(section.items);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getActivity is used here, so pages must be instantiated while the fragment is
            // attached.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View recyclerView = inflater.inflate(R.layout.layout_recycler_view,container,false);
            RecyclerView rv = (RecyclerView)recyclerView.findViewById(R.id.recyclerView);
            int columnCount = getColumnCount();
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),columnCount);
            rv.setLayoutManager(layoutManager);
            container.addView(recyclerView);

            LayoutAdapter adapter = new LayoutAdapter(getContext(),listener);
            rv.setAdapter(adapter);

            int spacing = computeSpacing();
            rv.addItemDecoration(new GridSpacingItemDecoration(columnCount
                    ,spacing,getEdgeSpacing(),true));
            List<TemplateItemHolder> itemList = pages.get(position);
            Size size = computeItemSize(getContext(),getAspectRatio());
            // The current page's template guid is passed so the matching thumbnail shows its
            // selection box.
            adapter.setItems(itemList,getTemplateGuid(),size);

            return recyclerView;
        }

        /**
         * setupPager calls setLayouts before setAdapter, so pages is set before the pager asks for
         * a count.
         */
        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager recreate every page after notifyDataSetChanged, so a
            // reload replaces the old grids.
            return POSITION_NONE;
        }
    }

    private void setLoading(boolean loading){
        loadingView.setVisibility(loading?View.VISIBLE:View.GONE);
        // INVISIBLE rather than GONE keeps the content's space in the layout while the spinner
        // shows.
        contentView.setVisibility(loading?View.INVISIBLE:View.VISIBLE);
    }

    private void loadLayouts() {
        if(layoutsDisposable != null){
            layoutsDisposable.dispose();
        }
        setLoading(true);
        Observable<List<TemplateItem>> tplObservable;
        if (isDesignMode()) {
            tplObservable = TemplateLoader.loadCoverTemplates(ActiveBookHolder.getActiveHolder().project().spec);
        } else {
            tplObservable = TemplateLoader.loadInnerTemplates(ActiveBookHolder.getActiveHolder().project().spec);
        }

        // Templates with more photo slots than the spec allows are dropped from both lists.
        final int maxImageNum = BookLayoutCalculator.getMaxPhotoCount(ActiveBookHolder.getActiveHolder().project().spec,isDesignMode());
        // Photo-only list: non-null items with no text elements.
        Observable<List<TemplateItem>> imageTplObservable = tplObservable.flatMap(new Function(){
            public ObservableSource<List<TemplateItem>> filterImageOnly(List<TemplateItem> items) throws Exception {
                List<TemplateItem> filteredItems = new ArrayList<>();
                for(TemplateItem item:items){
                    if(item != null && item.imageNum <= maxImageNum && item.textElementCount == 0){
                        filteredItems.add(item);
                    }
                }
                return Observable.just(filteredItems);
            }

            @Override
            public Object apply(Object o) throws Exception {
                return filterImageOnly((List<TemplateItem>)o);
            }
        });

        // Text list: non-null items with at least one text element, sharing the same source as the
        // photo list.
        Observable<List<TemplateItem>> textTplObservable = tplObservable.flatMap(new Function(){
            public ObservableSource<List<TemplateItem>> filterWithText(List<TemplateItem> items) throws Exception {
                List<TemplateItem> filteredItems = new ArrayList<>();
                for(TemplateItem item:items){
                    if(item != null && item.imageNum <= maxImageNum && item.textElementCount > 0){
                        filteredItems.add(item);
                    }
                }
                return Observable.just(filteredItems);
            }
            @Override
            public Object apply(Object o) throws Exception {
                return filterWithText((List<TemplateItem>)o);
            }
        });

        // combineLatest subscribes to both filtered streams and emits once each has produced a
        // list. SectionedLayouts is built on the io scheduler and delivered on the main thread.
        Observable.combineLatest(imageTplObservable,textTplObservable, new BiFunction() {
            public SectionedLayouts newSectionedLayouts(List<TemplateItem> imageItems, List<TemplateItem> textItems) throws Exception {
                return new SectionedLayouts(isDesignMode(),imageItems,textItems);
            }

            @Override
            public Object apply(Object o, Object o2) throws Exception {
                return newSectionedLayouts((List<TemplateItem>)o,(List<TemplateItem>)o2);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Keeps the disposable so onPause or the next load can cancel this one.
                        layoutsDisposable = disposable;
                    }
                })
                .subscribe(new LoggingObserver(){
                    @Override
                    public void onNext(Object o) {
                        applyLayouts((SectionedLayouts) o);
                    }

                    public void applyLayouts(SectionedLayouts layouts) {
                        // Results arriving after the fragment is detached are ignored.
                        if(isDetached()){
                            return;
                        }
                        setLoading(false);
                        BookLayoutsFragment.this.layouts = layouts;
                        // Resets pager and tab state so the listeners treat the new data as fresh.
                        // Tabs and pager are built before the position and tab are restored,
                        // because the restore steps use both.
                        selectedTabIndex = -1;
                        pagePosition = -1;
                        setupFilterTabs();
                        setupPager();
                        restorePagerPosition();
                        restoreFilterTab();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are logged even when detached. Otherwise only the spinner is
                        // cleared, and whatever the pager held before stays shown.
                        ErrorLogger.logError(throwable);
                        if (isDetached()) {
                            return;
                        }
                        setLoading(false);
                    }
                });
    }

    /**
     * Orders by photo count ascending, then higher ordering first, then newest createTime first.
     * Example: equal imageNum, with ordering 5 and 2, puts the item with ordering 5 first.
     */
    class TemplateItemComparator implements Comparator<TemplateItem> {
        @Override
        public int compare(TemplateItem item1, TemplateItem item2) {

            int cpr = item1.imageNum - item2.imageNum;
            if (cpr != 0) {
                return cpr;
            }

            cpr = item2.ordering - item1.ordering;
            if (cpr != 0) {
                return cpr;
            }

            return Long.compare(item2.createTime, item1.createTime);
        }
    }

    class PreviewHolder extends SelectableHolder{
        public ImageView previewImage;
        public PreviewHolder(View view){
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.image_preview);
        }

        @Override
        public void bind(Context context, TemplateItemHolder item){
            RequestOptions options = GlideOptionPresets.previewOptions();
            // For remote-spec products previewImageUrl is loaded as a URL; otherwise it is loaded
            // as an asset path through AssetUtils.
            if(ProductType.isSupportRemoteSpec(ActiveBookHolder.getActiveHolder().productType)){
                Glide.with(BookLayoutsFragment.this).load(item.templateItem.previewImageUrl)
                        .apply(options).into(previewImage);
            }
            else {
                Glide.with(BookLayoutsFragment.this).load(AssetUtils.fromAssetPath(item.templateItem.previewImageUrl))
                        .apply(options).into(previewImage);
            }
        }
    }

    /**
     * Base holder that shows or hides the selection box; bind does nothing unless a subclass
     * overrides it.
     */
    class SelectableHolder extends RecyclerView.ViewHolder{
        private ImageView selectedBox;

        public SelectableHolder(View view){
            super(view);
            selectedBox = (ImageView) view.findViewById(R.id.selected_box);
        }

        public void setSelected(boolean selected){
            selectedBox.setVisibility(selected?View.VISIBLE:View.INVISIBLE);
        }

        public void bind(Context context, TemplateItemHolder holder){};
    }

    /**
     * Selection is tracked by template guid for binding, and by the one holder last marked
     * selected so a tap can clear it.
     */
    class LayoutAdapter extends RecyclerView.Adapter{
        private List<TemplateItemHolder> items;
        private final Context context;
        private LayoutSelectListener listener;
        private String selectedGuid;
        private SelectableHolder selectedHolder;
        private Size itemSize;

        public LayoutAdapter(Context context,LayoutSelectListener listener){
            this.items = new ArrayList<>();
            this.context = context;
            this.listener = listener;
        }

        public void setItems(List<TemplateItemHolder> items, String selectedGuid, Size itemSize){
            this.selectedGuid = selectedGuid;
            this.itemSize = itemSize;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // All cells use one view type.
            return 2;
        }

        @Override
        public SelectableHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_book_template_layout,viewGroup,false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Each cell gets the size passed to setItems, so setItems must run before the grid
            // lays out its first view.
            layoutParams.width = (int)Math.round(itemSize.getWidth());
            layoutParams.height = (int)Math.round(itemSize.getHeight());
            view.setLayoutParams(layoutParams);

            PreviewHolder holder = new PreviewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final SelectableHolder holder = (SelectableHolder)viewHolder;
            final TemplateItemHolder item = items.get(position);
            if(item == null) return;

            if(item.templateItem != null && TextUtils.equals(item.templateItem.guid,selectedGuid)){
                // The selected holder is remembered so a later tap can clear its box.
                selectedHolder = holder;
                holder.setSelected(true);
            } else {
                holder.setSelected(false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Updating selectedGuid keeps the choice when cells rebind. Only this page's
                    // adapter changes; other pages keep their own selectedGuid.
                    selectedGuid = item.templateItem != null ? item.templateItem.guid : "";
                    if(listener != null){
                        listener.onLayoutSelected(item);
                    }
                    if(selectedHolder != null){
                        selectedHolder.setSelected(false);
                    }
                    selectedHolder = holder;
                    selectedHolder.setSelected(true);
                }
            });

            holder.bind(context,item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public interface LayoutSelectListener {
        void onLayoutSelected(TemplateItemHolder selectedHolder);
    }

    /**
     * True only for the cover with a spine cover spec; this gives 6 columns and skips the aspect
     * doubling.
     */
    private boolean isDesignSpecSupported(){
        Map<String,String> spec = ActiveBookHolder.getActiveHolder().project().spec;
        return isDesignMode() && BookLayoutCalculator.isSpineCoverType(spec);
    }

    /**
     * Example: 1080 px screen, 300 px items, 3 columns gives grid 900, leftover 180 and spacing 60
     * per column.
     */
    private int computeSpacing(){
        Size itemSize = computeItemSize(getContext(), getAspectRatio());
        int columnCount = getColumnCount();
        double gridWidth = itemSize.getWidth() * columnCount;
        int screenWidth = DeviceUtils.getScreenSize(getContext())[0];
        double spacing = (screenWidth - gridWidth);
        return (int) (Math.round(spacing) / columnCount);
    }

    public int getEdgeSpacing(){
        // Fixed 40dp edge inset, converted to pixels.
        return DimensionUtils.dpToPx(getContext(), 40);
    }

    private int getColumnCount(){
        return isDesignSpecSupported() ? 6 : 3;
    }

    private boolean isDesignMode(){
        return pageIndex == -1;
    }

    /**
     * Any text element makes the key "T" and ends the scan; otherwise the key is the photo element
     * count, e.g. two photos give "2".
     */
    private String getLayoutKey(){
        List<BaseElement> elements;
        if (isDesignMode()) {
            elements = ActiveBookHolder.getActiveHolder().designContainer().elements;
        } else {
            Project project = ActiveBookHolder.getActiveHolder().project();
            Page page = project.pages.get(pageIndex);
            elements = page.elements;
        }

        boolean hasText = false;
        int imageCount = 0;
        if (elements != null) {
            for (BaseElement element : elements) {
                if(element.isTextElement()){
                    hasText = true;
                    break;
                }
                if(element.isPhotoElement()){
                    imageCount++;
                }
            }
        }

        return hasText ? "T" : (imageCount + "");
    }

    /**
     * Returns "" when there is no template. findItemSectionIndex then falls back to the layout
     * key.
     */
    private String getTemplateGuid(){
        if (isDesignMode()) {
            Container activeSpread = ActiveBookHolder.getActiveHolder().designContainer();
            if (activeSpread != null && activeSpread.template != null) {
                return activeSpread.template.tplGuid;
            }
        } else {
            Project project = ActiveBookHolder.getActiveHolder().project();
            Page page = project.pages.get(pageIndex);
            if (page != null && page.template != null) {
                return page.template.tplGuid;
            }
        }
        return "";
    }

    /**
     * The ratio is the second number of spec "size" divided by the first, with 0.0 as the parse
     * default. Example: "20x30" gives 1.5, doubled to 3.0 unless isDesignSpecSupported.
     */
    private double getAspectRatio(){
        String size = ActiveBookHolder.getActiveHolder().project().spec.get("size").toLowerCase();
        String[] parts = size.split("x");
        double aspectRatio = SafeParser.parseDoubleOrDefault(parts[1],0.0) / SafeParser.parseDoubleOrDefault(parts[0],0.0);
        if(!isDesignSpecSupported()){
            aspectRatio = aspectRatio * 2;
        }

        return aspectRatio;
    }

    /**
     * Starts at 100dp height and width = height × ratio, then caps the width at the column width
     * and recomputes the height to keep the ratio. Example at density 3: ratio 1.5 gives width 450
     * px; column width is (1080 − 180)/3 = 300, so the size becomes 300 × 200.
     */
    private Size computeItemSize(Context context, double aspectRatio){
        double elHeight = DimensionUtils.dpToPx(context,100);
        double elWidth = elHeight * aspectRatio;
        double columnCount = getColumnCount();
        double columnSpacing = DimensionUtils.dpToPxFloat(context, 20);
        int screenWidth = DeviceUtils.getScreenSize(context)[0];
        double contentWidth = screenWidth - columnSpacing * columnCount;
        double imageWidth = (int) Math.round(contentWidth / columnCount);

        if(elWidth > imageWidth){
            elWidth = imageWidth;
            elHeight = elWidth / aspectRatio;
        }

        return new Size(elWidth, elHeight);
    }

    /**
     * Fixed at two rows per page; with getColumnCount this sets how many items fit on one page.
     */
    private int getRowCount(){
        return 2;
    }
}
