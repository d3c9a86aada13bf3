/*
 * Adds to a RenderContainer, in this order, the element canvas, the background image and, when a
 * listener is given, a styled button carrying it; in a FrameLayout, later children draw over
 * earlier ones. The canvas root is created and added before the metrics are built, because the
 * background builder hides that view and aligns to it.
 */
package com.minoto.appbase.lps.widget;

import android.app.Activity;
import android.view.View;

import com.minoto.appbase.R;
import com.minoto.appbase.lps.model.LpsSettings;
import com.minoto.common.AppContext;
import com.rey.material.widget.Button;

public class PageViewBuilder
{

    private View renderedView;

    private PageRenderParams params;

    private RenderContainer container;

    public PageViewBuilder(RenderContainer container, PageRenderParams params) {
        this.container = container;
        this.params = params;
    }

    public void build(View.OnClickListener listener)
    {
        Activity activity = AppContext.getActivity();
        PageCanvas canvas = new PageCanvas(activity);

        new ElementPopulator(canvas, params).render();

        renderedView = canvas.getRoot();
        container.addChildView(renderedView);

        // Unlike the view-less metrics inside ElementPopulator, this one holds the rendered view.
        PageLayoutMetrics metrics = LpsSettings.getInstance().newLayoutMetrics(params, renderedView);
        PageBackgroundBuilder backgroundBuilder = new PageBackgroundBuilder(metrics);
        container.addChildView(backgroundBuilder.build(activity));

        // With a null listener the preview gets no button and no click target.
        if (listener != null) {
            Button button = new Button(activity);
            button.applyStyle(R.style.Button);
            container.addChildView(button);
            button.setOnClickListener(listener);
        }
    }

}
