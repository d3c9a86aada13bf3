package com.minoto.calendar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minoto.calendar.R;
import com.bumptech.glide.Glide;

/**
 * A frame layout that inflates comp_calendar_area into itself and shows a bitmap loaded by Glide,
 * with a loading view visible while it waits. Every constructor runs the same inflation, so the
 * child views exist before loadImage can be called. The loading view is hidden only once a
 * non-null bitmap arrives.
 */
public class CalendarAreaRenderer extends FrameLayout {

    private View loadingView;
    private ImageView imageView;

    public CalendarAreaRenderer(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CalendarAreaRenderer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CalendarAreaRenderer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this frame as root attaches the layout to it. The returned view is
        // therefore the frame itself, and the lookups below search its new children.
        final View view = inflater.inflate(R.layout.comp_calendar_area, this);
        this.imageView = view.findViewById(R.id.calendar_area_image);
        this.loadingView = view.findViewById(R.id.pv_loading);
    }

    public void loadImage(String imageUrl) {
        // Each call starts a new Glide request bound to this view's context. Glide clears any
        // earlier request on the same image view before the new one delivers.
        Glide.with(getContext()).asBitmap().load(imageUrl)
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        imageView.setImageBitmap(resource);
                        // Glide passes null when it clears the target, and in that case the
                        // loading view stays as it is.
                        if (resource != null) {
                            loadingView.setVisibility(GONE);
                        }
                    }
                });
    }
}
