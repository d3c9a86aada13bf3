/*
 * Lists a photo book in a RecyclerView. Position 0 is a header with project info, position 1 is
 * the cover, and each later position is one print page. updateProject stores the holder, spec and
 * two zoom values, and rebuilds the page list from the project's pages whose backend.isPrint is
 * set. Each sheet row builds its content through a builder, given a delegate that supplies zoom,
 * render flags and click handling. Clicks open the details screen for a sheet and element.
 * swapPhotos exchanges the images of two photo elements and re-lays out both owners on an io
 * thread. If both succeed, it notifies the change listener and calls projectHolder.update().
 */
package com.minoto.lbb.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DensityUtils;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.R;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.lbb.model.TemplateApplier;
import com.minoto.lbb.ui.activity.LbbDetailsActivity;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Cover;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverWidgetBuilder;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.InnerSheetBuilder;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.ui.PhotoSwappableAdapter;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.productbase.ui.model.ViewClickListener;
import com.minoto.uilib.model.common.ProductLaunchParams;
import com.minoto.uilib.widget.element.ElementIndexProvider;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.element.OnElementClickListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recycler view adapter that supports displaying a Lbb photo book.
 */
public class LbbPageListAdapter extends PhotoSwappableAdapter<RecyclerView.ViewHolder> {
    private Context context;
    private AsSpec spec;
    /**
     * Only the pages marked for print, in project order. Adapter position p shows printPages[p -
     * 2].
     */
    private List<BasePage> printPages;
    /**
     * Zoom for inner page rows. It is set from the displaySheetSize argument.
     */
    private double pageScale;
    /**
     * Zoom for the cover row, set from the displayPageSize argument. It is also used for the width
     * of every sheet row's page layout.
     */
    private double coverScale;
    private TemplateApplier pageModel;
    private LbbProjectHolder projectHolder;
    private ProjectRef<LbbProjectHolder> holderSource;
    private OnProjectChangedListener changeListener;

    public LbbPageListAdapter(Context context, ProjectRef<LbbProjectHolder> holderSource, OnProjectChangedListener listener) {
        this.context = context;
        this.holderSource = holderSource;
        printPages = new ArrayList<>();
        pageModel = new TemplateApplier(holderSource.getProductType());
        this.changeListener = listener;
    }

    /**
     * Must run before any row is bound, because binding reads projectHolder, spec and both scales
     * from these fields.
     */
    public void updateProject(LbbProjectHolder projectHolder, AsSpec spec, double displayPageSize, double displaySheetSize) {
        this.projectHolder = projectHolder;
        this.spec = spec;
        this.coverScale = displayPageSize;
        this.pageScale = displaySheetSize;
        printPages.clear();
        // Filters into a fresh list first, then copies it into printPages, which keeps its
        // identity across updates.
        List<BasePage> cloneList = new ArrayList<BasePage>();
        for (BasePage testPage : projectHolder.project().pages) {
            if (testPage.backend.isPrint) {
                cloneList.add(testPage);
            }
        }
        printPages.addAll(cloneList);
        notifyDataSetChanged();
    }

