/*
 * Frame view that shows a single logo image over a book cover. Its constructor runs
 * SpineLayoutCalculator, which calls back into setSpineBounds to set this view's own layout params
 * and into setCoverLogo to create its child image.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minoto.common.utils.DrawableUtils;

public class SpineLayoutFrame extends FrameLayout implements SpineLayoutCalculator.SpineLayoutView {

    private Context context;

    public SpineLayoutFrame(Context ctx, CoverHost model) {
        super(ctx);
        // context must be set before layout(), because setCoverLogo builds its ImageView from this
        // field while construction is still running.
        this.context = ctx;
        new SpineLayoutCalculator(this, model).layout();
    }


    @Override
    public void setSpineBounds(int bookPaddingLeft, int bookPaddingBottom, int coverWidth, int coverHeight) {
        // Width is the cover side width and height wraps the logo; the view is anchored to the
        // bottom with the given margins.
        FrameLayout.LayoutParams params = new LayoutParams(coverWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bookPaddingBottom;
        params.leftMargin = bookPaddingLeft;
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);

    }

    @Override
    public void setCoverLogo(String iconName, int coverLogoWidthPx, int coverLogoHeightPx) {
        int id  = DrawableUtils.getDrawableId(getContext(), iconName);
        // Clearing first keeps exactly one logo image, even if this is called again.
        removeAllViews();
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(coverLogoWidthPx, coverLogoHeightPx);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        imageView.setImageResource(id);
        addView(imageView);
    }

}
