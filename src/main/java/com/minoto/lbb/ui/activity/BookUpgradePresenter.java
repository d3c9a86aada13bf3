/*
 * Runs an upgrade screen that switches a book to another square size, previews the result and
 * places the order. The holder and spec come from the ProjectRef passed in. A chosen size is kept
 * in sizeOverride, which getCurrentSize prefers over the holder's own size option;
 * SquareSizeToggler then applies it on the io scheduler and the preview is redrawn on the main
 * thread. loadSquareSizes, run by openSizePicker, sets largestSize, which the cover preview zoom
 * compares against the current size. Ordering runs analytics, holder.update and a blank-page check
 * before uploading to the cart.
 */
package com.minoto.lbb.ui.activity;

import android.content.Context;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.editor.OrderEvents;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsParameters;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.global.AsOptionGroupEntry;
import com.minoto.common.utils.SafeParser;
import com.minoto.lbb.model.LbbHolderSerializer;
import com.minoto.lbb.model.LbbProjectHolder;
import com.minoto.lbb.model.LbbScaleCalculator;
import com.minoto.lbb.model.SquareSizeToggler;
import com.minoto.productbase.cart.AddToCartObserver;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.model.spec.parameters.entries.BookSpineExpandingEntry;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverHost;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.AppCallback;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.uilib.util.DimensionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookUpgradePresenter {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private LbbProjectHolder holder;
    private ProjectRef<LbbProjectHolder> holderWrapper;

    /**
     * Defaults to "8X8" until loadSquareSizes replaces it with the largest square size id.
     */
    private String largestSize = "8X8";
    private UpgradeView view;
    private AsSpec spec;
    /**
     * Null until changeSize picks a size different from the current one.
     */
    private String sizeOverride;
    private final PriceLoader priceLoader;

    public BookUpgradePresenter(final UpgradeView view, final ProjectRef<LbbProjectHolder> holderWrapper) {
        this.view = view;
        this.holderWrapper = holderWrapper;

        this.holder = holderWrapper.getProject();
        this.spec = holderWrapper.getSpec();
        this.priceLoader = new PriceLoader();
    }


    /**
     * Shows the preview first, then offers the sorted square sizes; the size picker reports each
     * choice through onSizeSelected to changeSize.
     */
    public void openSizePicker() {
        showUpgradeOptions();
        List<ASProductSizeVo> sizes = loadSquareSizes();
        view.setSizes(sizes, getCurrentSize(),
                priceLoader, holder.project().spec,
                new UpgradeSizePicker.OnSizeSelectedListener() {
                    @Override
                    public void onSizeSelected(String size) {
                        BookUpgradePresenter.this.onSizeSelected(size);
                    }
                });
    }

    /**
     * Analytics and holder.update run before the blank-page check, so they run even when the order
     * stops at the warning.
     */
    public void onOrder(Context context) {
        Analytics.logEvent("book_upgrade_order",
                System.currentTimeMillis() + "",
                Analytics.userId,
                holder.project().title,
                holder.getSizeOption());

        holder.update();
        OrderEvents.tapOrder(holder.productType.getId());

        if( hasBlankPages() )
            return;

        placeOrder();
    }

    /**
     * Choosing the size already in effect does nothing. The preview is redrawn at once and again
     * when the size change succeeds.
     */
    public void changeSize(String sizeId) {
        if( sizeId.equals( getCurrentSize() ) )
            return;

        sizeOverride = sizeId;
        requestUpgrade();
        showUpgradeOptions();
    }



    /**
     * Also cancels price loads started by the size picker, which are outside the disposables.
     */
    public void dispose() {
        disposables.clear();
        priceLoader.cancel();
    }

    private void onSizeSelected(String sizeId) {
        changeSize(sizeId);
    }

    /**
     * Keeps the order of the global "size" option group, restricted to the ids allowed for this
     * product type, then keeps only the square sizes. They are sorted by the number before "X":
     * "8X8" against "12X12" gives 8 - 12 = -4, so "8X8" comes first, and an id that does not parse
     * counts as 0 and sorts first.
     */
    private List<ASProductSizeVo> loadSquareSizes(){
        ArrayList<ASProductSizeVo> sizes = new ArrayList<>();

        List<String> sizeIds = spec.getConfigurableOption("size").getOptionMapValues(holder.productType.toString());
        List<AsOptionGroupEntry> options = spec.getGlobal().getOptionGroup("size").getOptionGroupEntries();
        for( AsOptionGroupEntry entry : options ){
            for( String s: sizeIds){
                if( entry.getId().equals(s)){
                    ASProductSizeVo vo = new ASProductSizeVo(s);
                    vo.setName( entry.getName() );
                    sizes.add( vo );
                    break;
                }
            }
        }

        List<ASProductSizeVo> squares = new ArrayList<>();
        for( ASProductSizeVo size: sizes ){
            if( holder.isSquareSize(size.getId()) )
                squares.add( size );
        }

        Collections.sort(squares,  new Comparator<ASProductSizeVo>() {
            @Override
            public int compare(ASProductSizeVo left, ASProductSizeVo right){
                return compareSizes(left, right);
            }

            protected int compareSizes(ASProductSizeVo left, ASProductSizeVo right){
                int leftInt = SafeParser.parseIntOrDefault(left.getId().split("X")[0], 0);
                int rightInt = SafeParser.parseIntOrDefault(right.getId().split("X")[0], 0);
                return leftInt - rightInt;
            }
        });

        // Precondition: at least one square size exists; an empty list makes get(-1) throw.
        largestSize = squares.get(squares.size()-1).getId();

        return squares;
    }

    /**
     * Picks the "spineExpanding" parameter entry whose key matches the holder's current options.
     */
    public BookSpineExpandingEntry getSpineExpandingEntry(){
        AsParameters parameters = spec.getParameters("spineExpanding");
        return (BookSpineExpandingEntry) parameters.getParameterEntry( holder.keyByKeyPattern( parameters.getKeyPattern() ) );
    }

    public String getCurrentSize() {
        if( sizeOverride != null )
            return sizeOverride;

        return holder.getSizeOption();
    }

    /**
     * On blank pages, the warning is given the project's image count and the blank page count.
     */
    public boolean hasBlankPages() {

        int count = holder.getBlankPageCount();
        if( count > 0 ){
            view.showBlankPageWarning(holder.project().images.size(), count );
            return true;
        }

        return false;
    }

    public void placeOrder() {
        AddToCartObserver observer = new AddToCartObserver(AppContext.getActivity(), holder);
        LbbHolderSerializer serializer = new LbbHolderSerializer(holder);
        observer.uploadAndAddToCart(serializer, new AppCallback());
    }

    /**
     * Progress is shown when the subscription starts and hidden on either result or on error; the
     * preview is redrawn only on success. subscribeWith returns the observer, so dispose() can
     * cancel the change.
     */
    private void requestUpgrade() {
        LoggingObserver<Boolean> upgradeObserver = new LoggingObserver<Boolean>() {

            @Override
            protected void onStart() {
                super.onStart();
                view.showProgress();
            }

            @Override
            public void onNext(Boolean success) {
                super.onNext(success);

                if (success) {
                    showUpgradeOptions();
                }
                view.hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideProgress();
            }
        };

        SquareSizeToggler upgrader = new SquareSizeToggler(spec, holder);
        disposables.add(upgrader.changeSize(getCurrentSize())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(upgradeObserver));
    }

    public long getProjectId() {
        return holderWrapper.getId();
    }

    private int getPickerWidth() {
        return DimensionUtils.dpToPx(AppContext.getActivity(), 652.0F);
    }

    public void showUpgradeOptions() {
        view.showUpgradeView(holder, new PageUpgradeWidget(), new CoverUpgradeWidget());
    }

    // Shrinks the preview by 0.12 for every two size steps below the largest square size.
    private double getScaleFactor(){
        String largest = largestSize;
        String current = getCurrentSize();

        int largestValue = SafeParser.parseIntOrDefault( largest.split("X")[0], 0);
        int currentValue = SafeParser.parseIntOrDefault( current.split("X")[0], 0);

        int sizeValue = largestValue - currentValue;

        int sizeStep = 2;
        double smStep = 0.12;

        // Integer division makes each step cover two size units: largest 12X12 and current 8X8
        // give 4 / 2 = 2 and 1.0 - 0.24 = 0.76; a difference of 3 still gives 1 step, so 0.88.
        return 1.0 - ( ( sizeValue  / sizeStep ) * smStep );
    }


    /**
     * Gets the holder current at construction; showUpgradeOptions creates new widgets on each
     * call, so the preview follows the latest state.
     */
    private class PageUpgradeWidget extends BaseBookElementContext{

        private PageUpgradeWidget() {
            super(BookUpgradePresenter.this.spec, BookUpgradePresenter.this.holder);
        }

        @Override
        public double getZoom(){
            return  LbbScaleCalculator.calcCoverScale( spec, holder, false, false );
        }

        @Override
        public RenderFlags getState(){
            RenderFlags result = new RenderFlags();
            result.showBorders = true;
            result.showPhotos = false;
            result.showGrid = true;
            result.showText = true;
            result.showShadow = true;
            result.showSpine = false;

            return result;
        }
    }

    private class CoverUpgradeWidget extends BaseBookElementContext{

        public CoverUpgradeWidget(){
            super(BookUpgradePresenter.this.spec, BookUpgradePresenter.this.holder);
        }

        @Override
        public double getZoom(){
            // The cover is drawn at 0.7 of the ratio between the picker width in pixels and the
            // cover height, shrunk further by getScaleFactor; with a factor of 0.76 the overall
            // multiplier is 0.532.
            return getPickerWidth() / holder.project().cover.height * 0.7 * getScaleFactor();
        }

        @Override
        public RenderFlags getState(){
            RenderFlags result = new RenderFlags();
            result.showBorders = false;
            result.showPhotos = false;
            result.showGrid = true;
            result.showText = true;
            result.showShadow = true;
            result.showSpine = false;

            return result;
        }
    }

    public void trackUpgradeBack() {
        Analytics.logEvent("book_upgrade_back",
                System.currentTimeMillis() + "",
                Analytics.userId,
                holder.project().title,
                holder.getSizeOption());
    }

    /**
     * The presenter calls showProgress and hideProgress around a size change and
     * showBlankPageWarning when an order stops at blank pages.
     */
    public interface UpgradeView {
        public void setSizes(List<ASProductSizeVo> sizes, String sizeId, final PriceLoader loader, Map<String,String> projectSpec, final UpgradeSizePicker.OnSizeSelectedListener listener);

        public void showProgress();

        public void hideProgress();

        public void showUpgradeView(BaseBookHolder holder, BaseBookElementContext pages, CoverHost coverHost);

        public void showBlankPageWarning(int pageCount, int beginBlanks);
    }
}
