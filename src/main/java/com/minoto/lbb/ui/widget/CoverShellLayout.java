/*
 * Shell view for a cover preview, inflating layout_lbb_cover_shell into itself and keeping its
 * front, spine and back slots, the sheet and the shadow layout. Callers fill the slots and then
 * size and place each part by id through the setters, with setShadowSize also giving the shell its
 * final size.
 */
package com.minoto.lbb.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minoto.common.utils.DrawableUtils;
import com.minoto.lbb.R;

public class CoverShellLayout extends FrameLayout {

    private FrameLayout frontLayout;
    private FrameLayout middleLayout;
    private FrameLayout backLayout;
    private LinearLayout sheetLayout;
    private LinearLayout shadowLayout;

    public CoverShellLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, nothing is inflated and all five fields stay null.
        if (inflater != null) {
            View v = inflater.inflate(R.layout.layout_lbb_cover_shell, this);
            frontLayout = (FrameLayout) v.findViewById(R.id.fl_front);
            middleLayout = (FrameLayout) v.findViewById(R.id.fl_middle);
            backLayout = (FrameLayout) v.findViewById(R.id.fl_back);
            shadowLayout = (LinearLayout) v.findViewById(R.id.shadowLayout);
            sheetLayout = (LinearLayout) v.findViewById(R.id.sheetLayout);
        }
    }



    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            // With no params yet, plain ViewGroup.LayoutParams are created; otherwise the existing
            // ones are changed in place.
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }


    public void setSheetOffset(float offsetX, float offsetY) {
        sheetLayout.setX(offsetX);
        sheetLayout.setY(offsetY);
    }

    public void setSheetSize(int width, int height) {
        // Relies on the sheet already having layout params from the inflated layout.
        ViewGroup.LayoutParams params = sheetLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        sheetLayout.setLayoutParams(params);

    }

    public void addToFront(View view) {
        frontLayout.addView(view);
    }


    public void addToBack(View view) {
        backLayout.addView(view);
    }

    public void addToMiddle(View view) {
        middleLayout.addView(view);
    }

    public void setViewSize(int id, int width, int height) {
        View v = findViewById(id);
        // An id not found in this shell is ignored; a found view must already have layout params.
        if (v != null) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }



    }

    public void setImageByName(int id, String imageName) {
        ImageView imageView = (ImageView) findViewById(id);
        // An empty or null name hides the image view.
        if(TextUtils.isEmpty(imageName)){
            imageView.setVisibility(GONE);
        }
        if (imageView != null && !TextUtils.isEmpty(imageName)) {
            int resId = DrawableUtils.getDrawableId(getContext(), imageName);
            // A name with no matching drawable returns 0 and leaves the current image unchanged.
            if (resId != 0) {
                imageView.setImageResource(resId);
            }
        }


    }

    public void setImageViewSize(int id, int width, int height) {
        ImageView imageView = (ImageView) findViewById(id);
        if (imageView != null) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        }
    }

    public void setShadowSize(int width, int height) {
        ViewGroup.LayoutParams params = shadowLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        shadowLayout.setLayoutParams(params);

        // The shell gets fresh plain ViewGroup.LayoutParams of the shadow's size, so any
        // parent-specific params set earlier are replaced.
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        setSize(width, height);
    }

}
