/*
 * Runs the book options screen. It builds the cover, color and size choices from the AsSpec and
 * the project's spec map, marks the current one of each, and pushes labels and lists to a
 * BookOptionsView. When the user picks a cover, size or color, it changes the cached
 * BookProjectHolder through CoverApplier and SizeChanger, then rebuilds the price panel and the
 * info bar. The fields coverOption and initialSizeOption hold a baseline that refreshAfterChange
 * compares against, so it can regenerate page images in the background or reapply the cover
 * template before it resets that baseline.
 */
package com.minoto.book.activity;

import android.text.TextUtils;
import android.view.View;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.BookEvents;
import com.minoto.book.BookModuleProvider;
import com.minoto.book.R;
import com.minoto.book.model.BookOptions;
import com.minoto.book.model.BookPriceCalculator;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.CoverApplier;
import com.minoto.book.model.CoverColorProvider;
import com.minoto.book.model.HardCoverOption;
import com.minoto.book.model.PageFitCalculator;
import com.minoto.book.model.SizeChanger;
import com.minoto.book.model.SizeListBuilder;
import com.minoto.book.model.TemplateApplier;
import com.minoto.book.model.template.TemplateItem;
import com.minoto.book.model.template.TemplateLoader;
import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.CoverColorPalette;
import com.minoto.productbase.book.model.SpineTextHelper;
import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.productbase.book.model.spec.BookSpecFactory;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.type.AsBookHardCoverStyle;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverHost;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.price.PriceProvider;
import com.minoto.productbase.template.TemplateCoverTypes;
import com.minoto.productbase.ui.ProjectInfoRender;
import com.minoto.uilib.util.DimensionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BookOptionsPresenter {

    /**
     * Callbacks the presenter drives. Each set*Selection call takes the label for the current
     * choice and whether that row can expand into a list.
     */
    interface BookOptionsView {

        /**
         * Receives the 400dp cover width, converted to pixels, from refreshPanels.
         */
        void setPanelHeight(int pageWidth);

        void showPriceInfo(CoverHost holder);

        void showInfoBar(ProjectInfoRender.ProjectInfoSource source);

        void showConfirmDialog(String title, String content, View.OnClickListener onConfirm);

        void setCoverSelection(String cover, boolean shouldExpand);

        void showCoverList(List<BookOptions> list);

        void setColorSelection(String color, boolean shouldExpand);

        void showColorList(List<TextValueItem> colorOptions);

        void setSizeSelection(String currentSize, boolean shouldExpand);

        void showSizeList(List<BookVariableBase> sizeItems);
    }

    private BookOptionsView view;

    /**
     * holderProvider is the source of truth. holder is a cached copy that onCoverSelected,
     * onSizeSelected and resetHolder re-read before they act.
     */
    private ProjectRef<BookProjectHolder> holderProvider;
    private BookProjectHolder holder;
    /**
     * Option definitions used to list allowed covers and sizes and to look up their display names.
     */
    private AsSpec spec;
    /**
     * Palette items built by loadColors. They are only rebuilt when the project has spine text.
     */
    private List<TextValueItem> colorItems;
    private BookVariableBase selectedColorItem;
    /**
     * Rebuilt on every loadCovers call from the covers the spec allows for the current project
     * spec.
     */
    private List<BookOptions> coverItems;
    /**
     * Set by loadCovers only when an entry matches the project spec, and by onCoverSelected every
     * time it runs, so it can hold a previous value.
     */
    private BookOptions selectedCover;
    private BookVariableBase selectedSizeItem;
    private List<BookVariableBase> sizeItems;

    /**
     * Cover at construction or at the last refreshAfterChange. updateTemplate compares it with the
     * spec's current cover.
     */
    private String coverOption;
    /**
     * Size at the same baseline point as coverOption.
     */
    private String initialSizeOption;
    /**
     * Last size chosen through onSizeSelected or applySize. It is never reset when the baseline
     * moves.
     */
    private String sizeOption;
    /**
     * Recreated for each template application that updateTemplate starts.
     */
    private DisposableObserver<Boolean> coverUpdateObserver;

    /**
     * Reads the holder and spec once. The baseline cover and size captured here are what the first
     * refreshAfterChange compares against.
     */
    public BookOptionsPresenter(BookOptionsView view, ProjectRef<BookProjectHolder> holderProvider) {
        this.view = view;
        this.holderProvider = holderProvider;
        this.holder = holderProvider.getProject();
        this.spec = holderProvider.getSpec();
        initialSizeOption = holder.getSizeOption();
        sizeOption = initialSizeOption;
        coverOption = holder.getCoverOption();
    }

    /**
     * The PriceCalculator takes the spec and holder as they are at this moment, so this must be
     * called again after the holder is replaced or changed.
     */
    void refreshPanels() {
        int maxCoverWidth = getCoverWidth();
        view.setPanelHeight(maxCoverWidth);
        view.showPriceInfo(new PriceCalculator());
    }

    /**
     * Covers are loaded before sizes, and sizes are listed from the project spec as it is after
     * any cover change.
     */
    void loadOptions() {
        this.loadCovers();
        this.loadSizes();
    }

    public BookProjectHolder getHolder() {
        return holder;
    }

    /**
     * Marks the entry whose label and hard cover style id both match the project's "cover" and
     * "hardCoverStyle" values. For every entry that has color options it picks a defaultOption and
     * flags it, then updates the cover and color rows in the view.
     */
    public void loadCovers() {
        coverItems = buildCoverItems();

        Project prj = holder.project();

        // Local variable that shadows the coverOption field. It holds the spec map's current
        // cover.
        String coverOption = prj.spec.get("cover");
        String styleOption = prj.spec.get("hardCoverStyle");

        // A missing style becomes "" so that it can compare equal to an entry whose style is null.
        if (styleOption == null) {
            styleOption = "";
        }

        for (BookOptions entry : coverItems) {
            boolean selected;
            String styleId = entry.hardCoverStyle == null ? "" : entry.hardCoverStyle.id;

            selected = TextUtils.equals(entry.label, coverOption)
                    && TextUtils.equals(styleId, styleOption);
            entry.selected = selected;

            if (selected) {
                selectedCover = entry;
            }

            // Unselected entries default to their first option with empty text. The selected entry
            // defaults to the option stored under the project's leather key. Either choice can be
            // null, and then nothing is flagged.
            if (!entry.optionList.isEmpty()) {
                if (!selected) {
                    for (TextValueItem item : entry.optionList) {
                        if (TextUtils.isEmpty(item.text)) {
                            entry.defaultOption = item;
                            break;
                        }
                    }
                } else {
                    entry.defaultOption = findSelectedColor(entry.optionList);
                }
                if (entry.defaultOption != null) {
                    entry.defaultOption.flagged = true;
                }
            }
        }

        // buildCoverItems always returns a list. If no entry matched, the row still expands but
        // shows an empty label.
        if (coverItems != null && coverItems.size() > 0) {
            view.setCoverSelection(selectedCover != null ? selectedCover.material : "", true);
        } else {
            view.setCoverSelection("", false);
        }

        // Projects with spine text offer the background palette as colors. Otherwise they offer
        // the selected cover's own options, and with no selected cover the color row is left
        // untouched.
        if (CoverColorPalette.hasSpineText(holder)) {
            colorItems = loadColors();

            if (colorItems != null) {
                // loadColors always returns a list and always sets selectedColorItem, so this
                // branch is the one taken.
                view.setColorSelection(selectedColorItem.variableKeyPattern, true);
            } else {
                view.setColorSelection("", false);
            }
        } else if (selectedCover != null) {
            String title = "";
            List<TextValueItem> optionList = selectedCover.optionList;
            if (selectedCover.defaultOption != null) {
                title = selectedCover.defaultOption.variableKeyPattern;
            }
            // The row is expandable only when the cover has at least one color option.
            boolean showExpand = optionList != null && optionList.size() > 0;
            view.setColorSelection(title, showExpand);
        }
    }

    /**
     * Resets selectedColorItem and flags the palette entry whose value equals the cover
     * container's bgColor. When nothing matches, the first palette entry is flagged instead, so an
     * unknown background still shows a choice.
     */
    public List<TextValueItem> loadColors() {
        String bgColor = holder.project().cover.fullContainer().bgColor;

        List<CoverColorPalette.ColorOption> colors = CoverColorPalette.getColorPalette();
        List<TextValueItem> items = new ArrayList<>();
        TextValueItem item;
        selectedColorItem = null;

        for (CoverColorPalette.ColorOption entry : colors) {
            item = new TextValueItem(entry);

            if (item.value.equals(bgColor)) {
                item.flagged = true;
                selectedColorItem = item;
            }
            items.add(item);
        }
        if (selectedColorItem == null) {
            selectedColorItem = items.get(0);
            selectedColorItem.flagged = true;
        }
        return items;
    }


    /**
     * Wraps each cover option as a HardCoverOption size item. A null or empty input gives null,
     * not an empty list.
     */
    public List<BookVariableBase> toSizeItems(List<BookOptions> items) {
        if (items != null && items.size() > 0) {
            List<BookVariableBase> result = new ArrayList<>();

            for (BookOptions entry : items) {
                result.add(new HardCoverOption(entry));
            }

            return result;
        }
        return null;
    }


    /**
     * Expects a HardCoverOption, because the argument is cast without a check. The style is
     * compared by reference and the label by equals. Returns null when there are no covers or when
     * none matches.
     */
    public BookOptions findCoverForSize(BookVariableBase size) {
        if (coverItems != null && coverItems.size() > 0) {
            HardCoverOption hc = (HardCoverOption) size;
            for (BookOptions entry : coverItems) {
                if (entry.label.equals(hc.hardCoverName) && entry.hardCoverStyle == hc.hardCoverStyle) {
                    return entry;
                }
            }
        }
        return null;
    }


    /**
     * Re-reads the holder, then asks the spec which sizes the chosen cover permits, using a copy
     * of the project spec with the cover replaced. If the current size is allowed, the cover is
     * saved directly. Otherwise the user is asked to switch to the first allowed size. For
     * example, with size 8X8 and allowed sizes 10X10 and 12X12, the dialog proposes 10X10.
     */
    void onCoverSelected(final BookOptions item) {
        this.holder = holderProvider.getProject();
        String projSize = holder.project().spec.get("size");
        // A copy, so that the trial cover does not touch the project's real spec map.
        Map<String, String> args = new HashMap(holder.project().spec);
        args.put("cover", item.label);

        final List<String> sizes = spec.getConfigurableOptionValues("size", args);
        if (sizes.contains(projSize)) {
            // A cover with no color options is saved with color "none". A cover that has options
            // but no defaultOption is not saved at all, yet the info bar is still refreshed.
            if (item.optionList.isEmpty()) {
                saveSelection(item.label, item.hardCoverStyle, "none");
            } else if (item.defaultOption != null) {
                saveSelection(item.label, item.hardCoverStyle, item.defaultOption.variableName);
            }
            this.refreshInfo();
        } else if (item != selectedCover) {
            String title = StringResources.getString(R.string.change_cover);
            Map<String, String> map = new HashMap<>();
            map.put("size", projSize);
            map.put("targetSize", sizes.get(0));
            String content = StringResources.fillTemplate(R.string.book_tip_cover_not_match_size, map);
            // On confirm, the size is changed first so that saveSelection updates page sizes for
            // the new size.
            view.showConfirmDialog(title, content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // switch to the first size available for this cover
                    applySize(sizes.get(0));
                    if (item.optionList.isEmpty()) {
                        saveSelection(item.label, item.hardCoverStyle, "none");
                    } else {
                        saveSelection(item.label, item.hardCoverStyle, item.defaultOption.variableName);
                    }
                    refreshInfo();
                }
            });
        }
        // Assigned whichever branch ran, including before the dialog's confirm callback.
        this.selectedCover = item;
    }

    /**
     * Lists sizes for the current spec map. An item's id becomes variableName and its title
     * becomes variableKeyPattern, and the item matching the project's size is flagged. The view
     * receives the lower-cased size id, and selectedSizeItem keeps its old value when nothing
     * matches.
     */
    public void loadSizes() {
        List<ASProductSizeVo> list = SizeListBuilder.buildSizeList(spec, holder.project().spec);

        String curSize = getSizeOption();
        List<BookVariableBase> variables = new ArrayList<>();
        BookVariableBase variableBase;
        for (ASProductSizeVo size : list) {
            variableBase = new BookVariableBase();
            variableBase.variableName = size.getId();
            variableBase.variableKeyPattern = size.getTitle();
            variables.add(variableBase);

            if (TextUtils.equals(size.getId(), curSize)) {
                selectedSizeItem = variableBase;
                variableBase.flagged = true;
            }
        }
        sizeItems = variables;

        if (variables.size() > 0) {
            view.setSizeSelection(curSize.toLowerCase(), true);
        } else {
            view.setSizeSelection("", false);
        }
    }


    /**
     * Reads the live spec map, not the sizeOption field.
     */
    private String getSizeOption() {
        return holder.project().spec.get("size");
    }

    /**
     * Asks the spec which covers are allowed for the current project spec. For non-premium users
     * the GM and MC covers are taken out of the returned list.
     */
    private List<String> getCoverOptionValues() {
        List<String> covers;

        covers = spec.getConfigurableOptionValues("cover", holder.project().spec);
        if (!UserSession.getInstance().isPremium()) {
            String option = AsBookCoverType.GM.toString();
            if (covers.contains(option)) {
                covers.remove(option);
            }
            option = AsBookCoverType.MC.toString();
            if (covers.contains(option)) {
                covers.remove(option);
            }
        }
        return covers;
    }

    /**
     * Builds one BookOptions for each allowed cover value. HC and LFHC get the Flat style. LFPC is
     * relabelled as LFHC with the Padded style, so two entries can share the label LFHC and differ
     * only in style. Other covers get None, or NoneHardCoverStyle for remote-spec products.
     */
    private List<BookOptions> buildCoverItems() {
        final List<String> values = getCoverOptionValues();
        List<BookOptions> items = new ArrayList<>();
        BookOptions item;

        for (String value : values) {
            item = new BookOptions();
            if (AsBookCoverType.LFHC.isEquals(value) || AsBookCoverType.HC.isEquals(value)) {
                item.label = value;
                item.hardCoverStyle = AsBookHardCoverStyle.Flat;
                // The material text reads as the cover name followed by the style title in
                // parentheses, for example "Name(Flat title)".
                item.material = getCoverName(spec, item.label) + "(" + item.hardCoverStyle.title + ")";
            } else if (AsBookCoverType.LFPC.isEquals(value)) {
                item.label = AsBookCoverType.LFHC.toString();
                item.hardCoverStyle = AsBookHardCoverStyle.Padded;
                item.material = getCoverName(spec, item.label) + "(" + item.hardCoverStyle.title + ")";
            } else {
                item.label = value;
                item.hardCoverStyle = AsBookHardCoverStyle.None;
                if (ProductType.isSupportRemoteSpec(holder.productType)) {
                    item.hardCoverStyle = AsBookHardCoverStyle.NoneHardCoverStyle;
                }
                item.material = getCoverName(spec, item.label);
            }
            items.add(item);

            // Colors are loaded with the raw value, so LFPC gets its own color list even though
            // its label is LFHC.
            CoverColorProvider provider = new CoverColorProvider(AppContext.getActivity(), spec, holder);
            item.optionList = new ArrayList<>();
            item.optionList.addAll(provider.loadColorOptions(value));
        }
        return items;
    }

    /**
     * Reads the spec map under the leather key derived from the holder's cover option and returns
     * the item whose variableName equals that value, or null.
     */
    private TextValueItem findSelectedColor(List<TextValueItem> list) {
        String key = holder.project().spec.get(BookSpecFactory.getLeatherKey(holder.getCoverOption()));

        for (TextValueItem item : list) {
            if (TextUtils.equals(key, item.variableName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Uses the option group's name, falling back to its title when the name is empty.
     */
    private String getCoverName(AsSpec spec, String cover) {
        String name = spec.getGlobal().getOptionGroup("cover").getOptionGroupEntry(cover).getName();
        if (TextUtils.isEmpty(name)) {
            name = spec.getGlobal().getOptionGroup("cover").getOptionGroupEntry(cover).getTitle();
        }
        return name;
    }

    /**
     * 400dp in pixels. It serves both as the panel height and as the width used when fitting
     * pages.
     */
    private int getCoverWidth() {
        return DimensionUtils.dpToPx(AppContext.getActivity(), 400.0F);
    }

    /**
     * Does nothing when the project already has this size. Otherwise it records sizeOption and
     * applies the size to the cover and the pages through SizeChanger.
     */
    private void applySize(String size) {
        String current = holder.project().spec.get("size");
        if (TextUtils.equals(current, size)) {
            return;
        }

        this.sizeOption = size;
        new SizeChanger(spec, holder)
                .setSize(size)
                .applyCover(holder.project().cover)
                .updatePageSizes();

    }

    /**
     * Logs the change, applies cover, style id and color to the cover, and updates page sizes
     * before the panels are rebuilt. A null style is passed as an empty id.
     */
    void saveSelection(String cover, AsBookHardCoverStyle style, String color) {
        BookEvents.changedBookCover(holder.project().guid, holder.project().title, cover, color);

        holder.getCoverOption();
        holder.getSizeOption();

        new CoverApplier(spec, holder)
                .applyCover(holder.project().cover, cover, style == null ? "" : style.id, color);

        new SizeChanger(spec, holder).updatePageSizes();
        refreshPanels();
    }

    /**
     * Reapplies the design template to the cover only when all of these hold: the product uses
     * remote specs, a template guid exists, the given cover or size differs from the spec map, and
     * neither the given cover nor the current cover is leatherette or linen.
     */
    void updateTemplate(String cover, String size) {
        Container designContainer = holder.designContainer();
        String tplGuid = designContainer.template.tplGuid;
        // This local Map shadows the AsSpec field named spec.
        Map<String, String> spec = holder.project().spec;
        String productType = spec.get("product");
        String currentCover = spec.get("cover");
        String currentSize = spec.get("size");

        if (ProductType.isSupportRemoteSpec(productType)
                && !TextUtils.isEmpty(tplGuid)
                && ((!TextUtils.equals(cover, currentCover) || !TextUtils.equals(size, currentSize))
                && !TextUtils.equals(cover, AsBookCoverType.LEATHERETTE.toString())
                && !TextUtils.equals(cover, AsBookCoverType.LINEN.toString())
                && !TextUtils.equals(currentCover, AsBookCoverType.LEATHERETTE.toString())
                && !TextUtils.equals(currentCover, AsBookCoverType.LINEN.toString()))) {
            coverUpdateObserver = new SaveObserver();
            TemplateItem item = TemplateLoader.getTemplateByCode(tplGuid);
            // When the template is not found by its guid, a minimal item with that guid and a
            // single-sheet type is used instead.
            if (item == null) {
                item = new TemplateItem();
                item.guid = tplGuid;
                item.sheetType = TemplateCoverTypes.SHEET_SINGLE + "";
            }
            new TemplateApplier(holder, false)
                    .applyTemplateToCover(designContainer, item, coverUpdateObserver);
        }
    }

    /**
     * Items flagged defaulted are palette colors and only set the cover background. Any other item
     * becomes the selected cover's default option and is saved through saveSelection. Both paths
     * then refresh the spine text color and the panels.
     */
    void onColorSelected(TextValueItem item) {
        if (item.defaulted) {
            selectedColorItem = item;
            holder.project().cover.fullContainer().bgColor = item.value;
        } else {
            selectedCover.defaultOption = item;
            saveSelection(selectedCover.label, selectedCover.hardCoverStyle, item.variableName);
        }
        SpineTextHelper.refreshSpineTextColor(holder);
        refreshPanels();
    }

    /**
     * Reloads the options and updates the holder, then reacts to the difference from the baseline.
     * A size change regenerates page images unless both sizes are square. For example, 8X8 to
     * 10X10 skips the regeneration, while 8X8 to 8X11 runs it.
     */
    void refreshAfterChange() {
        loadOptions();
        holder.update();

        if (!initialSizeOption.equals(sizeOption)) {
            if (!isSquare(initialSizeOption) || !isSquare(sizeOption)) {
                saveBookAsync();
            }
        }
        // Must run before the baseline is reset below, because afterwards both sides of the
        // comparison would be equal and no template would ever be applied.
        updateTemplate(coverOption, initialSizeOption);

        coverOption = holder.getCoverOption();
        initialSizeOption = holder.getSizeOption();
    }

    /**
     * Re-reads the holder and rebuilds panels, info and covers. The size list is not reloaded.
     */
    void resetHolder() {
        holder = holderProvider.getProject();

        refreshPanels();
        refreshInfo();
        loadCovers();
    }

    /**
     * Splits on uppercase "X" and compares the two parts as strings. "10X10" is square and "8X11"
     * is not.
     */
    private boolean isSquare(String size) {
        String[] arr = size.split("X");
        if (arr != null && arr.length > 0 && arr[0].equals(arr[1])) {
            return true;
        }
        return false;
    }

    /**
     * Regenerates page images off the main thread behind a loading indicator. The holder is
     * updated only on completion, and an error just hides the indicator.
     */
    private void saveBookAsync() {
        BookModuleProvider.getInstance().getUiBridge().showLoading();
        // updatePageImages runs on the io scheduler when the callable is invoked.
        Observable.fromCallable(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        return new SizeChanger(spec, holder).updatePageImages();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleChange((SizeChanger) o);
                    }

                    public void handleChange(SizeChanger o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        BookModuleProvider.getInstance().getUiBridge().hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        holder.update();
                        BookModuleProvider.getInstance().getUiBridge().hideLoading();
                    }
                });
    }

    /**
     * Re-reads the holder and records the choice. Unlike applySize, it runs SizeChanger even when
     * the size has not changed. The flagged marks in sizeItems are not updated here.
     */
    public void onSizeSelected(BookVariableBase size) {
        this.holder = holderProvider.getProject();

        this.selectedSizeItem = size;
        sizeOption = size.variableName;

        BookEvents.changedBookSize(holder.project().guid, holder.project().title, size.variableName);

        holder.getCoverOption();
        holder.getSizeOption();

        new SizeChanger(spec, holder)
                .setSize(size.variableName)
                .applyCover(holder.project().cover)
                .updatePageSizes();

        refreshPanels();
        refreshInfo();
    }

    /**
     * The lists are shown only when non-empty.
     */
    void refreshCoverList() {
        if (coverItems != null && coverItems.size() > 0) {
            view.showCoverList(coverItems);
        }
    }


    /**
     * Uses the palette when the project has spine text. Otherwise it uses selectedCover's options,
     * which requires loadCovers or onCoverSelected to have set selectedCover first.
     */
    void refreshColorList() {
        if (CoverColorPalette.hasSpineText(holder)) {
            view.showColorList(colorItems);
        } else {
            view.showColorList(selectedCover.optionList);
        }
    }

    void refreshSizeList() {
        if (sizeItems != null && sizeItems.size() > 0) {
            view.showSizeList(sizeItems);
        }
    }

    public void refreshInfo() {
        view.showInfoBar(new BookInfoSource());
    }

    /**
     * Info bar content read from the presenter's current holder and spec at call time.
     */
    private class BookInfoSource extends ProjectInfoRender.JsonProjectInfoSource {

        /**
         * Builds "product, cover, size" from the option group names. The hard cover style title is
         * appended to the cover only when the stored style parses to something other than None or
         * NoneHardCoverStyle, for example "P, C(Padded title), S".
         */
        @Override
        public String getTitle() {
            String product = holder.productType.getTitle();
            String size = spec.getGlobal().getOptionGroup("size").getOptionGroupEntry(holder.project().spec.get("size")).getName();
            String cover = spec.getGlobal().getOptionGroup("cover").getOptionGroupEntry(holder.project().spec.get("cover")).getName();

            String style = holder.project().spec.get("hardCoverStyle");

            if (!TextUtils.isEmpty(style)) {
                AsBookHardCoverStyle item = AsBookHardCoverStyle.transformType(style);
                if (item != null && item != AsBookHardCoverStyle.None && item != AsBookHardCoverStyle.NoneHardCoverStyle) {
                    cover += "(" + item.title + ")";
                }
            }

            return product + ", " + cover + ", " + size;
        }

        @Override
        public String getJson() {
            return holder.skuJson();
        }

        /**
         * The info bar has no subtitle.
         */
        @Override
        public String getSubtitle() {
            return null;
        }
    }

    /**
     * Returns a new calculator bound to the current holder on each call.
     */
    public PriceProvider createPriceModel() {
        BookPriceCalculator model = new BookPriceCalculator(holder);
        return model;
    }

    /**
     * The timestamp is passed as a string of epoch milliseconds.
     */
    public void trackBack() {
        Analytics.logEvent("book_options_screen_back",
                System.currentTimeMillis() + "",
                Analytics.userId,
                holder.project().title,
                holder.getSizeOption());
    }


    /**
     * Price preview context for the options screen. It is fixed to the spec and holder it was
     * created with.
     */
    private class PriceCalculator extends BaseBookElementContext {

        private PriceCalculator() {
            super(spec, holder);
        }

        /**
         * Scales the preview so the current page count fits the screen width, using the 400dp
         * cover width.
         */
        @Override
        public double getZoom() {
            int screenWidth = DeviceUtils.getScreenSize(AppContext.getApplication())[0];

            int pageCount = getHolder().project().summary.pageAdded;

            return new PageFitCalculator(getSpec(), getHolder().project().spec)
                    .fitScaleForPageCount(screenWidth, getCoverWidth(), pageCount);
        }

        /**
         * Shows current price, size, price and total, hides the page count, and is not editable.
         */
        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.showCurrentPrice = true;
            flags.showPageCount = false;
            flags.showSize = true;
            flags.showPrice = true;
            flags.showTotal = true;
            flags.editable = false;
            return flags;
        }
    }


    /**
     * Logs each result through the parent observer and rebuilds the panels only when the template
     * application reports true.
     */
    private class SaveObserver extends LoggingObserver {
        @Override
        public void onNext(Object o) {
            handleResult((Boolean) o);
        }

        public void handleResult(Boolean o) {
            super.onNext(o);
            if (o) {
                refreshPanels();
            }
        }
    }
}
