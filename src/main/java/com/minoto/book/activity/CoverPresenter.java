/*
 * Runs the cover picker for a book: it lists cover colours, marks the current one, updates the
 * screen title, applies a picked colour and supplies the context for the cover preview. The list
 * comes from CoverColorPalette when the holder has spine text, and otherwise from
 * CoverColorProvider for the current spec. The cover key, style and display name are read once, at
 * construction. A defaulted item only sets the background colour of the cover container, while any
 * other item goes through the full cover apply and a page size update.
 */
package com.minoto.book.activity;

import android.content.Context;
import android.text.TextUtils;

import com.minoto.analytics.tracking.events.BookEvents;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.CoverApplier;
import com.minoto.book.model.CoverColorProvider;
import com.minoto.book.model.PageFitCalculator;
import com.minoto.book.model.SizeChanger;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.CoverColorPalette;
import com.minoto.productbase.book.model.SpineTextHelper;
import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverHost;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.uilib.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class CoverPresenter {

    interface CoverView {
        Context getContext();
        void showCovers(List<TextValueItem> list);
        void setCoverWidth(int coverWidth);
        void setTitle(String title);
        void showCoverDetails(CoverHost coverHost);
    }

    private BookProjectHolder holder;
    private final CoverView view;
    private final AsSpec spec;
    private String coverKey;
    private String coverStyle;
    private String coverName;
    private BookVariableBase selectedCover;

    public CoverPresenter(CoverView view, ProjectRef<BookProjectHolder> projectRef) {
        this.view = view;
        this.holder = projectRef.getProject();
        this.spec = projectRef.getSpec();
        // Loaded in the constructor, so coverName is set before any title update.
        loadCoverOptions();
    }

    public void refreshCoverList() {
        List<TextValueItem> cvList;
        String coverColorKey;

        if (CoverColorPalette.hasSpineText(holder)) {
            cvList = buildCoverList();
            // In the palette case, the current choice is the background colour of the full
            // container. Otherwise it is the spec value under the leather key for the cover
            // option.
            coverColorKey = holder.project().cover.fullContainer().bgColor;
        }
        else {
            CoverColorProvider contentProvider = new CoverColorProvider(view.getContext(), spec, holder);
            cvList = contentProvider.loadCurrentColorOptions();
            coverColorKey = holder.project().spec.get(BookSpecFactory.getLeatherKey(holder.getCoverOption()));
        }

        // Reset on each refresh. The first item whose value matches becomes selected and flagged,
        // and if none matches, nothing is flagged.
        selectedCover = null;
        for (TextValueItem cv : cvList) {
            if (TextUtils.equals(cv.value, coverColorKey)) {
                selectedCover = cv;
                break;
            }
        }
        if (selectedCover != null) {
            selectedCover.flagged = true;
        }

        // An empty list leaves whatever covers the view already shows.
        if (cvList != null && cvList.size() > 0) {
            view.showCovers(cvList);
        }
    }

    private List<TextValueItem> buildCoverList() {
        ArrayList<TextValueItem> cvList = new ArrayList<TextValueItem>();
        for (CoverColorPalette.ColorOption colorOption : CoverColorPalette.getColorPalette()) {
            cvList.add(new TextValueItem(colorOption));
        }
        return cvList;
    }

    void applySelectedCover() {
        // Only the title is refreshed here, because the choice itself is applied in
        // onCoverSelected.
        updateTitle(selectedCover);
    }

    void updateTitle(BookVariableBase cv) {
        // For example, a cover name "Linen" and a key pattern "Navy" give "Linen — Navy Cover",
        // while a null item gives "Linen Cover".
        String coverClrTitle = cv == null ? "" : " — " + cv.variableKeyPattern;
        view.setTitle(coverName + coverClrTitle + " Cover");
    }

    void clearState() {
    }


    private void loadCoverOptions() {
        coverKey = holder.project().spec.get("cover");
        coverStyle = holder.project().spec.get("hardCoverStyle");

        coverName = spec.getGlobal().getOptionGroup("cover").getOptionGroupEntry(coverKey).getName();
        // Falls back to the entry's title when its name is empty.
        if (TextUtils.isEmpty(coverName)) {
            coverName = spec.getGlobal().getOptionGroup("cover").getOptionGroupEntry(coverKey).getTitle();
        }
    }

    void refreshCoverView() {
        view.setCoverWidth(getCoverWidth());
        view.showCoverDetails(new CoverSizeCalculator());
    }

    void onCoverSelected(BookVariableBase cv) {
        // A defaulted item only sets the background colour in place. Every other item is saved
        // through saveCoverSelection.
        if (cv.defaulted) {
            holder.project().cover.fullContainer().bgColor = cv.value;
        } else {
            saveCoverSelection(coverKey, coverStyle, cv.value);
        }
        updateTitle(cv);
        // Runs after either path, so the spine text colour follows the new cover.
        SpineTextHelper.refreshSpineTextColor(holder);
        refreshCoverView();
    }

    void saveCoverSelection(String coverKey, String coverStyle, String coverColorKey) {
        // The event is logged before the cover is applied.
        BookEvents.changedBookCover(holder.project().guid, holder.project().title, coverKey, coverColorKey);
        CoverApplier applier = new CoverApplier(spec, holder);
        applier.applyCover(holder.project().cover, coverKey, coverStyle, coverColorKey);
        SizeChanger changer = new SizeChanger(spec, holder);
        // Runs after applyCover, so page sizes are updated against the new cover.
        changer.updatePageSizes();
    }

    /**
     * Preview context passed to showCoverDetails. Its zoom fits the cover width to the screen for
     * the project's added page count, and its flags draw the background, content, spine and text
     * without a shadow or editing.
     */
    private class CoverSizeCalculator extends BaseBookElementContext {
        private CoverSizeCalculator() {
            super(CoverPresenter.this.spec, CoverPresenter.this.holder);
        }

        @Override
        public double getZoom() {
            int[] screenSize = DeviceUtils.getScreenSize(AppContext.getApplication());
            PageFitCalculator pageFitCalculator = new PageFitCalculator(getSpec(), getHolder().project().spec);
            return pageFitCalculator.fitScaleForPageCount(screenSize[0], CoverPresenter.this.getCoverWidth(), getHolder().project().summary.pageAdded);
        }

        @Override
        public RenderFlags getState() {
            RenderFlags state = new RenderFlags();
            state.showBackground = true;
            state.showShadow = false;
            state.showContent = true;
            state.showSpine = true;
            state.showText = true;
            state.editable = false;
            return state;
        }
    }

    void saveHolder() {
        holder.update();
    }

    private int getCoverWidth() {
        // The same 332 dp width feeds both setCoverWidth and the zoom calculation, which keeps the
        // two in step.
        return DimensionUtils.dpToPixelSize(AppContext.getActivity(), 332.0f);
    }
}
