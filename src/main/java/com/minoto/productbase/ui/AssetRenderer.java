/*
 * Builds an ImageView for a foreground asset whose size and position are fractions of a parent
 * size supplied by a RenderHost, and loads the asset's bitmap into it with Glide. createView sizes
 * the view from getRenderWidth and getRenderHeight and hides the host view. It then resolves the
 * image URI and starts the load, and the host view becomes visible again only once a bitmap is
 * set. Positioning is not applied at once: updatePosition is posted to the host view's message
 * queue and runs after createView has returned the new view.
 */
package com.minoto.productbase.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.spec.variable.ForegroundAssetEntry;
import com.minoto.network.util.HostConfig;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.bumptech.glide.Glide;

/**
 * Image asset renderer
 */
public class AssetRenderer {

    private final RenderHost host;

    /**
     * Supplies the asset, the view that is shown and placed, the parent dimensions used as scale,
     * and offsets that are subtracted from the computed position.
     */
    public interface RenderHost {
        ForegroundAssetEntry getAsset();

        View getView();

        double getParentWidth();

        double getParentHeight();

        double getOffsetX();

        double getOffsetY();
    }

    public AssetRenderer(RenderHost host) {
        this.host = host;
    }

    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Asset width and height are fractions of the parent size, rounded to whole pixels; for
        // example, parent width 400 and asset width 0.25 give 100 px.
        int width = (int) Math.round(getRenderWidth());
        int height = (int) Math.round(getRenderHeight());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        // The host view stays invisible until setResource runs, so a failed load leaves it hidden.
        host.getView().setVisibility(View.INVISIBLE);
         android.net.Uri  uri;
        // A path containing "products" anywhere resolves through AssetUtils; any other path is
        // appended to the image host plus a fixed render directory.
        if(host.getAsset().image.indexOf("products") != -1){
            uri = AssetUtils.fromAssetPath(host.getAsset().image);
        }else {
            String URL = HostConfig.getImageHost() + "/clientassets/mobile/drawbles/render/";
            uri = Uri.parse(URL + host.getAsset().image);
        }
        // Final copy so the anonymous target can log the URI on failure.
        final android.net.Uri  loadUri = uri;
        final com.bumptech.glide.request.RequestOptions options = GlideOptionPresets.defaultOptions();
       Glide.with(context).asBitmap().load(uri).apply(options) .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade())
               .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(Bitmap result) {
                imageView.setImageBitmap(result);
                // Null check because the host may no longer return a view by the time the load
                // finishes.
                if(host.getView() != null){
                    host.getView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ErrorLogger.logError("onLoadFailed:" + loadUri);
            }
        });

        postPositionUpdate();
        return imageView;
    }

    public double getRenderWidth() {
        return host.getParentWidth() * host.getAsset().width;
    }

    public double getRenderHeight() {
        return host.getParentHeight() * host.getAsset().height;
    }

    private void postPositionUpdate() {
        host.getView().post(() -> updatePosition());
    }

    /**
     * x1 and y1 are fractions of the parent size, shifted by the host offsets; for example, x1
     * 0.5, parent width 400 and offset 20 give X = 180.
     */
    private void updatePosition() {
        float finalX = (float) (host.getAsset().x1 * host.getParentWidth() - host.getOffsetX());
        float finalY = (float) (host.getAsset().y1 * host.getParentHeight()  - host.getOffsetY());
        host.getView().setX(finalX);
        host.getView().setY(finalY);
    }
}
