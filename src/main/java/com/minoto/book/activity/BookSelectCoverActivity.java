/*
 * Lets the user pick a cover material for a layflat or slim photo book from a two-column grid.
 * onCreate reads the product from the intent, and loadCovers fills the shared covers list with
 * four entries (hard cover, linen, leatherette, paper) whose titles come from the product's spec.
 * CoverAdapter shows that same list. Each bound cell shows its title, an optional style subtitle
 * and an image, and starts a price request whose subscriber fills in the cell's price. A tap runs
 * selectCover, which builds the option map and passes the 8X8 size to BookOnSelectSizeAction. All
 * price subscriptions go into one CompositeDisposable that onDestroy disposes.
 */
package com.minoto.book.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minoto.book.BookOnSelectSizeAction;
import com.minoto.book.R;
import com.minoto.book.model.SizeListBuilder;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsSpec;
import com.minoto.network.service.BookProductPrice;
import com.minoto.productbase.book.model.spec.type.AsBookCoverType;
import com.minoto.productbase.book.model.spec.type.AsBookHardCoverStyle;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.PriceFormatter;
import com.minoto.productbase.model.spec.SpecDefaultsFiller;
import com.minoto.productbase.model.SpecRegistry;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookSelectCoverActivity extends BaseActivity {
    /**
     * Filled by loadCovers and passed by reference to the adapter, so clearing or refilling it
     * changes what the grid shows once the adapter is notified.
     */
    private List<UICover> covers = new ArrayList();
    /**
     * Holds every price subscriber added by loadCoverPrice; it is disposed once, in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private UIProduct product;
    private CoverAdapter adapter;

    /**
     * One grid cell: drawable, display title, hard cover style, and the cover type whose string
     * form is the spec option key and the "cover" request value.
     */
    public class UICover implements Serializable {
        public int imageResId;
        public CharSequence title;
        public AsBookHardCoverStyle coverStyle;
        AsBookCoverType coverType;

        public UICover() {
        }
    }

    public static Intent createIntent(Context context, UIProduct uIProduct) {
        Intent intent = new Intent();
        intent.setClass(context, BookSelectCoverActivity.class);
        // The product travels as a Serializable extra under the key that onCreate reads back.
        intent.putExtra("INTENT_EXTRA_PRODUCT", uIProduct);
        return intent;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_book_select_cover);

        if (getIntent() != null) {
            this.product = (UIProduct) getIntent().getSerializableExtra("INTENT_EXTRA_PRODUCT");
        }
        // Without a product the layout is shown, but the toolbar title, list and adapter are never
        // set up.
        if (this.product == null) {
            return;
        }

        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.select_cover);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        CoverAdapter coverAdapter = new CoverAdapter();
        this.adapter = coverAdapter;
        recyclerView.setAdapter(coverAdapter);

        // covers is filled before it is handed to the adapter, and notifyDataSetChanged then makes
        // the grid bind the cells.
        loadCovers();
        this.adapter.setCovers(this.covers);
        this.adapter.notifyDataSetChanged();
    }

    protected void onDestroy() {
        super.onDestroy();
        this.disposables.dispose();
    }

    private void loadCovers() {
        this.covers.clear();
        AsSpec spec = SpecRegistry.getSpec(this.product.productType);
        // Only these two product types get covers; any other type leaves the list, and the grid,
        // empty. In both branches only the hard cover gets the Flat style.
        if (this.product.productType == ProductType.PB_LAYFLAT_PHOTO_BOOK) {
            this.covers.add(buildCover(spec, AsBookCoverType.HC, R.drawable.img_book_hard_cover, AsBookHardCoverStyle.Flat));
            this.covers.add(buildCover(spec, AsBookCoverType.LINEN, R.drawable.img_book_linen_cover));
            this.covers.add(buildCover(spec, AsBookCoverType.LEATHERETTE, R.drawable.img_book_leatherette_cover));
            this.covers.add(buildCover(spec, AsBookCoverType.PAPER, R.drawable.img_book_paper_cover));
        } else if (this.product.productType == ProductType.PB_SLIM_PHOTO_BOOK) {
            this.covers.add(buildCover(spec, AsBookCoverType.HC, R.drawable.img_slim_book_hard_cover, AsBookHardCoverStyle.Flat));
            this.covers.add(buildCover(spec, AsBookCoverType.LINEN, R.drawable.img_slim_book_linen_cover));
            this.covers.add(buildCover(spec, AsBookCoverType.LEATHERETTE, R.drawable.img_slim_book_leatherette_cover));
            this.covers.add(buildCover(spec, AsBookCoverType.PAPER, R.drawable.img_slim_book_paper_cover));
        }
    }

    private UICover buildCover(AsSpec asSpec, AsBookCoverType asBookCoverType, int imageResId) {
        AsBookHardCoverStyle asBookHardCoverStyle;
        // Covers other than hard cover still get a style: NoneHardCoverStyle for remote-spec
        // products, None otherwise. renderCover treats both as no style, but selectCover and
        // loadCoverPrice still send their id as hardCoverStyle.
        if (ProductType.isSupportRemoteSpec(this.product.productType)) {
            asBookHardCoverStyle = AsBookHardCoverStyle.NoneHardCoverStyle;
        } else {
            asBookHardCoverStyle = AsBookHardCoverStyle.None;
        }
        return buildCover(asSpec, asBookCoverType, imageResId, asBookHardCoverStyle);
    }

    private UICover buildCover(AsSpec asSpec, AsBookCoverType asBookCoverType, int imageResId, AsBookHardCoverStyle asBookHardCoverStyle) {
        UICover uICover = new UICover();
        uICover.coverType = asBookCoverType;
        uICover.coverStyle = asBookHardCoverStyle;
        // The title is looked up in the spec's "cover" option group, using the cover type's string
        // form as the entry key.
        uICover.title = getCoverTitle(asSpec, asBookCoverType.toString());
        uICover.imageResId = imageResId;
        return uICover;
    }

    /**
     * Uses the entry's name, or its title when the name is null or empty; the same lookup chain
     * runs a second time for that fallback.
     */
    private static String getCoverTitle(AsSpec asSpec, String coverType) {
        String name = asSpec.getGlobal()
            .getOptionGroup("cover")
            .getOptionGroupEntry(coverType)
            .getName();
        if (TextUtils.isEmpty(name)) {
            return asSpec.getGlobal()
                .getOptionGroup("cover")
                .getOptionGroupEntry(coverType)
                .getTitle();
        }
        return name;
    }

    /**
     * Builds the option map from the product service id, client, cover and style, lists the sizes
     * the spec allows for it, and starts the size action with the first size whose id is "8X8"; if
     * no such size exists, the tap does nothing.
     */
    private void selectCover(UICover uICover) {
        AsSpec spec = SpecRegistry.getSpec(this.product.productType);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("product", this.product.productType.getServiceId());
        hashMap.put("client", "android");
        hashMap.put("cover", uICover.coverType.toString());
        if (uICover.coverStyle != null) {
            hashMap.put("hardCoverStyle", uICover.coverStyle.id);
        }
        for (ASProductSizeVo asProductSizeVo : SizeListBuilder.buildSizeList(spec, hashMap)) {
            if (asProductSizeVo.getId().equals("8X8")) {
                new BookOnSelectSizeAction(hashMap, this.product.productType).onSelectSize(asProductSizeVo);
                break;
            }
        }
    }

    /**
     * Prices this cover at a fixed 6X6 size, with SpecDefaultsFiller.fillDefaults completing the
     * map from the spec before the request. The subscriber is added to disposables before
     * subscribing, so onDestroy can cancel a request still running. Each bind starts a new
     * request.
     */
    private void loadCoverPrice(UICover uICover, TextView textView) {
        HashMap<String, String> hashMap = new HashMap<>();
        AsSpec spec = SpecRegistry.getSpec(this.product.productType);
        hashMap.put("product", this.product.productType.getServiceId());
        hashMap.put("client", "android");
        hashMap.put("cover", uICover.coverType.toString());
        hashMap.put("size", "6X6");
        if (uICover.coverStyle != null) {
            hashMap.put("hardCoverStyle", uICover.coverStyle.id);
        }
        new SpecDefaultsFiller().fillDefaults(spec, hashMap);
        ProductPriceSubscriber productPriceSubscriber = new ProductPriceSubscriber(textView);
        this.disposables.add(productPriceSubscriber);
        new BookProductPrice(hashMap, this.product.productType.getServiceId()).async()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(productPriceSubscriber);
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {
        private View convertView;
        private ImageView imageView;
        private TextView priceView;
        private TextView subtitleView;
        private TextView titleView;

        private CoverViewHolder(View view) {
            super(view);
            this.convertView = view.findViewById(R.id.convert_view);
            this.titleView = (TextView) view.findViewById(R.id.product_title);
            this.subtitleView = (TextView) view.findViewById(R.id.product_subtitle);
            this.priceView = (TextView) view.findViewById(R.id.tv_productSalePrice);
            this.imageView = (ImageView) view.findViewById(R.id.product_image);
        }

        private void bindCover(final UICover uICover) {
            // A null cover leaves the cell as it was; otherwise the click handler captures this
            // cover, so a recycled holder acts on whichever cover it was last bound to.
            if (uICover == null) {
                return;
            }
            renderCover(uICover);
            this.convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    BookSelectCoverActivity.this.selectCover(uICover);
                }
            });
            BookSelectCoverActivity.this.loadCoverPrice(uICover, this.priceView);
        }

        private void renderCover(UICover uICover) {
            this.titleView.setText(uICover.title);
            // A null style and both None variants count as no style; any other style shows its
            // title as the subtitle.
            if (uICover.coverStyle == null || uICover.coverStyle == AsBookHardCoverStyle.None || uICover.coverStyle == AsBookHardCoverStyle.NoneHardCoverStyle) {
                // INVISIBLE keeps the subtitle's space, so cells with and without a style stay
                // the same height.
                this.subtitleView.setVisibility(View.INVISIBLE);
            } else {
                this.subtitleView.setText(uICover.coverStyle.title);
                this.subtitleView.setVisibility(View.VISIBLE);
            }
            // The drawable id is passed to Glide as an Integer, which Glide loads as a resource,
            // decoded as a bitmap with the shared default options.
            Glide.with(BookSelectCoverActivity.this).asBitmap()
                .load(Integer.valueOf(uICover.imageResId))
                .apply(GlideOptionPresets.defaultOptions())
                .into(this.imageView);
        }


    }

    private class CoverAdapter extends RecyclerView.Adapter {
        private List<UICover> coverItems;

        private CoverAdapter() {
        }

        public int getItemCount() {
            // Zero until setCovers is called, so the grid stays empty before then.
            if (this.coverItems == null) {
                return 0;
            }
            return this.coverItems.size();
        }

        public void setCovers(List<UICover> list) {
            this.coverItems = list;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CoverViewHolder coverViewHolder = (CoverViewHolder) viewHolder;
            if (this.coverItems == null) {
            } else {
                coverViewHolder.bindCover(this.coverItems.get(position));
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated without a parent, so layout attributes on the item's root are not applied,
            // and RecyclerView gives the view its default layout params.
            View itemView = View.inflate(viewGroup.getContext(), R.layout.item_book_select_cover, null);

            return new CoverViewHolder(itemView);
        }
    }

    /**
     * Fills one cell's price text from a price result; any other outcome leaves that view
     * invisible.
     */
    class ProductPriceSubscriber extends LoggingObserver<BookProductPrice.Result> {
        private TextView priceView;

        public ProductPriceSubscriber(TextView textView) {
            this.priceView = textView;
            // The view is hidden as soon as the subscriber is made, so it stays blank until a
            // usable result arrives.
            textView.setVisibility(View.INVISIBLE);
        }

        public void showPrice(BookProductPrice.Result result) {
            BookProductPrice.Price mainPrice;
            super.onNext(result);
            // Only a successful result that has a main price is shown.
            if (result != null && result.isSuccessful() && (mainPrice = result.data.getMainPrice()) != null) {
                int colorRes = R.color.color_text_highlight;
                double originalPrice = mainPrice.getOriginalPrice() + 0.0d;
                double promotionPrice = mainPrice.getPromotionPrice() + 0.0d;
                // Red marks a promotion and the highlight colour marks the normal price. For
                // example, original 39.9 with promotion 29.9 shows 29.9 in red; a promotion of 0
                // shows 39.9 in the highlight colour.
                if (promotionPrice > 0.0d) {
                    colorRes = R.color.color_text_red;
                }
                if (promotionPrice <= 0.0d) {
                    promotionPrice = originalPrice;
                }
                // PriceFormatter turns the chosen amount into text; if the product has an origin
                // price format, that text is then placed into it with String.format.
                String formatPrice = new PriceFormatter().formatPrice(promotionPrice);
                int styleStart = 0;
                if (!TextUtils.isEmpty(BookSelectCoverActivity.this.product.originPriceFormat)) {
                    // Styling starts after the first space of the format, so any prefix keeps the
                    // default look. Example: "From %s" gives styleStart = 5, so only the price is
                    // coloured. With no space, indexOf gives -1, styleStart becomes 0, and the whole text
                    // is styled.
                    styleStart = BookSelectCoverActivity.this.product.originPriceFormat.indexOf(" ") + 1;
                    formatPrice = String.format(BookSelectCoverActivity.this.product.originPriceFormat, formatPrice);
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(formatPrice);
                // The colour and bold spans run from styleStart to the end of the final text.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(BookSelectCoverActivity.this.getResources()
                    .getColor(colorRes)), styleStart, formatPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), styleStart, formatPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.priceView.setText(spannableStringBuilder);
                this.priceView.setVisibility(View.VISIBLE);
            }
        }

        public void onNext(BookProductPrice.Result result) {
            // Each emission goes through showPrice, which also passes it to
            // LoggingObserver.onNext.
            showPrice(result);
        }
    }
}
