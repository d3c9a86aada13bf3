package com.minoto.calendar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.bumptech.glide.Glide;

/**
 * Builds the image view that draws a page's foreground asset over an element view. The view is
 * sized from the asset's width and height times the layout scale. The element view stays hidden
 * until Glide delivers the bitmap. After the element view's next layout pass, the image is moved
 * to the element's x and y, and PageElementPresenter adds it to the container after the element
 * view.
 */
public class ForegroundAssetViewFactory {
    private final ElementGeometry elementMetrics;

    ForegroundAssetViewFactory(ElementGeometry elementMetrics) {
        this.elementMetrics = elementMetrics;
    }

    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        // Example: a scale of 0.25 and an asset width of 1800 give Math.round(450.0) = 450 px.
        int ivWidth = (int) Math.round(elementMetrics.getScale() * elementMetrics.loadForegroundAssets().width);
        int ivHeight = (int) Math.round(elementMetrics.getScale() * elementMetrics.loadForegroundAssets().height);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ivWidth, ivHeight);
        imageView.setLayoutParams(lp);

        // The element view stays invisible until Glide calls setResource on the target below.
        elementMetrics.getView().setVisibility(View.INVISIBLE);
        final com.bumptech.glide.request.RequestOptions requestOptions = GlideOptionPresets.defaultOptions();
        Glide.with(context)
                .asBitmap()
                .load(AssetUtils.fromAssetPath(elementMetrics.loadForegroundAssets().image))
                .apply(requestOptions)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        imageView.setImageBitmap(resource);
                        if (elementMetrics.getView() != null) {
                            elementMetrics.getView().setVisibility(View.VISIBLE);
                        }
                    }
                });
        postPositioning(imageView);
        return imageView;
    }

    private void postPositioning(View view) {
        // Posting to the element view defers the alignment until after layout, so getX and getY
        // return its placed position.
        elementMetrics.getView().post(() -> alignToElement(view) );
    }

    private void alignToElement(View view) {
        view.setX(elementMetrics.getView().getX());
        view.setY(elementMetrics.getView().getY());
    }
}
