/*
 * Hosts the inside spread: an inflated shell with a shadow container, a sheet container, a
 * background image, a middle line and an outline, plus a BookOverlayFrame that is added to the
 * sheet at construction. Sheet content is inserted beneath that overlay, and the overlay's content
 * and size are set separately. Sizes and positions are in pixels, and the background comes either
 * from a Glide bitmap load, optionally mirrored, or from a plain color.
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

import com.minoto.common.utils.AsBitmapUtils;
import com.minoto.common.utils.DrawableUtils;
import com.minoto.productbase.R;
import com.minoto.uilib.model.glide.FlipTransformation;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class InnerSheetLayout extends FrameLayout {

    private FrameLayout shadowLayout;
    private FrameLayout sheetLayout;
    private ImageView backgroundView;
    private View middleLine;
    private View coverOutline;
    private BookOverlayFrame innerFrame;

    public InnerSheetLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.layout_inner_sheet_shell, this);
            sheetLayout = (FrameLayout)findViewById(R.id.sheetLayout);
            shadowLayout = (FrameLayout)findViewById(R.id.shadowLayout);
            backgroundView = (ImageView)findViewById(R.id.backgroundView);
            middleLine = findViewById(R.id.middleLine);
            coverOutline = findViewById(R.id.coverOutline);
        }
        // White shows until an image loads or another color is set.
        backgroundView.setBackgroundColor(Color.WHITE);
        innerFrame = new BookOverlayFrame(getContext());
        // The overlay frame is added at construction, so any later sheet content goes underneath
        // it.
        sheetLayout.addView(innerFrame);
    }

    /**
     * The shadow's params object, updated to the size, is also applied to the background view, so
     * both take the same size. The middle line's height is changed directly on its existing
     * params.
     */
    public void setSheetSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = shadowLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        shadowLayout.setLayoutParams(layoutParams);
        backgroundView.setLayoutParams(layoutParams);
        middleLine.getLayoutParams().height = height;
    }

    /**
     * A null or empty name hides the view with GONE. A name with no matching drawable leaves the
     * view shown with its previous image.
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
     * Pixel positions relative to the parent, applied through translation.
     */
    public void setImagePosition(int viewResId, float xPos, float yPos) {
        ImageView view = (ImageView)findViewById(viewResId);
        if(view != null){
            view.setX(xPos);
            view.setY(yPos);
        }
    }

    /**
     * Index 0 puts the view under the overlay frame and any other children already in the sheet.
     */
    public void addSheetView(View sheetView) {
        sheetLayout.addView(sheetView, 0);
    }

    public void setSheetPosition(float xPos, float yPos) {
        sheetLayout.setX(xPos);
        sheetLayout.setY(yPos);
    }

    /**
     * The overlay frame and the outline always get the same size here.
     */
    public void setOutlineSize(int width, int height) {
        innerFrame.setFrameSize(width,height);
        ViewGroup.LayoutParams layoutParams = coverOutline.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        coverOutline.setLayoutParams(layoutParams);
    }

    /**
     * Replaces whatever content the overlay frame held before.
     */
    public void setInnerLayout(int resId) {
        innerFrame.setContentLayout(resId);
    }

    /**
     * Loads as a bitmap with the preset options, asynchronously, into the background view.
     */
    public void loadImage(Uri imageUri) {
        RequestOptions options = GlideOptionPresets.defaultOptions();
        Glide.with(getContext())
                .asBitmap()
                .load(imageUri)
                .apply(options)
                .into(backgroundView);
    }

    /**
     * Same load as loadImage, with a horizontal mirror added to the preset options.
     */
    public void loadFlippedImage(Uri imageUri) {
        RequestOptions options = GlideOptionPresets.defaultOptions()
                .transform(new FlipTransformation(true, AsBitmapUtils.FlipDirection.HORIZONTAL));
        Glide.with(getContext())
                .asBitmap()
                .load(imageUri)
                .apply(options)
                .into(backgroundView);
    }

    public void setCoverColor(int color){
        backgroundView.setBackgroundColor(color);
    }

    /**
     * One visibility value drives both the shadow and the background image.
     */
    public void setShadowVisibility(int shadowVisibility) {
        shadowLayout.setVisibility(shadowVisibility);
        backgroundView.setVisibility(shadowVisibility);
    }

    public void setMiddleLineVisibility(int middleLineVisibility) {
        middleLine.setVisibility(middleLineVisibility);
    }

    public void setOutlineVisibility(int outlineVisibility) {
        coverOutline.setVisibility(outlineVisibility);
    }
}
