/*
 * Image view that draws the shadow asset. Its constructor runs ShadowLayoutHelper.layout, which
 * calls back setSize and setImage on this view, so construction alone sizes it to the scaled asset
 * and starts a Glide load. The shadow offsets come from the same helper.
 */
package com.minoto.appbase.lsc.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.minoto.common.ProductType;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoImageView;
import com.bumptech.glide.Glide;

public class LscSinglePageShadowRenderer extends ZnoImageView implements ShadowLayoutHelper.ShadowTarget {
    private ShadowLayoutHelper helper;
    private Context context;

    public LscSinglePageShadowRenderer(Context context, ProductType productType, AssetSource source) {
        super(context);

        this.context = context;

        // FIT_XY stretches the loaded image to exactly the size set through setSize.
        setScaleType(ScaleType.FIT_XY);

        helper = new ShadowLayoutHelper(this, productType, source);
        helper.layout();
    }

    @Override
    public void setSize(int width, int height) {
        // Replaces the layout params outright, so any params set earlier are dropped.
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public void setImage(Uri uri) {
        Glide.with(context).asBitmap().load(uri).apply(GlideOptionPresets.defaultOptions()).into(this);
    }

    /**
     * Left offset in scaled units, taken from the asset's left padding.
     */
    public double getShadowLeft() {
        return helper.getOffsetX();
    }

    public double getShadowTop() {
        return helper.getOffsetY();
    }

    public View asView() {
        return this;
    }
}
