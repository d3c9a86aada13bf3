/*
 * Shows a book's sheets in a ViewPager and a shared grid of layout templates or cover designs, and
 * acts as the view half of BookCoverPresenter. Position 0 of the pager is the cover sheet and each
 * later position is an inner sheet. User actions (page swipes, toolbar buttons, tabs, grid taps,
 * color-sheet choices) are forwarded to the presenter, which calls back to set button labels, tab
 * state, page count and grid contents. Photo-picker, text-editor and crop results come back
 * through onActivityResult under request codes 1, 357 and 64 and are handed to the presenter. A
 * tip overlay pointing at the first toolbar button is attached to the window's decor view until it
 * is dismissed or Back is pressed.
 */
package com.minoto.lbb.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.model.Prefs;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.utils.DensityUtils;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.R;
import com.minoto.productbase.CrashReporter;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.CoverDesignEntry;
import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.BookColorBottomSheet;
import com.minoto.productbase.book.widget.BookOptionBottomSheet;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.template.TemplateUrls;
import com.minoto.productbase.ui.TipsLinearLayout;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.uilib.util.DimensionUtils;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ASBorderImageView;
import com.minoto.uilib.widget.CircleImageView;
import com.minoto.uilib.widget.GridSpacingItemDecoration;
import com.minoto.uilib.widget.ZnoImageView;
import com.minoto.uilib.widget.ZnoLinearLayout;
import com.minoto.uilib.widget.ZnoTextView;
import com.minoto.uilib.widget.crop.CropShapeType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Three roles in one object: page-change listener for its own pager, the view interface the
 * presenter drives, and the selection listener for the color bottom sheet opened in
 * showColorSchemes.
 */
