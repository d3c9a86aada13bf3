/*
 * Builds a book cover out of an inflated shell of child views: a shadow container, a sheet
 * container that holds the rendered cover and any extra views, a background image, optional
 * decoration images found by id, and an outline. The constructor inflates the shell and looks up
 * the views, and every setter relies on those lookups. A caller first adds children to the sheet,
 * then sizes and positions the parts in pixels, then supplies a background image or color and sets
 * the shadow and outline visibility.
 */
package com.minoto.productbase.book.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minoto.common.utils.DrawableUtils;
import com.minoto.productbase.R;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BookCoverLayout extends FrameLayout {

    private FrameLayout shadowLayout;
    private FrameLayout sheetLayout;
    private ImageView backgroundView;
    private View coverOutline;

    public BookCoverLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflating with this layout as the root attaches the shell's views as children, which is what
     * lets findViewById resolve them. The white background fills any area the children leave
     * uncovered.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.layout_book_cover_shell, this);
            sheetLayout = (FrameLayout)findViewById(R.id.sheetLayout);
            shadowLayout = (FrameLayout)findViewById(R.id.shadowLayout);
            backgroundView = (ImageView)findViewById(R.id.backgroundView);
            coverOutline = findViewById(R.id.coverOutline);
        }
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Resizes the shadow container in place. It then gives this layout new plain params of the
     * same size, which replace any params a parent had already set, so the whole cover takes the
     * shadow's size.
     */
    public void setShadowSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = shadowLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        shadowLayout.setLayoutParams(layoutParams);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /**
     * A null or empty name hides the view with GONE, so it takes no space. Otherwise the view is
     * shown and gets the drawable found by that name. A lookup result of 0 means no such drawable,
     * and the view then stays visible with whatever image it had. An id that matches no view does
     * nothing.
     */
    public void setImageFromName(int viewResId,String assetName){
        ImageView imageView = (ImageView)findViewById(viewResId);
        if(imageView != null){
            if(TextUtils.isEmpty(assetName)){
                imageView.setVisibility(GONE);
            }else {
                imageView.setVisibility(VISIBLE);
                int resId = DrawableUtils.getDrawableId(getContext(),assetName);
                if(resId != 0) {
                    imageView.setImageResource(resId);
                }
            }

        }
    }

    /**
     * Children go on top of earlier sheet children, so a view added after the cover renderer draws
     * above it.
     */
    public void addSheetView(View frame){
        sheetLayout.addView(frame);
    }

    public void addSheetChild(View view) {
        sheetLayout.addView(view);
    }

    /**
     * Glide loads the image asynchronously with the preset options, so the background view may
     * show its color until the image arrives.
     */
    public void loadImage(Uri coverUri) {
        RequestOptions options = GlideOptionPresets.defaultOptions();
        Glide.with(getContext())
                .load(coverUri)
                .apply(options)
                .into(backgroundView);
    }

    /**
     * The color is set as the view's background, so it shows behind and around any loaded image.
     */
    public void setCoverColor(int color){
        backgroundView.setBackgroundColor(color);
    }

    /**
     * Changes the view's existing params, which the view has from inflation, and reapplies them so
     * the new size is laid out.
     */
    public void setImageSize(int viewResId, int width, int height) {
        ImageView view = (ImageView)findViewById(viewResId);
        if(view != null){
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Positions are in pixels relative to the parent's top-left, applied through the view's
     * translation rather than its layout params.
     */
    public void setImagePosition(int viewResId, float xPos, float yPos) {
        ImageView view = (ImageView)findViewById(viewResId);
        if(view != null){
            view.setX(xPos);
            view.setY(yPos);
        }
    }

    public void setSheetPosition(float xPos, float yPos) {
        sheetLayout.setX(xPos);
        sheetLayout.setY(yPos);
    }

    public void setSheetSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = sheetLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        sheetLayout.setLayoutParams(layoutParams);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setShadowVisibility(int shadowVisibility) {
        shadowLayout.setVisibility(shadowVisibility);
    }

    public void setOutlineVisibility(int outlineVisibility) {
        coverOutline.setVisibility(outlineVisibility);
    }
}
