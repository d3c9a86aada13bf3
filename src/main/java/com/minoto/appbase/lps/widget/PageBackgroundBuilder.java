/*
 * Builds the background image view for one rendered page. The view is sized from the asset bounds
 * in the metrics, and the asset image loads through Glide. The rendered page view held by the
 * metrics stays invisible until the bitmap arrives, so the elements never show without their
 * background. A posted task then copies that view's position to the background after layout; the
 * metrics must hold a view, since build hides it and posts to it.
 */
package com.minoto.appbase.lps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minoto.common.spec.ImageSize;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class PageBackgroundBuilder {

    private final PageLayoutMetrics metrics;

    PageBackgroundBuilder(PageLayoutMetrics metrics)
    {
        this.metrics = metrics;
    }

    public View build(Context activity)
    {
        final ImageView imageView = new ImageView(activity);
        // FIT_XY stretches the bitmap to the computed bounds whatever its own aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageSize size = metrics.getAssetBounds();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size.getWidth(), size.getHeight());
        imageView.setLayoutParams(lp);

        metrics.getView().setVisibility(View.INVISIBLE);

        RequestOptions options = GlideOptionPresets.defaultOptions();

        Glide.with(activity)
            .asBitmap()
            .load(AssetUtils.fromAssetPath(metrics.getAssetsEntry().image))
            .apply(options)
            .into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Sets the bitmap and then shows the page rendering that was hidden above.
                    imageView.setImageBitmap(resource);
                    if (metrics.getView() != null) {
                        metrics.getView().setVisibility(View.VISIBLE);
                    }
                }
            });

        scheduleAlign(imageView);

        return imageView;
    }

    private void scheduleAlign(final View imageView)
    {
        // Posting delays the copy until the view has been laid out, when its X and Y hold their
        // final values.
        metrics.getView().post(() -> alignToRender(imageView));
    }

    private void alignToRender(View imageView)
    {
        imageView.setX(metrics.getView().getX());
        imageView.setY(metrics.getView().getY());
    }
}
