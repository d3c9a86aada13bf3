/*
 * Image view that stretches its picture to an explicitly set pixel size and loads it with Glide
 * using the shared default request options.
 */
package com.minoto.matrix.widget;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.ZnoImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

class PageImageView extends ZnoImageView {
    private Context context;

    PageImageView(Context context) {
        super(context);
        this.context = context;
        // FIT_XY ignores aspect ratio, so the drawn image matches the size given to setSize
        // exactly.
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    void setSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        setLayoutParams(layoutParams);
    }

    void loadImage(Uri uri) {
        RequestOptions options = GlideOptionPresets.defaultOptions();
        // Glide loads asynchronously and puts the bitmap into this view when it is ready.
        Glide.with(context).asBitmap().load(uri).apply(options).into(this);
    }
}
