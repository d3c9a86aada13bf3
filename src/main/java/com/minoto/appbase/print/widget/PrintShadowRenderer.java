/*
 * Image view that shows a shadow asset sized by a RenderScale. The constructor runs ShadowLayouter
 * at once, which sets this view's size and loads the asset through Glide. FIT_XY stretches the
 * picture to that size. The offsets tell a caller how far to shift the page so it sits inside the
 * asset's padding.
 */
package com.minoto.appbase.print.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoImageView;
import com.bumptech.glide.Glide;

public class PrintShadowRenderer extends ZnoImageView implements ShadowLayouter.ShadowView {

    private Context context;
    private ShadowLayouter layouter;

    public PrintShadowRenderer(Context context, RenderScale item) {
        super(context);
        this.context = context;
        setScaleType(ImageView.ScaleType.FIT_XY);
        layouter = new ShadowLayouter(this, item);
        layouter.layout();
    }

    @Override
    public void setViewSize(int width, int height) {
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public void setImageUri(Uri uri) {
        Glide.with(context).load(uri)
                .apply(GlideOptionPresets.requestOptions()).into(this);
    }

    public double getOffsetX() {
        return layouter.getOffsetX();
    }

    public double getOffsetY() {
        return layouter.getOffsetY();
    }

    public View asView() {
        return this;
    }
}
