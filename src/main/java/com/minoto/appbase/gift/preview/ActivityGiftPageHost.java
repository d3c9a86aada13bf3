/*
 * Wraps one FrameLayout as a GiftPageHost. The frame wraps its content, is centered in its parent
 * by gravity and has a light grey fill. Each added view is appended to it, so later views draw
 * over earlier ones.
 */
package com.minoto.appbase.gift.preview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ActivityGiftPageHost implements GiftPageHost {

    private final FrameLayout frame;

    public ActivityGiftPageHost(Context c) {
        frame = new FrameLayout(c);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        frame.setLayoutParams(lp);
        frame.setBackgroundColor(0xfff0f0f0);
    }

    @Override
    public View getView() {
        return frame;
    }

    @Override
    public void addView(View view) {
        frame.addView(view);
    }
}
