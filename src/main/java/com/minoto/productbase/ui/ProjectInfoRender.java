/*
 * Shows a project's title, subtitle and price, with the visible texts joined by ", ". setInfo
 * binds the texts from a ProjectInfoSource and, when price entries exist, starts a PriceLoader
 * with this view as its callback. onSuccess then binds a member, promotion or regular price.
 * visibleTextViews tracks the shown texts in the order they were shown; trimTrailingCommas appends
 * separators to each but the last. updateLayout stacks the price row vertically when it and the
 * second part together are wider than the screen minus 20dp.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.DeviceUtils;
import com.minoto.common.utils.DensityUtils;
import com.minoto.productbase.R;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.price.PriceInfo;
import com.minoto.productbase.model.price.PriceLoader;
import com.minoto.productbase.model.price.PriceProvider;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectInfoRender extends ZnoFrameLayout implements PriceLoader.PriceCallback {
    ZnoTextView titleView;
    ZnoTextView subtitleView;
    View priceContainer;
    ZnoTextView basePriceView;
    ZnoTextView actualPriceView;
    ZnoTextView mpPriceView;
    LinearLayout priceLayout;
    LinearLayout mpPriceLayout;
    View secondPartContainer;

    private PriceFormatter priceFormatter;
    /**
     * Texts currently shown, in the order showText added them; this order decides which text gets
     * the separator and which one is last.
     */
    private List<ZnoTextView> visibleTextViews;
    private PriceLoader priceLoader;

    public ProjectInfoRender(Context context) {
        super(context);
        initViews(context);
    }

    public ProjectInfoRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_project_info_render, this);

        titleView = view.findViewById(R.id.tvTitle);
        subtitleView = view.findViewById(R.id.tvSubtitle);
        priceContainer = view.findViewById(R.id.llPriceContainer);
        basePriceView = view.findViewById(R.id.tvBasePrice);
        actualPriceView = view.findViewById(R.id.tvActualPrice);
        mpPriceView = view.findViewById(R.id.tvMpPrice);
        priceLayout = view.findViewById(R.id.priceLayout);
        mpPriceLayout = view.findViewById(R.id.llMpPriceLayout);
        secondPartContainer = view.findViewById(R.id.container_second_part);

        // Hidden until the price loader delivers a result.
        priceContainer.setVisibility(View.GONE);
    }

    public void setInfo(ProjectInfoSource source) {
        setInfo(source, null);
    }

    /**
     * Each call cancels the earlier call's price loader and starts a fresh formatter and visible-text
     * list, so prices and texts from an earlier call are no longer shown or joined.
     */
    public void setInfo(ProjectInfoSource source, PriceProvider priceProvider) {
        // Cancelling the old loader keeps a late result for an earlier source from being bound
        // over this one.
        if (priceLoader != null) priceLoader.cancel();
        priceFormatter = new PriceFormatter();
        visibleTextViews = new ArrayList<>();
        // 标题1
        bindTitle(source);
        // 标题2
        bindSubtitle(source);

        // 判断价格
        if (source.hasPriceEntries()) {
            // May be empty, e.g. when JSON parsing fails, and then the price area stays hidden.
            List<Map<String, String>> priceEntries = source.getPriceEntries();

            if (!priceEntries.isEmpty()) {
                priceContainer.setVisibility(VISIBLE);

                priceLoader = new PriceLoader();
                priceLoader.setProvider(priceProvider);
                priceLoader.load(priceEntries, this);
            } else {
                hidePriceContainer();
            }
        } else {
            hidePriceContainer();
        }

        // 设置分隔
        trimTrailingCommas();

        // 设置布局
        updateLayout();
    }

    private void updateLayout() {
        // AT_MOST with 1 << 29 is a practically unbounded limit, so each view reports its natural
        // width.
        int unspecified = MeasureSpec.makeMeasureSpec(
                1 << 29, MeasureSpec.AT_MOST);

        // Only the title and second part are measured here; priceLayout's width comes from its
        // last measure pass.
        titleView.measure(unspecified, unspecified);
        secondPartContainer.measure(unspecified, unspecified);

        int margin = 0;

        // Example: screen 1080px at density 3 gives a limit of 1020; a 600px price plus a 500px
        // second part is 1100, so the row turns vertical with a 12px top margin.
        if (priceLayout.getMeasuredWidth() + secondPartContainer.getMeasuredWidth() >
                (int) (DeviceUtils.getScreenSize(getContext())[0] - DensityUtils.dpToPx(getContext(), 20))) {
            priceLayout.setOrientation(LinearLayout.VERTICAL);
            margin = (int) DensityUtils.dpToPx(getContext(), 4);
        } else {
            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        if (secondPartContainer.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) secondPartContainer.getLayoutParams()).setMargins(0, margin, 0, 0);

            secondPartContainer.requestLayout();
        }

        trimTrailingCommas();
    }

    private void trimTrailingCommas() {
        if (visibleTextViews == null) {
            return;
        }

        // Example: [title "A", subtitle "B"] becomes "A, " and "B". When a price text is added
        // later, the old last text gets ", " on the next pass.
        for (int i = 0; i < visibleTextViews.size(); i++) {
            ZnoTextView textView = visibleTextViews.get(i);
            String text = textView.getText().toString();

            if (i + 1 < visibleTextViews.size()) {
                if (!text.endsWith(", ")) {
                    textView.setText(text + ", ");
                }
            } else if (i == visibleTextViews.size() - 1) {
                // Cuts at the last comma only when it is past index 0, so a text that is just ","
                // is left as it is.
                if (text.endsWith(", ") || text.endsWith(",")) {
                    int index = text.lastIndexOf(",");

                    if (index > 0) {
                        textView.setText(text.substring(0, index));
                    }
                }
            }
        }
    }

    private void bindTitle(ProjectInfoSource source) {
        String title = source.getTitle();

        if (TextUtils.isEmpty(title)) {
            hideText(titleView);
        } else {
            showText(titleView, title);
        }
    }

    private void bindSubtitle(ProjectInfoSource source) {
        String subtitle = source.getSubtitle();

        if (TextUtils.isEmpty(subtitle)) {
            hideText(subtitleView);
        } else {
            showText(subtitleView, subtitle);
        }
    }

    private void bindPrice(PriceInfo priceInfo) {
        priceContainer.setVisibility(VISIBLE);

        // A member price replaces both the base and actual price texts.
        if (priceInfo.isMemberPrice) {
            showMpPrice(priceFormatter.formatPrice(priceInfo.memberPrice));
            hideText(basePriceView);
            hideText(actualPriceView);
        } else {
            hideMpPriceLayout();
            if (priceInfo.promotion) {
                String text = priceFormatter.formatPrice(priceInfo.originalPrice);
                showText(basePriceView, text);

                // The original price is shown struck through beside the promotion price.
                basePriceView.setShowDeleteLine(true);
                basePriceView.setStrikeText(text);

                // Only a promotion price of exactly 0.0 is shown as "FREE".
                if (priceInfo.promotionPrice == 0.0) {
                    showText(actualPriceView, "FREE");
                } else {
                    String price = priceFormatter.formatPrice(priceInfo.promotionPrice);
                    showText(actualPriceView, price);
                }
            } else {
                hideText(basePriceView);

                String price = priceFormatter.formatPrice(priceInfo.originalPrice);
                showText(actualPriceView, price);
            }
        }

        // The new price texts change both the separators and the widths, so both are redone.
        trimTrailingCommas();
        updateLayout();
    }

    private void hidePriceContainer() {
        priceContainer.setVisibility(GONE);
    }

    private void showText(ZnoTextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
        visibleTextViews.add(textView);
    }

    private void hideText(ZnoTextView textView) {
        textView.setVisibility(GONE);
        visibleTextViews.remove(textView);
    }

    private void showMpPrice(String priceText) {
        mpPriceLayout.setVisibility(VISIBLE);
        showText(mpPriceView, priceText);
    }

    private void hideMpPriceLayout() {
        mpPriceLayout.setVisibility(GONE);
    }

    @Override
    public void begin() {
        // Hidden while loading; onSuccess shows it again through bindPrice.
        priceContainer.setVisibility(GONE);
    }

    @Override
    public void onSuccess(List<PriceInfo> list, PriceInfo myPriceInfo) {
        bindPrice(myPriceInfo);
    }

    @Override
    public void onFailure() {
        priceContainer.setVisibility(GONE);
    }

    public interface ProjectInfoSource {
        String getTitle();

        String getSubtitle();

        boolean hasPriceEntries();

        List<Map<String, String>> getPriceEntries();
    }

    /**
     * Builds price entries from getJson() and always reports that entries exist, leaving the empty
     * check to setInfo.
     */
    public static abstract class JsonProjectInfoSource implements ProjectInfoSource {
        @Override
        public boolean hasPriceEntries() {
            return true;
        }

        @Override
        public List<Map<String, String>> getPriceEntries() {
            List<Map<String, String>> result = new ArrayList<>();

            try {
                String jsonStr = getJson();

                // Each top-level value that is a JSONObject becomes one map, and other values are
                // skipped. Example: {"a":{"id":"1","price":"9.9"},"b":5} gives [{price=9.9}].
                JSONObject parentJO = new JSONObject(jsonStr);

                Iterator<String> entryKeyIt = parentJO.keys();
                while (entryKeyIt.hasNext()) {
                    Object object = parentJO.get(entryKeyIt.next());

                    if (!(object instanceof JSONObject)) {
                        continue;
                    }

                    Map<String, String> pricePropMap = new HashMap<>();
                    // The map is added before it is filled, so a JSONException partway through
                    // leaves a partly filled map in the result.
                    result.add(pricePropMap);

                    JSONObject jo = (JSONObject) object;

                    Iterator<String> propKeyIt = jo.keys();
                    while (propKeyIt.hasNext()) {
                        String key = propKeyIt.next();

                        // These keys are left out of the price map.
                        if (TextUtils.equals(key, "version") || TextUtils.equals(key, "clientId")
                                || TextUtils.equals(key, "createAuthor") || TextUtils.equals(key, "userId")
                                || TextUtils.equals(key, "artisan") || TextUtils.equals(key, "id")) {
                            continue;
                        }

                        // optString turns numbers and other values into strings.
                        pricePropMap.put(key, jo.optString(key));
                    }
                }
            } catch (JSONException e) {
                // Parse errors are logged, and the entries collected so far are returned, which
                // may be none.
                ErrorLogger.log(e);
            }

            return result;
        }

        public abstract String getJson();
    }
}
