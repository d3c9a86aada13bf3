/*
 * Builds a book cover from a full-size image view, a horizontal row of content views laid over it,
 * and any views added centered on top. Callers size the parts together with setCoverSize, then
 * either load the image from a Uri through Glide or give the image view a plain background color.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.widget.GestureClickRenderer;
import com.bumptech.glide.Glide;

public class BookCoverRenderer extends GestureClickRenderer {
    private LinearLayout contentRow;
    private ImageView placeholder;
    private ImageView coverImage;

    public BookCoverRenderer(Context context) {
        super(context);
        setupViews(context);
    }

    public BookCoverRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public BookCoverRenderer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(Context context) {
        coverImage = new ImageView(context);
        // FIT_XY stretches the loaded bitmap to the view's exact size, ignoring its aspect ratio.
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(coverImage);

        placeholder = new ImageView(getContext());

        contentRow = new LinearLayout(context);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        // The row is added after the image, so its children draw over the cover.
        addView(contentRow);
    }

    /**
     * Overlay and content views go into the same row, laid out left to right in the order they are
     * added.
     */
    public void addOverlayView(View view) {
        contentRow.addView(view);
    }

    public void addContentView(View view) {
        contentRow.addView(view);
    }

    /**
     * Any existing params must be FrameLayout.LayoutParams, or the cast throws. A view with no
     * params is wrapped to its content. Either way it is centered over the cover, and since it is
     * added later than the row, it draws above the row.
     */
    public void addCenteredView(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        addView(view);
    }

    public void loadCover(Uri uri) {
        // The load runs asynchronously, with the shared options from GlideOptionPresets.
        com.bumptech.glide.request.RequestOptions requestOptions = GlideOptionPresets.createRequestOptions();
        Glide.with(getContext()).asBitmap().load(uri).apply(requestOptions)
                .into(coverImage);

    }

    /**
     * The color sits behind the bitmap, so it shows wherever the image is transparent or has not
     * loaded yet.
     */
    public void setCoverColor(int coverColor) {
        coverImage.setBackgroundColor(coverColor);
    }

    /**
     * The row, the image and the renderer itself all get the same pixel width and height,
     * replacing their earlier params, so the row covers the image exactly.
     */
    public void setCoverSize(int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        contentRow.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(width, height);
        coverImage.setLayoutParams(params);

        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        placeholder.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

}
