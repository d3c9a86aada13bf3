/*
 * Frame view that shows one sticker. It inflates an image and a progress indicator, then at
 * construction runs a StickerRenderer with itself as the listener, so placement and loading begin
 * as soon as it is created.
 */
package com.minoto.productbase.book.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minoto.productbase.R;
import com.rey.material.widget.ProgressView;

@SuppressLint("ViewConstructor")
public class StickerView extends FrameLayout implements StickerRenderer.StickerRenderListener {

    private ImageView imageView;
    private ProgressView progressView;

    public StickerView(Context context, StickerSource host) {
        super(context);
        // The child views must be found before rendering, because the renderer calls placeAt and
        // startLoading immediately.
        initViews(context);
        new StickerRenderer(host, this).render();
    }

    public static StickerView create(Context context, StickerSource host) {
        return new StickerView(context, host);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_sticker_render, this, true);

        imageView = (ImageView) view.findViewById(R.id.iv_sticker);
        progressView = (ProgressView) view.findViewById(R.id.pv_loading);
    }

    @Override
    public void placeAt(float x, float y, int width, int height) {
        // imageView layout
        LayoutParams layoutParams = new LayoutParams(width, height);
        imageView.setLayoutParams(layoutParams);
        // self layout
        setLayoutParams(layoutParams);
        setX(x);
        setY(y);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void startLoading() {
        progressView.start();
    }

    @Override
    public void stopLoading() {
        progressView.stop();
    }
}