public class LbbDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener
, BookCoverPresenter.BookCoverView, BookOptionBottomSheet.SelectionListener<TextValueItem> {

    private ViewPager pager;
    private PageAdapter pageAdapter;
    private BookCoverPresenter presenter;
    private Handler handler;
    private TemplateAdapter templateAdapter;
    private CoverDesignListAdapter coverDesignAdapter;

    /**
     * Displays the spine text pushed by the presenter through setSpineText, not a page number.
     */
    TextView pageIndexView;

    /**
     * One RecyclerView shared by both grids; setupTemplateGrid and setupCoverGrid swap its layout
     * manager, adapter and spacing decoration.
     */
    RecyclerView templatesView;
    ZnoTextView button1;
    ZnoTextView button2;

    /**
     * The two tabs in tabBar; the presenter drives them as its third and fourth buttons.
     */
    ZnoTextView tab1;
    ZnoTextView tab2;
    ZnoLinearLayout toolbar;
    ZnoLinearLayout tabBar;

    /**
     * Non-null exactly while the tip overlay is attached to the decor view; onKeyDown and the
     * layout listener in showSpineTipIfNeeded both test it.
     */
    private TipsLinearLayout tipsLayout;

    /**
     * The page index is read back in onCreate with 0 as the default when the extra is absent.
     */
    public static Intent newIntent(Context context, ProductLaunchParams launchParams, int pageIndex, String defaultPhotoElementId) {
        Intent intent = launchParams.createIntent(context, LbbDetailsActivity.class);
        intent.putExtra("INTENT_EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("INTENT_EXTRA_DEFAULT_PHOTO_ELEMENT_ID", defaultPhotoElementId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lbb_details);
        pageIndexView = findViewById(R.id.tv_page_index);
        templatesView = findViewById(R.id.templatesView);
        button1 = findViewById(R.id.tv_btn1);
        button2 = findViewById(R.id.tv_btn2);
        tab1 = findViewById(R.id.tv_tab1);
        tab2 = findViewById(R.id.tv_tab2);
        toolbar = findViewById(R.id.ll_toolbar);
        tabBar = findViewById(R.id.ll_tabBar);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The pager and template grid get empty adapters here, before the presenter exists; with
        // zero pages and zero templates neither createPageView nor onCreateViewHolder, both of
        // which call the presenter, can run yet.
        initPager();
        setupTemplateGrid();
        setupToolbarButtons();
        setupTabs();

        // The no-argument Handler binds to the looper of the thread running onCreate, so runnables
        // posted by showPages run on the UI thread.
        handler = new Handler();
        int pageIndex = getIntent().getIntExtra("INTENT_EXTRA_PAGE_INDEX", 0);
        // The activity is passed both as context and as the BookCoverView the presenter calls back
        // into.
        presenter = new BookCoverPresenter(this, this, pageIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the screen after returning from the picker, text
        // editor or crop screen.
        presenter.reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.dispose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the tip is shown, Back only removes the tip and consumes the event; a second Back
        // reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && tipsLayout != null) {
            removeTipsView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void removeTipsView() {
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.removeView(tipsLayout);
        tipsLayout = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 matches pickPhoto, and only a result code of 1 is passed on; a null parse
        // result from the text editor or crop screen is ignored.
        if (requestCode == 1) {
            if (resultCode == 1) {
                presenter.onPhotoResult(data);
            }
        } else if (requestCode==357) {

            TextElement textElement = LbbAppContext.getInstance().getNavigator().parseTextResult(requestCode, resultCode, data);
            if (textElement != null) {
                presenter.setSpineText(textElement.getText());
                // Rebuilds every sheet so the new spine text shows on the cover immediately.
                refresh();
            }
        } else if (requestCode == 64) {
            CropImageValue cropImageValue = LbbAppContext.getInstance().getNavigator().parseCropResult(requestCode, resultCode, data);
            if (cropImageValue != null) {
                presenter.onCropResult(cropImageValue);
            }
        }
    }

    /**
     * Builds one pager page: position 0 gets the cover sheet, position p gets inner page p-1, so
     * position 3 shows createPageWidget(2).
     */
    private View createPageView(ViewGroup container, int position) {
        View pageView = LayoutInflater.from(this).inflate(R.layout.item_lbb_sheet, container, false);

        FrameLayout sheetcontainer = (FrameLayout)pageView.findViewById(R.id.sheet_layout);
        sheetcontainer.removeAllViews();

        // The cover builder is made for every position, including inner ones, because its full
        // width sizes the label panel under each sheet.
        BaseBookElementContext context = presenter.createCoverWidget();
        CoverWidgetBuilder builder = new CoverWidgetBuilder(context);

        if (position==0) {
            View sheetView = builder.createView();
            sheetcontainer.addView(sheetView);
        } else {

            // Inner Sheets
            EmptyElementContext pageContext = presenter.createPageWidget(position-1);
            InnerSheetBuilder pageBuilder = new InnerSheetBuilder(pageContext);
            View sheetView = pageBuilder.createView();
            sheetcontainer.addView(sheetView);
        }
        // Passing the cover width for inner sheets too keeps the label panel the same width on
        // every page.
        bindPageView(pageView, position, (int)builder.getFullSize().getWidth());
        return pageView;
    }

    @Override
    public void refresh() {
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPageTemplateReset() {
        templateAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFirstButton(boolean visible, String text) {
        setTextViewState(visible, button1, text);
    }

    @Override
    public void setSecondButton(boolean visible, String text) {
        setTextViewState(visible, button2, text);
    }

    /**
     * The third and fourth buttons are the tabs, not toolbar buttons.
     */
    @Override
    public void setThirdButton(boolean visible, String text) {
        setTextViewState(visible, tab1, text);
    }

    @Override
    public void setFourthButton(boolean visible, String text) {
        setTextViewState(visible, tab2, text);
    }

    @Override
    public void setTemplatesTabSelected(boolean selected) {
        tab1.setSelected(selected);
    }

    @Override
    public void setDesignsTabSelected(boolean selected) {
        tab2.setSelected(selected);
    }

    /**
     * Nothing opens for a null or locked spine element; the 357 request code is the one
     * onActivityResult parses as a text result.
     */
    @Override
    public void openSpineTextEditor(TextElement item, boolean islocked) {
        if (item!=null && !islocked) {
            Intent intent = LbbAppContext.getInstance().getNavigator().createTextEditIntent(this, item, getResources().getString(R.string.book_spine_edit_error_message) , 99);
            startActivityForResult(intent, 357);
        }
    }

    /**
     * The activity is the sheet's listener, so onSelect, onConfirm and onCancel below receive its
     * events; the content height is fixed at 600dp.
     */
    @Override
    public void showColorSchemes(List<TextValueItem> items) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BookColorBottomSheet fragment = new BookColorBottomSheet(items);
        fragment.setDimBackground(true);
        fragment.setListener(this);
        fragment.setContentHeight(DimensionUtils.dpToPxCeil(this,600));
        ft.add(fragment, "change_color").commit();
    }

    /**
     * GONE collapses the view's space instead of leaving a gap; a null or empty label keeps
     * whatever text the view already has.
     */
    private void setTextViewState(boolean visible, TextView textView, String labelText) {
        int state = visible ? View.VISIBLE : View.GONE;
        textView.setVisibility(state);
        if (!TextUtils.isEmpty(labelText)) {
            textView.setText(labelText);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns on first display and after another screen or dialog closes, so the tip
        // check reruns at those points.
        if (hasFocus) {
            showSpineTipIfNeeded(presenter.isCoverMode());
        }
    }

    /**
     * The tip needs cover mode, the preference flag still unset, no cover design, and button1 on
     * screen; it is built in a layout callback so button1's size and screen position are known.
     */
    private void showSpineTipIfNeeded(boolean isCoverMode) {
        if (isCoverMode && !Prefs.LbbPrefs.isFirstEditCover(this) && !presenter.hasCoverDesign() && button1.isShown()) {
            // add a tips view to the screen.
            button1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Both onWindowFocusChanged and onPageSelected can register this listener; the
                    // guard keeps a second overlay from being added and detaches the extra
                    // listener.
                    if (tipsLayout != null) {
                        button1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }
                    ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
                    tipsLayout = new TipsLinearLayout(LbbDetailsActivity.this, R.layout.layout_lbb_text_spine_prompt);
                    tipsLayout.setTipViewId(R.id.iv_cover);
                    tipsLayout.setChildClickListener(R.id.tv_gotItBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rootView.removeView(tipsLayout);
                            tipsLayout = null;
                        }
                    });

                    // The highlighted area is placed over button1 using margins measured from the
                    // bottom: with a 2000px screen, button top at 1800 and height 120,
                    // bottomMargin is 2000 - 120 - 1800 = 80.
                    ViewGroup.MarginLayoutParams params = tipsLayout.getTipLayoutParams();

                    int[] rect = new int[2];
                    button1.getLocationOnScreen(rect);

                    params.width = button1.getWidth();
                    params.height = button1.getHeight();
                    params.leftMargin = rect[0];
                    params.bottomMargin = DeviceUtils.getRealScreenSize(LbbDetailsActivity.this)[1] - button1.getHeight() - rect[1];

                    rootView.addView(tipsLayout);

                    // Setting the flag makes the preference check in showSpineTipIfNeeded fail on
                    // later calls, so the tip is not rebuilt.
                    Prefs.LbbPrefs.setFirstEditCover(LbbDetailsActivity.this, true);
                    button1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

    }

    @Override
    public void replacePhoto(PhotoElement photoElement) {
        // The photo is opened for cropping with a rectangular shape; the result returns under
        // request 64.
        CropImageValue docImage = new CropImageValue(photoElement, CropShapeType.RECT);

        Intent intent = LbbAppContext.getInstance().getNavigator().createCropIntent(this, docImage);
        startActivityForResult(intent, 64);
    }

    @Override
    public void pickPhoto(PhotoElement photoElement) {
        // Exactly one photo may be picked; the project's used images are passed along and the
        // element id marks the image to replace.
        PhotoSelector.SelectPhotosIntentBuilder builder = new PhotoSelector.SelectPhotosIntentBuilder(AppContext.getActivity())
                .setMinSelectSize(1)
                .setMaxSelectSize(1)
                .setDoneTitleText(R.string.next)
                .setShowSelectedDesc(false)
                .setUsedImages(presenter.getProjectHolder().project().images)
                .setReplaceImageKeyId(photoElement.id);

        // Started from AppContext.getActivity() with request code 1, the code onActivityResult
        // here treats as a photo result.
        AppContext.getActivity().startActivityForResult(builder.build(), 1);
    }

    /**
     * Returns the view's own params when they already carry margins, so a topMargin written to
     * them changes the view's params object; otherwise a new MarginLayoutParams is built from
     * them.
     */
    private ViewGroup.MarginLayoutParams getMarginParams(View view) {

        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams =
        (params instanceof ViewGroup.MarginLayoutParams)
                ? (ViewGroup.MarginLayoutParams) params
                : new ViewGroup.MarginLayoutParams(params);
        return marginParams;
    }

    /**
     * Cover labels read back/front cover; sheet p shows pages 2p-1 and 2p, so position 1 shows 1
     * and 2 and position 4 shows 7 and 8.
     */
    private void bindPageView(View pageView, int position, int sheetSize) {

        TextView pageIndex1TextView = pageView.findViewById(R.id.tv_page1);
        TextView pageIndex2TextView = pageView.findViewById(R.id.tv_page2);
        if (position==0) {
            pageIndex1TextView.setText(R.string.back_cover);
            pageIndex2TextView.setText(R.string.front_cover);
        } else {
            pageIndex1TextView.setText(String.format(Locale.getDefault(),"%d",position*2-1));
            pageIndex2TextView.setText(String.format(Locale.getDefault(),"%d",position*2));
        }

        // match the page label panel to the sheet width
        View pageLayout = pageView.findViewById(R.id.layout_page);
        LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams) pageLayout.getLayoutParams();
        panelParams.width = sheetSize;
        pageLayout.setPadding(0,0,0,(int) DensityUtils.dpToPxFloat(this, 2));
        pageLayout.setLayoutParams(panelParams);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The presenter updates its state for the new page first, so isCoverMode reflects the page
        // just selected when the tip check runs.
        presenter.setCurrentPage(position);
        showSpineTipIfNeeded (presenter.isCoverMode());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void showPages(List<BasePage> pages) {
        // An empty page list closes the screen instead of showing only a cover.
        if (pages.isEmpty()) {
            finish();
        } else {
            // The adapter update is posted to the main-thread handler and runs in a later message;
            // the adapter keeps only the list's size.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pageAdapter.setPages(pages);
                }
            });
        }
    }


    @Override
    public void selectPage(int position) {
        // Posted to the pager and applied without animation; if the presenter calls showPages
        // first, both runnables reach the main queue in that order, so the page count is set
        // before the item is chosen.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(position, false);
            }
        });
    }

    @Override
    public void setSpineText(String title) {
        pageIndexView.setText(title);
    }

    /**
     * The grid is rebuilt for templates on every call, since the cover-design grid may have
     * replaced it.
     */
    @Override
    public void showTemplates(List<ASTemplateItem> templates) {
        setupTemplateGrid();
        templateAdapter.setTemplates(templates);
    }

    /**
     * The grid switches to designs even when the list is null; the adapter then keeps its previous
     * entries.
     */
    @Override
    public void showCoverDesigns(List<CoverDesignEntry> designs) {
        setupCoverGrid();
        if (designs!=null)
            coverDesignAdapter.setDesigns(designs);
    }

    @Override
    public void onSelect(TextValueItem item) {
        // Each tap in the color sheet is sent to the presenter; confirm saves the project and
        // cancel asks the presenter to reload its holder.
        presenter.onColorSchemeChosen(item);
    }

    @Override
    public void onConfirm() {
        presenter.saveProject();
    }

    @Override
    public void onCancel() {
        presenter.reloadHolder();
    }

    /**
     * Holds its own copy of the template list; the highlight lives in each image view's selected
     * state, not in an adapter field.
     */
    private class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder>  {

        private final Context context;
        private final LayoutInflater inflater;
        private final List<ASTemplateItem> templates;

        private TemplateAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            templates = new ArrayList<>();
        }

        public void setTemplates(List<ASTemplateItem> templates) {
            this.templates.clear();
            this.templates.addAll(templates);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_book_layout, parent, false);
            TemplateViewHolder holder = new TemplateViewHolder(view);
            holder.imageView = view.findViewById(R.id.image_preview);

            // Thumbnails are 180dp wide; their height is whatever presenter.calcPageWidth returns
            // for that width.
            int thumbWidth = DimensionUtils.dpToPx(context,180);

            ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
            params.width = thumbWidth;
            params.height = presenter.calcPageWidth(thumbWidth);

            holder.imageView.setLayoutParams(params);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
            final ASTemplateItem item = templates.get(position);
            // Visible children are unselected first so that at most one attached thumbnail appears
            // selected.
            if (presenter.isCurrentTemplate(item)) {
                clearSelection();
                holder.imageView.setSelected(true);
            } else {
                holder.imageView.setSelected(false);
            }
            TemplateUrls urls = new TemplateUrls();
            // LBB products load the template preview from bundled assets; other product types load
            // a thumbnail URL.
            if (presenter.getProjectHolder().productType == ProductType.LBB) {
                // load from
                String assetPath = urls.getImagePath(ProductType.LBB, item);
                RequestOptions options =  GlideOptionPresets.centerCropOptions().useAnimationPool(true);
                Glide.with(LbbDetailsActivity.this)
                        .asBitmap()
                        .load(AssetUtils.fromAssetPath(assetPath))
                        .apply(options)
                        .into(holder.imageView);
            } else {
                RequestOptions options =  GlideOptionPresets.defaultOptions();
                // load from thumbList
                Glide.with(LbbDetailsActivity.this)
                        .asBitmap()
                        .load(urls.getThumbnailUrl(item))
                        .apply(options)
                        .into(holder.imageView);
            }

            // The highlight moves at once on the tapped view, before the presenter applies the
            // template.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CrashReporter.log("Select template: " + item.guid);
                    clearSelection();
                    holder.imageView.setSelected(true);
                    presenter.applyTemplate(item);
                }
            });
        }

        /**
         * Only attached children are visited; recycled holders get the right state when
         * onBindViewHolder checks isCurrentTemplate.
         */
        private void clearSelection() {
            for (int i=0; i<templatesView.getChildCount(); ++i) {
                View childView =  templatesView.getChildAt(i);
                ASBorderImageView childImageView = childView.findViewById(R.id.image_preview);
                if (childImageView!=null) {
                    if (childImageView.isSelected())
                        childImageView.setSelected(false);
                }
            }
        }
        @Override
        public int getItemCount() {
            return templates.size();
        }

        class TemplateViewHolder extends RecyclerView.ViewHolder {
            public ASBorderImageView imageView;
            public TemplateViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }


    /**
     * Items are built in code as square 110dp image views with a 6dp black border and the circle
     * shape turned off.
     */
    class CoverDesignListAdapter extends RecyclerView.Adapter<CoverDesignListAdapter.ViewHolder> {

        private final List<CoverDesignEntry> designs;
        private Context context;
        public CoverDesignListAdapter(Context context) {
            this.designs = new ArrayList<>();
            this.context = context;
        }
        public void setDesigns(List<CoverDesignEntry> items) {
            designs.clear();
            designs.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CircleImageView view = new CircleImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBorderColor(Color.BLACK);
            view.setBorderWidth(DimensionUtils.dpToPx(context, 6));
            view.setCircleShape(false);

            int imageSize = DimensionUtils.dpToPx(context, 110);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(imageSize,imageSize);
            view.setLayoutParams(params);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            CircleImageView view = (CircleImageView)holder.itemView;
            final CoverDesignEntry item = designs.get(position);
            Glide.with(context).asBitmap()
                    .apply(GlideOptionPresets.circleOptions())
                    .load(item.thumbnailUrl)
                    .into(view);

            // Selected when the entry's design id equals the presenter's; TextUtils.equals also
            // counts two nulls as equal.
            if (TextUtils.equals(item.designId, presenter.getCoverDesignId()))
                view.setSelected(true);
            else
                view.setSelected(false);

            // The tapped view is highlighted before the presenter applies the design.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                    view.setSelected(true);
                    presenter.applyCoverDesign(item);
                }
            });

        }

        @Override
        public int getItemCount() {
            return designs.size();
        }

        /**
         * Unselects each attached child of the shared grid; off-screen items are corrected on
         * their next bind.
         */
        private void clearSelection() {
            for (int i=0; i<templatesView.getChildCount(); ++i) {
                ZnoImageView childImageView =  (ZnoImageView)templatesView.getChildAt(i);
                if (childImageView!=null) {

                    if (childImageView.isSelected())
                        childImageView.setSelected(false);
                }
            }
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Each grid setup adds exactly one decoration after calling this, so at most one is present
     * when it runs.
     */
    private void removeItemDecorations() {
        for (int i=0; i<templatesView.getItemDecorationCount(); ++i) {
            templatesView.removeItemDecorationAt(i);
        }
    }
    /**
     * Two columns with 40dp gaps and no outer edge spacing; the tab bar gets a 100dp top margin
     * for this grid only, and the adapter is created once and reused on later switches.
     */
    private void setupTemplateGrid() {

        removeItemDecorations();
        templatesView.removeAllViews();
        // add top space for this grid only
        ViewGroup.MarginLayoutParams marginParams = getMarginParams(tabBar);
        marginParams.topMargin = DimensionUtils.dpToPxCeil(this, 100);

        int spanCount = 2; // 2 columns
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        templatesView.setLayoutManager(gridLayoutManager);
        if (templateAdapter==null)
            templateAdapter = new TemplateAdapter(this);
        templatesView.setAdapter(templateAdapter);

        int spacing = DimensionUtils.dpToPx(this, 40); // in px
        boolean includeEdge = false;
        templatesView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
    }

    /**
     * Five columns; the tab bar's top margin returns to 0 and the design adapter is created once
     * and reused.
     */
    private void setupCoverGrid() {

        removeItemDecorations();
        templatesView.removeAllViews();

        ViewGroup.MarginLayoutParams marginParams = getMarginParams(tabBar);
        marginParams.topMargin = 0;

        int columns = 5;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns);
        templatesView.setLayoutManager(gridLayoutManager);
        if (coverDesignAdapter==null)
            coverDesignAdapter = new CoverDesignListAdapter(this);
        templatesView.setAdapter(coverDesignAdapter);

        final int horizontalSpacing = DimensionUtils.dpToPx(this, 30);
        final int verticalSpacing = DimensionUtils.dpToPxCeil(this, 30);
        templatesView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each column gets a share of one gap so neighbours sum to the full spacing with
                // no outer edge: with 30px and 5 columns, column 0 gets left 0 and right 24,
                // column 1 left 6 and right 18, column 4 left 24 and right 0.
                int position = parent.getChildAdapterPosition(view);
                int column = position % columns;

                outRect.left = horizontalSpacing * column / columns;
                outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / columns;
                outRect.bottom = verticalSpacing;

                // This value is the total row count, rounded up: 12 items in 5 columns give 3
                // rows, so positions 10 and 11 get an extra 20dp bottom gap.
                int lastRowCount = state.getItemCount() % columns > 0 ? (state.getItemCount() / columns) + 1 : state.getItemCount() / columns;
                int rowIndex = (position / columns);
                if (rowIndex == lastRowCount - 1) {
                    // Last row
                    outRect.bottom = verticalSpacing + DimensionUtils.dpToPxCeil(LbbDetailsActivity.this, 20);
                }
            }
        });
    }

    /**
     * The first toolbar button edits the spine and the second runs the presenter's layout action;
     * their labels and visibility come from setFirstButton and setSecondButton.
     */
    private void setupToolbarButtons() {

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSpineEdit();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onLayoutAction();
            }
        });
    }

    /**
     * The templates tab does nothing outside cover mode; each tab click sets the pending flag,
     * refreshes the toolbar and then reloads the grid.
     */
    private void setupTabs() {
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // no other tab button for non cover mode
                if (!presenter.isCoverMode())
                    return;

                presenter.setCoverDesignPending(false);
                presenter.refreshToolbar(false);
                presenter.loadTemplates(false);
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.setCoverDesignPending(true);
                presenter.refreshToolbar(false); // update tab display

                presenter.loadTemplates(false);
            }
        });
    }

    /**
     * GONE collapses the toolbar and the tab bar entirely rather than leaving blank space.
     */
    @Override
    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCoverActions() {
        tabBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCoverActions() {
        tabBar.setVisibility(View.GONE);
    }

    /**
     * The activity listens to page changes so onPageSelected can keep the presenter's current page
     * in step.
     */
    private void initPager() {
        pager = findViewById(R.id.vpPages);
        pager.addOnPageChangeListener(this);
        pageAdapter = new PageAdapter(this);
        pager.setAdapter(pageAdapter);
    }

    /**
     * Page views are not cached; each is built on demand from the presenter's current state.
     */
    class PageAdapter extends PagerAdapter {

        protected Context context;
        protected int pageCount;

        public PageAdapter(Context context) {
            this.context = context;
        }

        public void setPages(List<BasePage> pages) {

            // Ten inner pages give eleven positions, with labels running up to 20.
            pageCount = pages.size() + 1; // one for the cover sheet

            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; presenter-side page state is untouched.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = createPageView(container, position);
            container.addView(view);
            return view;

        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and re-create every page on
            // notifyDataSetChanged(), so refresh() rebuilds each sheet from the
            // presenter's current state.
            return POSITION_NONE;
        }

        /**
         * instantiateItem returns the page view itself as its key, so identity is the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
