/*
 * Builds the matte overlay for a backdrop board. When the holder reports that the page uses a
 * matte, it returns an ImageView sized to the scaled base size and starts loading the matte image
 * into it. Otherwise it returns null, which BackdropBuilder treats as no matte.
 */
package com.minoto.wallart.widget.backdrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minoto.network.util.HostConfig;
import com.minoto.uilib.model.common.Size;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.wallart.model.spec.MatteRendererAssetEntry;
import com.minoto.wallart.widget.WidgetContext;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

class MatteRenderer {

    private final WidgetContext productContext;

    MatteRenderer(WidgetContext productContext) {
        this.productContext = productContext;
    }


    View createMatteView(Context context) {

        double scale = this.productContext.getScale();

        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        if (this.productContext.getHolder().isUseMatte(this.productContext.getPage())) {

            MatteRendererAssetEntry entry = this.productContext.getHolder().renderMatteAssetEntry(this.productContext.getSpec(), this.productContext.getPage());

            // The URL joins the configured image host, a fixed render asset path and the entry's
            // image name.
            String host = HostConfig.getImageHost() + "/clientassets/mobile/drawbles/render/";
            String url = host + entry.image;

            Size baseSize = this.productContext.getHolder().baseSize(this.productContext.getSpec(), this.productContext.getPage());
            // The view uses the same rounding and size as the board, so FIT_XY stretches the matte
            // over the whole board.
            view.setLayoutParams(new ViewGroup.LayoutParams((int)Math.round(baseSize.getWidth() * scale), (int)Math.round(baseSize.getHeight() * scale)));

            RequestOptions options = GlideOptionPresets.defaultOptions();
            // Glide loads asynchronously, so the view is returned empty and filled with a
            // cross-fade once the bitmap arrives.
            Glide.with(context).asBitmap().load(url).apply(options).transition(BitmapTransitionOptions.withCrossFade()).into(view);

        } else {

            return null;
        }

        return view;
    }
}
