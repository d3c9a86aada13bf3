package com.minoto.appbase.print.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoImageView;
import com.bumptech.glide.Glide;

/**
 * Image view that shows the shadow asset. ShadowLayouter sizes it from the render scale.
 */
public class PrintShadowRenderer extends ZnoImageView implements ShadowLayouter.ShadowView {

    private Context context;
    private ShadowLayouter llayouter;

    public PrintShadowRenderer(Context context, RenderScale item) {
        super(context);
        this.context = context;
        // FIT_XY stretches the asset to the scaled size, so the x and y scales may differ.
        setScaleType(ImageView.ScaleType.FIT_XY);
        llayouter = new ShadowLayouter(this, item);
        // Layout runs in the constructor, so the size, image and offsets are ready as soon as the
        // view exists.
        llayouter.layout();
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
        return llayouter.getOffsetX();
    }

    public double getOffsetY() {
        return llayouter.getOffsetY();
    }

    public View asView() {
        return this;
    }
}
