/*
 * Shows a product price either as a member price or as a normal price, which is original plus sale
 * price or a single price. Every constructor calls init, which inflates the layout into this view
 * and keeps references to both containers and their text views. setPriceInfo chooses a mode from
 * PriceInfo and calls showMemberPrice or showNormalPrice, each of which switches which container
 * is visible. The final measured size comes from a RelativeDimensionHelper built from the view's
 * attributes.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minoto.productbase.R;
import com.minoto.productbase.model.price.PriceInfo;
import com.minoto.uilib.widget.RelativeDimensionHelper;
import com.minoto.uilib.widget.ZnoFrameLayout;
import com.minoto.uilib.widget.ZnoTextView;

public class ASPriceView extends ZnoFrameLayout {

    private ZnoTextView originPriceView;
    private TextView salePriceView;
    private TextView priceWithoutDiscountView;
    private View normalContainer;
    private View memberContainer;
    private ZnoTextView memberPriceView;
    private RelativeDimensionHelper sizer;

    public ASPriceView(Context context) {
        super(context);

        init(context, null);
    }

    public ASPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ASPriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.comp_price_view, this);
        originPriceView = (ZnoTextView) view.findViewById(R.id.origin_price);
        salePriceView = (TextView) view.findViewById(R.id.sale_price);
        priceWithoutDiscountView = (TextView) view.findViewById(R.id.price_without_discount);
        normalContainer = view.findViewById(R.id.container_normal);
        memberContainer = view.findViewById(R.id.container_member);
        memberPriceView = (ZnoTextView) view.findViewById(R.id.member_price);

        // The helper is given the attributes so it can supply the size that onMeasure reports.
        sizer = new RelativeDimensionHelper(this, context, attrs);
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        // A null PriceInfo leaves whatever was shown before unchanged.
        if (priceInfo == null) {
            return;
        }
        if (priceInfo.isMemberPrice) {
            showMemberPrice(priceInfo.getMemberPriceText());
        } else {
            // Without a promotion the sale price stays empty. showNormalPrice then shows only the
            // original price, in the single-price view.
            String salePrice = "";
            if (priceInfo.promotion) {
                salePrice = priceInfo.getPromotionPriceText();
            }
            showNormalPrice(priceInfo.getOriginalPriceText(), salePrice);
        }
    }

    public void showNormalPrice(String originPrice, String salePrice) {
        memberContainer.setVisibility(View.GONE);
        normalContainer.setVisibility(View.VISIBLE);
        // A non-empty sale price shows the original and sale views together and hides the
        // single-price view. An empty one does the reverse.
        if (!TextUtils.isEmpty(salePrice)) {
            priceWithoutDiscountView.setVisibility(View.GONE);
            originPriceView.setVisibility(View.VISIBLE);
            salePriceView.setVisibility(View.VISIBLE);
            originPriceView.setText(originPrice);
            salePriceView.setText(salePrice);
        } else {
            originPriceView.setVisibility(View.GONE);
            salePriceView.setVisibility(View.GONE);
            priceWithoutDiscountView.setVisibility(View.VISIBLE);
            priceWithoutDiscountView.setText(originPrice);
        }
    }

    public void showMemberPrice(String memberPrice) {
        memberContainer.setVisibility(View.VISIBLE);
        normalContainer.setVisibility(View.GONE);
        memberPriceView.setText(memberPrice);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children are measured by super first, then the view's own size is replaced with the
        // helper's width and height, whatever the incoming specs allow.
        setMeasuredDimension(sizer.getWidth(), sizer.getHeight());
    }
}