    /**
     * Does nothing if either element is null. The owners are looked up by element id before any
     * images move.
     */
    @Override
    public void swapPhotos(PhotoElement first, PhotoElement second) {
        if (first == null || second == null)
            return;

        Object oFirst = findOwner(first);
        Object oSecond = findOwner(second);

        // The temporary element keeps a copy of the first image, so the second element can still
        // receive it after the first is overwritten. The copy is released once the exchange is
        // done.
        PhotoElement tmpElement = new PhotoElement();
        tmpElement.copyImageFrom(first);

        first.copyImageFrom(second);
        first.matchOldCropValue();

        second.copyImageFrom(tmpElement);
        second.matchOldCropValue();

        tmpElement.releaseImage();

        // An element with no owner gives Observable.just(false). The combined result is then
        // false, so the listener and update() are skipped, though progress is still hidden.
        final Observable<Boolean> o1 = createSwapObservable(oFirst);
        final Observable<Boolean> o2 = createSwapObservable(oSecond);

        // combineLatest emits only after both sources have emitted, and it emits their AND. For
        // example, with one photo on the cover and one on an inner page, the result is true only
        // if both the cover template step and the page refill report true.
        Observable.combineLatest(o1, o2, new BiFunction<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean, Boolean aBoolean2) throws Exception {
                return aBoolean && aBoolean2;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingObserver<Boolean>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // Progress is shown as soon as the subscription starts. onNext or onError
                        // hides it.
                        LbbAppContext.getInstance().getUiHelper().showProgress();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        if (aBoolean) {
                            // The listener is told about the change before projectHolder.update()
                            // runs.
                            if (changeListener != null) {
                                changeListener.onProjectChanged(projectHolder);
                            }
                            projectHolder.update();
                        }
                        LbbAppContext.getInstance().getUiHelper().hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LbbAppContext.getInstance().getUiHelper().hideProgress();
                    }
                });

    }

    /**
     * For a cover container, this re-applies the matching cover template to the whole project. For
     * a page, it re-fills that page's photo layout with PhotoPageFiller, then emits true and
     * completes. The work is deferred until subscription, so it runs on whatever scheduler
     * swapPhotos picks.
     */
    private Observable<Boolean> createSwapObservable(final Object owner) {
        if (owner == null) {
            return Observable.just(false);
        }

        Observable<Boolean> observable = null;
        if (owner instanceof Container) {
            observable = pageModel.applyMatchingCoverTemplate(projectHolder);
        } else if (owner instanceof Page) {
            observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    PhotoPageFiller filler = new PhotoPageFiller(projectHolder.spec(), spec);
                    filler.fillPage((BasePage) owner);
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            });
        }
        return observable;
    }

    /**
     * Identifies the project by the holderSource id, and passes the sheet index and element id to
     * the details screen.
     */
    private void openDetails(int sheetIndex, String elementId) {
        ProductLaunchParams params = new ProductLaunchParams(projectHolder.productType, holderSource.getId());
        Intent intent = LbbDetailsActivity.newIntent(context, params, sheetIndex, elementId);
        context.startActivity(intent);
    }

    /**
     * Searches the cover containers first, then the print pages, and returns the first owner whose
     * element id matches. TextUtils.equals compares the ids without failing on null. Elements on
     * pages not marked for print are not searched, so they give null.
     */
    private Object findOwner(BaseElement element) {
        Cover cover = projectHolder.findCover();
        for (Container container : cover.containers) {
            for (BaseElement entry : container.elements) {
                if (TextUtils.equals(element.id, entry.id)) {
                    return container;
                }
            }
        }

        for (BasePage page : printPages) {
            for (BaseElement entry : page.elements) {
                if (TextUtils.equals(element.id, entry.id)) {
                    return page;
                }
            }
        }

        // Nothing to swap.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types match getItemViewType: 0 is the header, 1 is the cover row, 2 is an inner
        // page row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_header, parent, false);

            return new HeaderViewHolder(v);
        }

        if (viewType == 1) {
            return new InnerSheetViewHolder(LayoutInflater
                            .from(context)
                            .inflate(R.layout.item_lbb_sheet,
                                    parent,
                                    false));
        } else if (viewType == 2) {
            return new OuterSheetViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_lbb_sheet,
                            parent,
                            false));
        } else {
            // Any other view type is rejected with an exception.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((HeaderViewHolder) holder).bindHeader();
        } else {
            ((SheetViewHolder) holder).bind(position);
        }
    }

    private BasePage getPage(int index) {
        // Skips the header and cover rows. For example, position 2 maps to printPages[0].
        return printPages.get(index - 2);
    }

    @Override
    public int getItemCount() {
        // With no print pages, there are still two rows: the header and the cover.
        return printPages.size() + 2; // first page is for the header, then cover, then all the inner pages
    }

    @Override
    public int getItemViewType(int position) {

        // 0 is header
        // 1 is front and back cover page
        // 2 is the inner pages
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    abstract class SheetViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout sheetLayout;
        final TextView page1Label;
        final TextView page2Label;
        final View pageLayout;
        /**
         * Records whether the last ACTION_DOWN landed on the left half of the row. The click
         * handler reads it to choose a photo.
         */
        boolean touchedLeft;

        private SheetViewHolder(View itemView) {
            super(itemView);
            sheetLayout = (FrameLayout) itemView.findViewById(R.id.sheet_layout);
            page1Label = (TextView) itemView.findViewById(R.id.tv_page1);
            page2Label = (TextView) itemView.findViewById(R.id.tv_page2);
            pageLayout = itemView.findViewById(R.id.layout_page);
        }

        public void bind(int sheetIndex) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchedLeft = event.getX() < (v.getWidth() / 2);
                    }
                    // Returns false so the touch still reaches the click listener.
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 1 (the cover) gives pageIndex 0 and fails the check, so cover row
                    // clicks do nothing here. Position 2 gives pageIndex 1, which reads
                    // printPages[0].
                    int pageIndex = sheetIndex - 1;
                    if (pageIndex > 0 && pageIndex <= printPages.size()) {
                        Page page = (Page) printPages.get(pageIndex - 1);
                        List<PhotoElement> photoElements = page.findPhotoElements();

                        // Only pages with exactly two photos open details. Clicks on other pages
                        // are ignored.
                        if (photoElements.size() == 2) {
                            PhotoElement left = photoElements.get(0);
                            PhotoElement right = photoElements.get(1);
                            // Orders the two photos by x, so left is the one with the smaller x.
                            // For example, photos at x 300 and x 20 are swapped so that left is
                            // the one at 20.
                            if (left.x > right.x) {
                                PhotoElement tmp = left;
                                left = right;
                                right = tmp;
                            }
                            final PhotoElement result = touchedLeft ? left : right;

                            // Unlike openDetails, this identifies the project by
                            // projectHolder.uidpk.
                            ProductLaunchParams params = new ProductLaunchParams(projectHolder.productType, projectHolder.uidpk);
                            Intent intent = LbbDetailsActivity.newIntent(v.getContext(), params, pageIndex, result.id);
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });

            // A recycled holder still holds the previous row's content, so it is cleared before
            // the new sheet is added.
            sheetLayout.removeAllViews();
            sheetLayout.addView(createContent(sheetIndex));

            Cover outerPage = projectHolder.project().cover;
            // The width is the cover width without its left and right bleed, times coverScale. For
            // example, width 400 with 10 bleed on each side at scale 0.5 gives 190 px. It is
            // applied to cover and inner rows alike.
            applyLayout(sheetIndex,
                    (int) ((outerPage.width - outerPage.bleed.left - outerPage.bleed.right) * coverScale));
        }

        private void applyLayout(int position, int width) {
            itemView.setTag(R.id.tag_lbb_page_list_item_position, position);

            // Position 1 becomes sheet 0, which is labeled back and front cover. Position 3
            // becomes sheet 2, whose labels are (2<<1)-1 = 3 and 2<<1 = 4.
            int sheetIndex = position - 1;
            if (sheetIndex == 0) {
                page1Label.setText(R.string.back_cover);
                page2Label.setText(R.string.front_cover);
            } else {
                page1Label.setText(String.format(Locale.getDefault(), "%d", ((sheetIndex) << 1) - 1));
                page2Label.setText(String.format(Locale.getDefault(), "%d", ((sheetIndex) << 1)));
            }
            // The cast requires the page layout's parent in the item layout to be a LinearLayout.
            LinearLayout.LayoutParams lLayoutParams = (LinearLayout.LayoutParams) pageLayout.getLayoutParams();
            lLayoutParams.width = width;
            pageLayout.setPadding(0, 0, 0, (int) DensityUtils.dipToPx(context, 2.0F));
            pageLayout.setLayoutParams(lLayoutParams);
        }

        /**
         * The base class builds nothing. Each row subclass supplies its own content.
         */
        View createContent(int sheetIndex) {
            return null;
        }
    }

    private class InnerSheetViewHolder extends SheetViewHolder {
        private InnerSheetViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        View createContent(int sheetIndex) {
            // The position 1 row renders the cover with CoverWidgetBuilder.
            return new CoverWidgetBuilder(new CoverRenderDelegate(spec, projectHolder, sheetIndex)).createView();
        }
    }

    private class OuterSheetViewHolder extends SheetViewHolder {
        private OuterSheetViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        View createContent(int sheetIndex) {
            // Page rows render a single print page, chosen by adapter position, with
            // InnerSheetBuilder.
            BasePage page = getPage(sheetIndex);
            return new InnerSheetBuilder(new PageRenderDelegate(page, sheetIndex)).createView();
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ProjectInfoRender pageInfoView;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            pageInfoView = (ProjectInfoRender) itemView.findViewById(R.id.projectInfoRender);
        }

        private void bindHeader() {
            // Gives the header a fresh info source on every bind, so the header reads the current
            // projectHolder and spec.
            pageInfoView.setInfo(new ProjectInfoSource());
        }
    }

    /**
     * Supplies cover rendering at coverScale. The view is read-only and fixed-scale, and shows
     * flat photos without placeholders, background or backdrop.
     */
    private class CoverRenderDelegate extends BaseBookElementContext {
        private int pageIndex;

        private CoverRenderDelegate(AsSpec spec, LbbProjectHolder holder, int sheetIndex) {
            super(spec, holder);
            pageIndex = sheetIndex;
        }

        @Override
        public double getZoom() {
            return coverScale;
        }

        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.editable = false;
            flags.forceScale = true;
            flags.fixedScale = true;
            flags.showPlaceholders = false;
            flags.showBackground = false;
            flags.flatPhotos = true;
            flags.showBackdrop = false;
            flags.keepItemsOnSheet = false;
            // Book cloth is drawn only when the holder is not using a cover design.
            flags.useBookCloth = !getHolder().isUseCoverDesign();
            return flags;
        }

        @Override
        public ViewClickListener getViewClickListener() {
            return new ViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    // A cover click opens details at sheet 0, focused on the cover's photo
                    // element, or with an empty id when the cover has none.
                    LbbProjectHolder holder = projectHolder;

                    Cover cover = holder.findCover();
                    PhotoElement element = cover.findPhotoElement();
                    openDetails(0, (element != null) ? element.id : "");
                }
            };
        }

        @Override
        public ElementIndexProvider getElementIndexProvider() {
            return createPhotoHolder(pageIndex);
        }
    }

    /**
     * Renders one print page as the front of a sheet, with no back page, at pageScale. The sheet
     * state uses the same flags as the page state.
     */
    private class PageRenderDelegate extends EmptyElementContext {
        private BasePage page;
        private int pageIndex;

        private PageRenderDelegate(BasePage page, int pageIndex) {
            this.page = page;
            this.pageIndex = pageIndex;
        }

        @Override
        public Page getFrontPage() {
            return (Page) page;
        }

        @Override
        public RenderFlags getSheetState() {
            return getState();
        }

        @Override
        public BaseBookHolder getHolder() {
            return projectHolder;
        }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getZoom() {
            return pageScale;
        }

        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.editable = false;
            flags.forceScale = true;
            flags.fixedScale = true;
            flags.showPlaceholders = false;
            flags.showBackground = false;
            flags.showBackdrop = false;
            flags.keepItemsOnSheet = false;
            return flags;
        }

        @Override
        public Page getBackPage() {
            return null;
        }

        @Override
        public OnElementClickListener getElementClickListener() {
            return new OnElementClickListener() {
                @Override
                public void onClickElement(ElementView view, String elementId) {
                    onElementAction(view, elementId);
                }
            };
        }

        private void onElementAction(ElementView element, String elementId) {
            // pageIndex holds the adapter position, so subtracting 1 gives the same sheet
            // numbering the row click uses. For example, position 2 opens sheet 1.
            int sheetIndex = pageIndex - 1;
            openDetails(sheetIndex, elementId);
        }

        @Override
        public ElementIndexProvider getElementIndexProvider() {
            return createPhotoHolder(pageIndex);
        }
    }

    private class ProjectInfoSource extends ProjectInfoRender.JsonProjectInfoSource {

        @Override
        public String getTitle() {
            // Builds "product title, cover name, size name". The cover and size names come from
            // the spec's "cover" and "size" option groups, using the holder's current options.
            String title = projectHolder.productType.getTitle() + ", ";

            String sizeName = spec.getGlobal().getOptionGroup("size")
                    .getOptionGroupEntry(projectHolder.getSizeOption()).getName();

            String coverName = spec.getGlobal().getOptionGroup("cover")
                    .getOptionGroupEntry(projectHolder.getCoverOption()).getName() + ", ";

            return title + coverName + sizeName;
        }

        @Override
        public String getJson() {
            return projectHolder.skuJson();
        }

        @Override
        public String getSubtitle() {
            return null;
        }

        @Override
        public boolean hasPriceEntries() {
            return false;
        }
    }

    public interface OnProjectChangedListener {
        void onProjectChanged(LbbProjectHolder holder);
    }
}
