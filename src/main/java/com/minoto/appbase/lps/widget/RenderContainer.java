/*
 * Light-grey FrameLayout that holds the layers of one page preview, with children drawn in the
 * order they are added.
 */
package com.minoto.appbase.lps.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class RenderContainer
{
    
    private final FrameLayout frame;
    
    public RenderContainer(Context contex) {
        this.frame = new FrameLayout(contex);
        frame.setContentDescription("renderer");
        // Opaque ARGB grey, seen wherever no child covers the frame.
        frame.setBackgroundColor(0xfff0f0f0);
    }
    
    public View getView()
    {
        return frame;
    }

    public void addChildView(View view)
    {
        frame.addView(view);
    }
}
