/*
 * Owns the view tree of one page rendering: a root FrameLayout holding a clipping layout, which
 * holds the content layer for element views. Call build first, then setSize and setOffset, then
 * add elements; setSize also stores the height that posted text sizing reads. Photo hosts become
 * views from ElementViewFactory, and text elements become TextViews that are sized and placed on a
 * later pass of the handler's looper.
 */
package com.minoto.appbase.lps.widget;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minoto.common.project.element.TextElement;
import com.minoto.common.utils.ColorUtils;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.ClipBoundLayout;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;

class PageCanvas {

    private FrameLayout root;

    private ClipBoundLayout clipLayout;

    private FrameLayout contentLayer;

    private int heightPx;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the canvas; text layout
     * is posted through it.
     */
    private Handler handler = new Handler();

    private final Context context;

    PageCanvas(Context context)
    {
        this.context = context;
    }

    public void build()
    {
        clipLayout = new ClipBoundLayout(context);
        contentLayer = new FrameLayout(context);
        root = new FrameLayout(context);
        root.setContentDescription("container");

        // root fills its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(params);

        clipLayout.addView(contentLayer);
        root.addView(clipLayout);
    }

    public void setSize(int widthPx, int heightPx)
    {

        // The clip layer and the content layer get equal sizes, each with its own LayoutParams
        // object.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPx, heightPx);
        clipLayout.setLayoutParams(params);

        params = new FrameLayout.LayoutParams(widthPx, heightPx);
        contentLayer.setLayoutParams(params);
        // Stored for text sizing, since font sizes are fractions of this height.
        this.heightPx = heightPx;
    }

    public void setOffset(float x, float y)
    {
        clipLayout.setX(x);
        clipLayout.setY(y);
    }

    public void addElement(ElementHost host)
    {
        ElementView view = ElementViewFactory.create(context, host);
        contentLayer.addView(view.getView());
    }

    public void addText(TextElement element, double viewScale)
    {
        TextView textView = new TextView(context);
        textView.setTextColor(ColorUtils.parseColorString(element.getFontColor()));
        textView.setText(element.getText());
        // The text stays invisible until the posted task has sized and placed it, so it never
        // shows at its default size at the origin.
        textView.setVisibility(View.INVISIBLE);
        handler.post(new Runnable(){
            @Override
            public void run() {
                // fontSize is a fraction of the canvas height: 0.05 on a 600 px canvas gives 30 px
                // text.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(element.fontSize * heightPx));
                textView.setGravity(Gravity.CENTER);
                // Box and position are scaled by viewScale: a 200 by 50 element at 0.5 becomes 100
                // by 25 px.
                int width =  (int) Math.round(element.width * viewScale);
                int height =  (int) Math.round(element.height * viewScale);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                textView.setLayoutParams(params);

                textView.setX((float)(element.x * viewScale));
                textView.setY((float)(element.y * viewScale));

                textView.setVisibility(View.VISIBLE);
            }
        });

        // The view joins the content layer now, before the posted task sets its final params.
        contentLayer.addView(textView);
    }


    public View getRoot() {
        return root;
    }

}
