/*
 * Drives a book editor screen where page index 0 is the cover and index n (1 and up) is inner page
 * pages.get(n - 1). The constructor reads the project and spec from the activity intent through
 * ProjectRef, computes the cover and page zooms, shows the pages and selects the starting index.
 * Each page switch resets the spine text, loads either cover designs or templates, and redraws the
 * toolbar through the BookCoverView callbacks. Template loads and template applications run on the
 * io scheduler, deliver on the main thread and are held in disposables, which dispose() clears.
 * pageIndex and coverDesignPending are shared state that decide which list and toolbar the view
 * shows, and the nested widgets give the renderer zoom, render flags and click handlers.
 */
package com.minoto.lbb.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.minoto.analytics.tracking.events.editor.ReplaceImageEvents;
import com.minoto.common.AppContext;
import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;
import com.minoto.common.project.element.PhotoElement;
import com.minoto.common.project.element.StickerElement;
import com.minoto.common.project.element.TextElement;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsVariables;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.common.utils.SafeParser;
import com.minoto.common.utils.StringResources;
import com.minoto.lbb.LbbAppContext;
import com.minoto.lbb.R;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.lbb.model.LbbScaleCalculator;
import com.minoto.lbb.model.TemplateApplier;
import com.minoto.network.service.DownloadFile;
import com.minoto.productbase.archive.CropImageApplier;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Container;
import com.minoto.productbase.book.Page;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.CoverDesignAssetManager;
import com.minoto.productbase.book.model.CoverDesignEntry;
import com.minoto.productbase.book.model.BookVariableBase;
import com.minoto.productbase.book.model.SpineTextHelper;
import com.minoto.productbase.book.model.TextValueItem;
import com.minoto.productbase.book.model.layout.PhotoPageFiller;
import com.minoto.productbase.book.model.spec.variable.entries.AsVariableValueEntry;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.EmptyElementContext;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.template.ASTemplateItem;
import com.minoto.productbase.ui.model.Callback;
import com.minoto.productbase.ui.model.CropImageValue;
import com.minoto.productbase.ui.model.PhotoSelector;
import com.minoto.productbase.ui.model.PrintUnits;
import com.minoto.uilib.widget.element.ElementView;
import com.minoto.uilib.widget.element.OnElementClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BookCoverPresenter {

    /**
     * Holds the template-load and template-apply subscribers so dispose() can cancel loads still
     * in flight; clear() leaves the container usable for later subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Zero-based list of inner pages; the entry at position i belongs to pageIndex i + 1, because
     * index 0 is the cover.
     */
    private List<BasePage> pages;
    private LbbProjectHolder holder;
    private TemplateApplier templateLoader;
    private ProjectRef<LbbProjectHolder> holderWrapper;
    private BookCoverView view;
    /**
     * 0 means cover mode; 1..pages.size() selects pages.get(pageIndex - 1).
     */
    private int pageIndex;
    private AsSpec spec;
    /**
     * Both zooms are computed in loadProject and read by CoverWidget and PageWidget when they
     * render.
     */
    private double coverZoom;
    private double pageZoom;
    /**
     * Refills a page's photo layout when its template is reset or one of its photos is replaced.
     */
    private PhotoPageFiller pageEditor;


    /**
     * Built on the first loadColorSchemes call; later calls only update which item is flagged.
     */
    private List<TextValueItem> colorSchemes;
    /**
     * Cached once the filter returns non-null; an empty list is kept but still triggers a new
     * download in loadCoverDesigns.
     */
    private List<CoverDesignEntry> coverDesigns;
    /**
     * True while the cover designs list, rather than the templates list, is the active cover tab;
     * once set it keeps loadTemplates in design mode until setCurrentPage or the view clears it.
     */
    private boolean coverDesignPending = false;


    /**
     * The field pageIndex is still 0 while loadProject runs, so that first template load and
     * toolbar setup run in cover mode; setCurrentPage then applies the real index and reloads.
     * loadProject must run before showPages because it fills pages.
     */
    public BookCoverPresenter(final BookCoverView view, final Activity activity, int pageIndex){
        this.view = view;

        holderWrapper = new ProjectRef<LbbProjectHolder>(activity.getIntent());
        templateLoader = new TemplateApplier( holderWrapper.getProductType() );
        loadProject();
        showPages();
        this.view.selectPage(pageIndex);
        setCurrentPage(pageIndex);
    }

    /**
     * Also used by reload(), where pageIndex keeps its current value, so templates and the toolbar
     * are rebuilt for the page already selected.
     */
    private void loadProject(){
        holder = holderWrapper.getProject();

        spec = holderWrapper.getSpec();
        coverZoom = LbbScaleCalculator.calcCoverScale(spec, holder, false, true);
        pageZoom = LbbScaleCalculator.calcPageScale(spec, holder, false, true);

        pages = holder.innerPagesIsPrint();
        pageEditor = new PhotoPageFiller(holder.spec(), spec);

        loadTemplates(true);

        updateToolbarTitles();
        refreshToolbar(true);
    }

    /**
     * Each call makes a new widget; it is handed the holder current at creation, while its zoom is
     * read from coverZoom at render time.
     */
    public BaseBookElementContext createCoverWidget() {
        return new CoverWidget(spec, holder);
    }

    /**
     * position is a zero-based index into pages with no cover offset, unlike pageIndex.
     */
    public EmptyElementContext createPageWidget(int position){
        Page page = (Page) pages.get(position);
        return new PageWidget(page);
    }

    public void setCurrentPage(final int pageIndex){
        // Cleared first so the loadTemplates(true) below enters design mode only when the project
        // itself uses a cover design.
        coverDesignPending = false;
        this.pageIndex = pageIndex;

        resetSpineText();
        loadTemplates(true);
        updateToolbarTitles();
        refreshToolbar(true);
    }

    /**
     * In cover mode, cover designs are shown when the call comes from a cover change on a project
     * with a cover design, or when a design load is already pending; otherwise cover templates
     * load. For example, applyTemplate's refresh passes false, so with nothing pending the
     * templates list stays.
     */
    public void loadTemplates(final boolean fromCoverChange){
        Observable<List<ASTemplateItem>> templateObs = null;

        if( isCoverMode() ){
            if( (fromCoverChange && hasCoverDesign())  || coverDesignPending) {
                coverDesignPending = true;
                loadCoverDesigns();
                return;
            }

            coverDesignPending = false;
            templateObs = templateLoader.getCoverTemplates( holder );
        }else {
            // Precondition: pageIndex is between 1 and pages.size(); the cover takes the other
            // branch.
            Page page = (Page) pages.get(pageIndex - 1);
            templateObs = templateLoader.getPageTemplates(holder, page);
        }

        if( templateObs != null ) {

            LoggingObserver<List<ASTemplateItem>> lbbTemplateSub = new LoggingObserver<List<ASTemplateItem>>(){
                @Override
                public void onNext(List<ASTemplateItem> asTemplateItems) {
                    super.onNext(asTemplateItems);
                    view.showTemplates( asTemplateItems );
                }
            };
            // Added before subscribing so that dispose() also cancels a load that has not
            // delivered yet.
            disposables.add( lbbTemplateSub);
            // Loading happens on the io scheduler, and showTemplates is called on the Android main
            // thread.
            templateObs.subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe(lbbTemplateSub);

        }
    }

    public void dispose() {
        disposables.clear();
    }

    /**
     * Filters the design entries by the project's cover and size options. When the list is null or
     * empty, it starts a download whose result is filtered again and shown only if design mode is
     * still pending. Whatever is cached is shown right away, which may be null or empty until the
     * download returns.
     */
    private void loadCoverDesigns(){
        if( coverDesigns == null ){
            coverDesigns = CoverDesignAssetManager.getInstance().filterCoverDesignEntries( holder.getCoverOption(), holder.getSizeOption() );
        }

        if( coverDesigns == null || coverDesigns.size() <= 0 ) {
            // download design data
            CoverDesignAssetManager.getInstance().downloadDesignData( new LoggingObserver<DownloadFile.Result>(){
                @Override
                public void onNext(DownloadFile.Result result) {
                    super.onNext(result);
                    coverDesigns = CoverDesignAssetManager.getInstance().filterCoverDesignEntries( holder.getCoverOption(), holder.getSizeOption() );
                    if( coverDesigns != null && coverDesignPending ){
                        view.showCoverDesigns( coverDesigns );
                    }
                }
            });
        }

        view.showCoverDesigns( coverDesigns );
    }

    /**
     * Lets the view switch tabs; the next loadTemplates call reads this flag.
     */
    public void setCoverDesignPending( boolean value){
        coverDesignPending = value;
    }

    private void resetSpineText(){
        view.setSpineText( "" );
    }

    boolean hasCoverDesign(){
        return holder.isUseCoverDesign();
    }


    private void showPages(){
        view.showPages(pages);
    }

    /**
     * A blank guid never matches, so a page whose tplGuid was cleared by resetPageTemplate
     * highlights no template.
     */
    public boolean isCurrentTemplate(ASTemplateItem template){
        if( template == null )
            return false;

        return !TextUtils.isEmpty(template.guid) && TextUtils.equals(template.guid, getCurrentTemplateGuid() );
    }

    /**
     * Returns "" when the cover container or page has no template, so isCurrentTemplate is false
     * for every item.
     */
    public String getCurrentTemplateGuid(){
        String guid = "";
        if( isCoverMode()){
            Container coverContainer = holder.findFullCoverContainer();
            if( coverContainer != null && coverContainer.template != null )
                guid = coverContainer.template.tplGuid;
        }else{
            Page page = getCurrentPage();
            if( page != null && page.template != null ) {
                guid = page.template.tplGuid;
            }
        }

        return guid;
    }

    public LbbProjectHolder getProjectHolder(){
        return holder;
    }

    /**
     * In cover mode the two labels name the spine-text and color actions that onSpineEdit and
     * onLayoutAction run there; on inner pages they name the flip and layout-reset actions.
     */
    public void updateToolbarTitles(){
        if( isCoverMode() ){
            view.setFirstButton( true , StringResources.getString( R.string.spine_text ));
            view.setSecondButton( true, StringResources.getString( R.string.change_color));
        }else {
            view.setFirstButton( true , StringResources.getString( R.string.flip_page ));
            view.setSecondButton( true, StringResources.getString( R.string.smart_layout));
        }
    }

    /**
     * fromCoverChange only affects cover mode, where together with coverDesignPending and
     * hasCoverDesign it picks the selected tab and whether the cover actions show.
     */
    public void refreshToolbar( boolean fromCoverChange ){
        if( isCoverMode() ){
            view.hideToolbar();

            view.setThirdButton(true, StringResources.getString( R.string.classic_cover));

            view.setFourthButton(false, StringResources.getString(R.string.new_designs));

            // Design mode is (fromCoverChange && hasCoverDesign()) || coverDesignPending. The
            // designs tab is selected in that mode and the templates tab otherwise.
            view.setTemplatesTabSelected( (fromCoverChange && hasCoverDesign()) || coverDesignPending? false : true);
            view.setDesignsTabSelected( (fromCoverChange && hasCoverDesign()) || coverDesignPending);

            // This condition reduces to hasCoverDesign() || coverDesignPending: with a cover
            // design and nothing pending the first clause holds, and without a design only a
            // pending flag shows the actions.
            if( (!coverDesignPending && hasCoverDesign()) || (fromCoverChange && hasCoverDesign()) || coverDesignPending)
                view.showCoverActions();
            else
                view.hideCoverActions();

        }else{
            // Inner pages always show the toolbar, select the templates tab and hide the fourth
            // button and the cover actions.
            view.showToolbar();
            view.setThirdButton(true, StringResources.getString( R.string.layouts));
            view.setTemplatesTabSelected( true );

            view.setFourthButton(false, "");

            view.hideCoverActions();
        }
    }

    /**
     * Returns null when the project has no spine text container; otherwise it returns whatever
     * that container's getTextElement gives.
     */
    private TextElement findSpineText(){
        Container container = holder.findSpineTextContainer();
        if( container != null )
            return container.getTextElement();

        return null;
    }

    /**
     * Serves two purposes: in cover mode it opens the spine text editor, and on an inner page it
     * flips the page.
     */
    public void onSpineEdit(){
        if( isCoverMode() ){
            view.openSpineTextEditor(findSpineText(), holder.isUseCoverDesign());
        }else {
            flipCurrentPage();
        }
    }

    /**
     * In cover mode the color scheme list is refreshed before it is shown, so the flags mark the
     * scheme currently selected.
     */
    public void onLayoutAction(){

        if( isCoverMode() ){
            loadColorSchemes();
            view.showColorSchemes(colorSchemes);
        }else{
            resetPageTemplate();
        }
    }

    /**
     * Refills the page with pageEditor and then blanks tplGuid, so getCurrentTemplateGuid returns
     * "" and no template in the list stays marked as current. Does nothing when the cover or an
     * out-of-range index is selected.
     */
    private void resetPageTemplate(){
        Page page = getCurrentPage();
        if( page == null )
            return;

        pageEditor.fillPage(page);
        if( page.template != null )
            page.template.tplGuid = "";

        view.refresh();
        view.onPageTemplateReset();

        holder.update();
    }

    public void onColorSchemeChosen(BookVariableBase scheme){
        // The scheme is set first, because applyForegroundColor looks up its color entry from the
        // holder's options.
        holder.setColorScheme( scheme.variableName, scheme.value );
        applyForegroundColor();
        view.refresh();
    }

    public void saveProject(){
        holder.update();
    }

    /**
     * Replaces only the holder reference; spec, pages and zooms are not recomputed as reload()
     * does. CoverWidgets created earlier keep the holder they were built with, while PageWidget
     * reads this field.
     */
    public void reloadHolder(){
        holder = holderWrapper.getProject();
        view.refresh();
    }

    /**
     * The first call builds one item per color scheme key that the spec allows for this project,
     * taking each item's data from the "coverBackgroundColor" variables. Each later call only
     * re-flags the item whose variableName equals the holder's selected scheme id.
     */
    private void loadColorSchemes(){
        String selectedScheme = holder.findColorSchemeId();

        if( colorSchemes == null )
            colorSchemes = new ArrayList<TextValueItem>();

        if( !colorSchemes.isEmpty() ){
            for( BookVariableBase item : colorSchemes ){
                item.flagged = TextUtils.equals( selectedScheme, item.variableName );
            }

            return;
        }

        List<String> colorSpecKeys = spec.getConfigurableOptionValues("colorScheme", holder.spec());
        AsVariables backgroundColors = spec.getVariables("coverBackgroundColor");

        for(String key : colorSpecKeys ){
            AsVariableValueEntry entry = (AsVariableValueEntry) backgroundColors.getVariablesEntry(key);
            TextValueItem item = new TextValueItem(entry);
            item.flagged = TextUtils.equals( selectedScheme, item.variableName );
            colorSchemes.add( item );
        }
    }

    /**
     * Resolves the "coverForegroundColor" entry for the holder's key pattern, then gives that
     * color to the back logo and to every text element in every cover container.
     */
    private void applyForegroundColor(){
        AsVariables foregroundColors = spec.getVariables("coverForegroundColor");
        AsVariableValueEntry entry = (AsVariableValueEntry) foregroundColors.getVariablesEntry(holder.keyByKeyPattern(foregroundColors.getKeyPattern()));
        holder.setBackLogoColor( entry.getValue() );

        for( Container container : holder.findCover().containers ){
            for( BaseElement element : container.elements ){
                if( element.isTextElement() )
                    ((TextElement) element).setFontColor( entry.getValue() );
            }
        }
    }

    /**
     * Returns null for the cover or an index past the end; with 20 pages, index 20 gives
     * pages.get(19) and index 21 gives null.
     */
    private Page getCurrentPage(){
        if( pageIndex > 0 && pageIndex < pages.size()+1 ){
            return (Page) pages.get( pageIndex-1 );
        }

        return null;
    }

    // Half of the display width scaled by the width/height ratio of the size option (e.g. "8x8").
    public int calcPageWidth(int displayWidth){
        String value = holder.spec().get("size");
        String[] parts = value.toLowerCase().split("x");

        // Multiplying before dividing keeps the result: with displayWidth 1080 and size "8x11",
        // 540 * 8 = 4320 and 4320 / 11 = 392, whereas 540 * (8 / 11) would be 0. A width part that
        // does not parse gives 0, and a height part that does not parse gives 0, which makes the
        // integer division throw ArithmeticException.
        return displayWidth / 2 * SafeParser.parseIntOrDefault(parts[0], 0) / SafeParser.parseIntOrDefault(parts[1], 0);
    }

    /**
     * On the cover, switchContainer(true) runs before the template is applied, whereas
     * applyCoverDesign calls it with false. On an inner page, the current page must exist.
     */
    public void applyTemplate(final ASTemplateItem item ){
        Observable<Boolean> action = null;

        if( isCoverMode() ){
            holder.switchContainer(true);
            action = templateLoader.applyCoverTemplate( holder, item );
        }else{
            action = templateLoader.applyTemplateToPage( getCurrentPage(), item );
        }

        LoggingObserver<Boolean> sub = new LoggingObserver<Boolean>(){
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                // A false result leaves the project and view as they were, but the loading
                // indicator is still hidden below.
                if( aBoolean == true ){
                    holder.update();
                    view.refresh();
                    // Passing false keeps the cover in design mode only if a design load is
                    // already pending, so the templates tab normally stays selected after a
                    // template is applied.
                    refreshToolbar(false);
                    updateToolbarTitles();
                }

                LbbAppContext.getInstance().getUiHelper().hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LbbAppContext.getInstance().getUiHelper().hideLoading();
            }

            @Override
            protected void onStart() {
                super.onStart();
                LbbAppContext.getInstance().getUiHelper().showLoading();
            }
        };
        // Tracked like the template loads, so dispose() cancels an apply still running.
        disposables.add( sub );
        action.subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( sub );
    }

    /**
     * Runs synchronously on the calling thread. It stores the design id on the project summary,
     * where getCoverDesignId reads it back. An empty designColor keeps the current background
     * color.
     */
    void applyCoverDesign( CoverDesignEntry design ){
        holder.switchContainer(false);

        Project project = holder.project();
        project.summary.designId = design.designId;
        applyStickerDesign( design );

        if( !TextUtils.isEmpty( design.designColor ) ){
            holder.setCoverBackgroundColor( design.designColor );
        }

        holder.update();
        view.refresh();
    }

    /**
     * Precondition: the project has a full cover container and a sticker element. The sticker
     * takes the design's absolute size, and pw, ph, px and py are then recomputed as fractions of
     * the cover size; x and y are kept, so the sticker stays where it was.
     */
    private void applyStickerDesign(CoverDesignEntry design){
        Container cover = holder.findFullCoverContainer();
        StickerElement element = holder.findStickerElement();

        element.decorationId = design.stickerId;
        element.width = design.stickerWidth;
        element.height = design.stickerHeight;

        element.pw = element.width / cover.width;
        element.ph = element.height / cover.height;

        element.px = element.x / cover.width;
        element.py  = element.y / cover.height;
    }

    String getCoverDesignId(){
        return holder.project().summary.designId;
    }

    public boolean isCoverMode(){
        return pageIndex == 0;
    }

    /**
     * Rebuilds the holder, spec, zooms, pages, templates and toolbar before redrawing.
     */
    public void reload(){
        loadProject();
        view.refresh();
    }

    /**
     * Records the replace event, writes the selected image onto the element whose key id came back
     * in the intent, and refills that element's page. If no element has that id, the image is
     * still set, but trimImages, update and refresh are skipped.
     */
    public void onPhotoResult(Intent receivedIntent){
        ReplaceImageEvents.imageReplaceComplete( holder.productType.getId() );

        PhotoSelector.SelectPhotosArgs photoResult = new PhotoSelector.SelectPhotosArgs(receivedIntent);

        String url = photoResult.getFirstSelectedImage();
        final String keyId  = photoResult.getReplaceImageKeyId();

        holder.project().setImageByImageUrl(keyId, url);
        final PhotoElement incomingElement = (PhotoElement)holder.project().findElementById(keyId);
        if(incomingElement != null ) {
            Page targetPage = holder.project().findPage(incomingElement);
            if( targetPage != null ){
                pageEditor.fillPage(targetPage);
            }

            holder.project().trimImages();

            holder.update();
            view.refresh();
        }
    }

    public void onCropResult(CropImageValue result){
        CropImageApplier applier = new CropImageApplier(holder);
        applier.applyCropImageWithSpec( result, spec, false);
        holder.update();
        view.refresh();
    }

    /**
     * Has no effect in cover mode. After a flip, templates are reloaded for the page with
     * fromCoverChange false.
     */
    public void flipCurrentPage(){
        Page page = getCurrentPage();
        if( page != null){
            page.flip();
            holder.update();
            loadTemplates(false);
            view.refresh();
        }
    }

    /**
     * Returns without changes when there is no spine container. Otherwise it clears the container,
     * stores the text through SpineTextHelper and copies the same text onto the cover's text
     * element. A new spine element is added only if no spine text element exists after the helper
     * has run.
     */
    public void setSpineText( String text ){
        Container container = holder.findSpineTextContainer();
        if( container == null )
            return;

        container.elements.clear();

        SpineTextHelper.setSpineText( spec, holder, text );

        setCoverText(text);

        if( findSpineText() == null){
            container.elements.add(SpineTextHelper.createSpineElement(spec, holder));
        }

        holder.update();

    }

    /**
     * If the full cover holds several text elements, the loop keeps the last one.
     */
    private void setCoverText(String text){
        Container container = holder.findFullCoverContainer();
        if( container == null )
            return;

        TextElement textElement =  null;
        for(BaseElement element : container.elements){
            if( element.isTextElement() ){
                textElement = (TextElement)element;
            }
        }

        if( textElement != null ) {
            String language = LocaleHelper.getAppLocale(AppContext.getApplication()).getLanguage();

            // With a Japanese app locale the cover text switches font family before styling.
            if( "ja".equalsIgnoreCase( language ) ) {
                textElement.setFontFamily("MotoyaLCedar");
            }

            applyTextStyle(textElement, text, 25);
        }
    }

    private void applyTextStyle(TextElement textElement, String text, int fontDp){
        // The font size is stored relative to the cover height, e.g. pointsToPixels(25) divided by
        // findCover().height.
        textElement.fontSize = PrintUnits.pointsToPixels(fontDp) / holder.findCover().height;

        textElement.setText(text);

        AsVariables foregroundColors = spec.getVariables("coverForegroundColor");
        // Uses the same foreground color lookup as applyForegroundColor, so the new text matches
        // the other cover text.
        AsVariableValueEntry entry = (AsVariableValueEntry) foregroundColors.getVariablesEntry(holder.keyByKeyPattern(foregroundColors.getKeyPattern()));
        textElement.setFontColor(entry.getValue());
    }

    /**
     * Callbacks the presenter drives; showTemplates and the refresh after applyTemplate arrive on
     * the Android main thread through observeOn.
     */
    public interface BookCoverView{

        public void pickPhoto(PhotoElement element);

        public void replacePhoto(PhotoElement element);
        public void setSpineText(final String text );

        public void selectPage(int pageIndex);

        public void openSpineTextEditor( TextElement textElement, boolean isCoverDesign);

        public void showPages(final List<BasePage> pages);

        public void setTemplatesTabSelected( boolean selected);

        public void setDesignsTabSelected( boolean selected);

        public void showColorSchemes( final List<TextValueItem> schemes );

        public void setFirstButton( boolean visible, String label );

        public void setSecondButton( boolean visible, String label );

        public void setThirdButton( boolean visible, String label );

        public void onPageTemplateReset();

        public void showTemplates( final List<ASTemplateItem> templates );

        public void showCoverActions();

        public void hideCoverActions();

        public void refresh();

        public void showToolbar();

        public void hideToolbar();

        public void setFourthButton(boolean visible, String label);

        void showCoverDesigns(List<CoverDesignEntry> designs);
    }


    /**
     * Renders one inner page as a front page with no back page. Its holder, spec and zoom are read
     * from the presenter's fields each time they are needed.
     */
    private class PageWidget extends EmptyElementContext{

        private BasePage page;
        private PageWidget(BasePage page){
            this.page = page;
        }

        @Override
        public Page getFrontPage() { return (Page) page; }

        @Override
        public Page getBackPage(){
            return null;
        }

        @Override
        public RenderFlags getSheetState(){
            return getState();
        }

        @Override
        public BaseBookHolder getHolder(){ return holder; }

        @Override
        public AsSpec getSpec() {
            return spec;
        }

        @Override
        public double getZoom() {
            return pageZoom;
        }

        @Override
        public RenderFlags getState(){
            RenderFlags result = new RenderFlags();
            result.showText = true;
            result.showStickers = true;
            result.showBorders = true;
            result.showPhotos = true;
            result.showGrid = false;
            result.showDecorations = false;
            result.showHighlight = false;

            return result;
        }

        @Override
        public OnElementClickListener getElementClickListener(){
            return pageClickListener;
        }
    }

    /**
     * Shared by page and cover widgets: an element that already has an image opens replacement,
     * and an empty one opens the photo picker.
     */
    private OnElementClickListener pageClickListener = new OnElementClickListener() {
        @Override
        public void onClickElement(ElementView elementView, String id) {
            PhotoElement element = elementView.getPhotoElement();

            if( element.isExistImage() ){
                view.replacePhoto( element );
            }else {
                // show a photo selector
                view.pickPhoto( element );
            }
        }
    };

    /**
     * The cover renderer gets the holder passed to its constructor; its zoom comes from coverZoom.
     */
    private class CoverWidget extends BaseBookElementContext {

        private CoverWidget( AsSpec spec, LbbProjectHolder holder){
            super(spec, holder );
        }

        @Override
        public double getZoom() {
            return coverZoom;
        }

        @Override
        public RenderFlags getState(){
            RenderFlags result = new RenderFlags();
            result.showText = true;
            result.showStickers = true;
            result.showBorders = true;
            result.showPhotos = true;
            result.showGrid = false;
            result.showShadow = true;
            result.showDecorations = false;
            result.showHighlight = false;
            // showCoverDesign is the negation of isUseCoverDesign.
            result.showCoverDesign = !holder.isUseCoverDesign();
            return result;
        }

        @Override
        public OnElementClickListener getElementClickListener(){
            // With a cover design, cover elements cannot be clicked and no spine click
            // callback is provided.
            if( holder.isUseCoverDesign() )
                return null;

            return pageClickListener;
        }

        @Override
        public Callback getSpineClickCallback(){

            if( holder.isUseCoverDesign() )
                return null;


            return new Callback(){
                @Override
                public void onComplete(){
                    // On a spine click, the view is given the spine text element to edit.
                    view.openSpineTextEditor( findSpineText(), holder.isUseCoverDesign());
                }
            };
        }
    }
}
