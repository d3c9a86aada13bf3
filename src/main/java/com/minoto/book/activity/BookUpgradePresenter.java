/*
 * Runs the book upgrade screen. It offers the project's square sizes above 6X6 sorted by width,
 * applies a chosen size straight to the project through SizeChanger, and shows current-price and
 * new-price previews side by side. Once the user picks a size, pendingSize overrides the holder's
 * size in getSizeOption. largestSize, which getUpgradeSizes sets, shrinks the new-price preview
 * according to how far the chosen size is below the largest. onUpgrade hands the holder to
 * BookOrderFlow.
 */
package com.minoto.book.activity;

import android.content.Context;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.book.model.BookPriceCalculator;
import com.minoto.book.model.BookProjectHolder;
import com.minoto.book.model.PageFitCalculator;
import com.minoto.book.model.SizeChanger;
import com.minoto.book.model.SizeListBuilder;
import com.minoto.book.widget.BookOrderFlow;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.SafeParser;
import com.minoto.productbase.book.BaseBookHolder;
import com.minoto.productbase.book.Project;
import com.minoto.productbase.book.widget.BaseBookElementContext;
import com.minoto.productbase.book.widget.CoverHost;
import com.minoto.productbase.book.widget.RenderFlags;
import com.minoto.productbase.book.widget.UpgradeSizePicker;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.ProjectRef;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.uilib.util.DimensionUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BookUpgradePresenter {

    public interface BookUpgradeView {
        void showUpgradePrices(BaseBookHolder holder, CoverHost leftHolder, CoverHost rightHolder);
        void showUpgradeSizePicker(List<ASProductSizeVo> items, String selectedSize, PriceLoader priceLoader, Map<String, String> specOptions, UpgradeSizePicker.OnSizeSelectedListener listener);
    }

    private BookUpgradeView view;
    private ProjectRef<BookProjectHolder> holderProvider;
    private BookProjectHolder holder;
    private AsSpec spec;
    /**
     * Prices come from a BookPriceCalculator bound to the holder read at construction.
     */
    private final PriceLoader priceLoader;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private String pendingSize;
    /**
     * Default width reference for getPriceFactor until getUpgradeSizes finds a non-empty list.
     */
    private String largestSize = "12X12";

    public BookUpgradePresenter(BookUpgradeView view, ProjectRef<BookProjectHolder> holderProvider) {
        this.view = view;
        this.holderProvider = holderProvider;
        this.holder = holderProvider.getProject();
        this.spec = holderProvider.getSpec();

        priceLoader = new PriceLoader();
        priceLoader.setProvider(new BookPriceCalculator(holder));
    }

    /**
     * Sizes are computed first so that largestSize is current before the price previews are built.
     * The picker's callback routes a chosen size into setPendingSize.
     */
    public void refreshUpgrade() {
        List<ASProductSizeVo> sizes = getUpgradeSizes();
        showUpgradePicker();
        BookUpgradePresenter that = this;
        view.showUpgradeSizePicker(sizes, getSizeOption(), priceLoader, holder.project().spec, size-> {
            that.onSizeChosen(size);
        });
    }

    private void onSizeChosen(String s) {
        setPendingSize(s);
    }

    /**
     * Keeps square sizes except 6X6 and sorts them by width. For example, 8X8, 10X10 and 12X12
     * give largestSize 12X12. If no size remains, largestSize keeps its value. Returns null when the
     * builder returns null.
     */
    private List<ASProductSizeVo> getUpgradeSizes() {
        ArrayList<ASProductSizeVo> sizes = SizeListBuilder.buildSizeList(spec, holder.project().spec);
        if (sizes != null) {
            List<ASProductSizeVo> list = new ArrayList<>();
            for(ASProductSizeVo item : sizes) {
                if ("6X6".equals(item.getId())) {
                    continue;
                }
                 if (holder.isSquareSize(item.getId())) {
                    list.add(item);
                }
            }

            Collections.sort(list, new Comparator<ASProductSizeVo>() {
                @Override
                public int compare(ASProductSizeVo o1, ASProductSizeVo o2) {
                    // Sorts by the width before "X". An unparseable width counts as 0 and sorts
                    // first. For example, "10X10" gives 10.
                    int n1 = SafeParser.parseIntOrDefault(o1.getId().split("X")[0], 0);
                    int n2 = SafeParser.parseIntOrDefault(o2.getId().split("X")[0], 0);
                    return n1 - n2;
                }
            });

            if (!list.isEmpty()) {
                largestSize = list.get(list.size()-1).getId();
            }

            return list;
        }
        return null;
    }

    /**
     * Cancels pending price loads and clears the disposables.
     */
    public void clearCache() {
        disposables.clear();
        priceLoader.cancel();
    }

    /**
     * A size chosen on this screen takes precedence over the holder's stored size.
     */
    public String getSizeOption() {
        return (pendingSize != null) ? pendingSize : holder.getSizeOption();
    }

    /**
     * Ignores a size equal to the current effective one. pendingSize must be set before
     * applyUpgradeSize, which reads it back through getSizeOption. The size must not be null.
     */
    public void setPendingSize(String size) {
        if (size.equals(getSizeOption())) {
            return;
        }

        pendingSize = size;
        applyUpgradeSize();
        showUpgradePicker();
    }

    /**
     * Logs the holder's own size option, then updates the holder before the order flow receives
     * it.
     */
    public void onUpgrade(Context activity) {
        Analytics.logEvent("book_upgrade_order",
                System.currentTimeMillis() + "",
                Analytics.userId,
                holder.project().title,
                holder.getSizeOption());
        holder.update();
        new BookOrderFlow(holder).startOrder(activity);
    }

    /**
     * The same SizeChanger chain as on the options screen: set the size, apply it to the cover,
     * then update the page sizes.
     */
    private void applyUpgradeSize() {
        new SizeChanger(spec, holder)
                .setSize(getSizeOption())
                .applyCover(holder.project().cover)
                .updatePageSizes();
    }

    public long getProjectId() {
        return this.holderProvider.getId();
    }

    /**
     * 652dp in pixels, the width used when fitting both previews.
     */
    private int getMaxWidth() {
        float w = 652.0F;

        return DimensionUtils.dpToPx(AppContext.getActivity(), w);
    }

    /**
     * New contexts are built on each call, so they reflect the current spec, holder and size.
     */
    public void showUpgradePicker()  {
        view.showUpgradePrices(holder, new UpgradeCurrentPrice(), new UpgradeNewPrice());
    }

    // scales down by 0.12 for every two units the current size is below the largest one
    private double getPriceFactor() {
        int maxCoverWidth = SafeParser.parseIntOrDefault(largestSize.split("X")[0], 0);
        int currentWidth = SafeParser.parseIntOrDefault(getSizeOption().split("X")[0], 0);

        // The integer division happens before the multiplication. With largest 12X12 and current
        // 8X8, (12 - 8) / 2 = 2, giving 1 - 0.24 = 0.76. With current 9X9, 3 / 2 = 1, giving 0.88.
        return 1 - ((maxCoverWidth - currentWidth) / 2) * 0.12;
    }

    /**
     * Preview of the price at the chosen size, enlarged relative to the current-price preview.
     */
    private class UpgradeNewPrice extends BaseBookElementContext {

        public UpgradeNewPrice() {
            super(spec, holder);
        }

        /**
         * Takes the same page fit as the current preview, then multiplies by 1.4 and by the price
         * factor. A fit of 0.5 with factor 0.76 gives 0.5 × 1.4 × 0.76 = 0.532.
         */
        @Override
        public double getZoom() {
            int screenWidth = DeviceUtils.getScreenSize(AppContext.getApplication())[0];

            int pageCount = getHolder().project().summary.pageAdded;

            return new PageFitCalculator(getSpec(), getHolder().project().spec)
                    .fitScaleForPageCount(screenWidth, getMaxWidth(), pageCount) * 1.4 * getPriceFactor();
        }

        /**
         * Differs from the current preview only in hiding the current price.
         */
        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.showCurrentPrice = false;
            flags.showPageCount = false;
            flags.showPrice = true;
            flags.showSize = true;
            flags.showTotal = true;
            flags.editable = false;
            return flags;
        }
    }


    /**
     * Preview at the plain page-fit zoom, marked as the current price.
     */
    private class UpgradeCurrentPrice  extends BaseBookElementContext {

        private UpgradeCurrentPrice() {
            super(spec, holder);
        }

        @Override
        public double getZoom() {
            int screenWidth = DeviceUtils.getScreenSize(AppContext.getApplication())[0];

            int pageCount = getHolder().project().summary.pageAdded;

            return new PageFitCalculator(getSpec(), getHolder().project().spec)
                    .fitScaleForPageCount(screenWidth, getMaxWidth(), pageCount);
        }
        @Override
        public RenderFlags getState() {
            RenderFlags flags = new RenderFlags();
            flags.showCurrentPrice = true;
            flags.showPageCount = false;
            flags.showPrice = true;
            flags.showSize = true;
            flags.showTotal = true;
            flags.editable = false;
            return flags;
        }
    }

    /**
     * Logs leaving the upgrade screen with the holder's stored size, not pendingSize.
     */
    public void trackBack() {
        Analytics.logEvent("book_upgrade_back",
                System.currentTimeMillis() + "",
                Analytics.userId,
                holder.project().title,
                holder.getSizeOption());
    }
}
