/*
 * Page layout that can place a shadow image around the page: applyScale builds the shadow and
 * shifts the page frame by its scaled padding, and build adds the shadow to the click renderer.
 */
package com.minoto.appbase.print.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ShadowPageLayout extends PageLayout implements AssetPageRenderer.ScalablePageView {

    private View shadowView;
    private Context context;

    public ShadowPageLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void applyScale(RenderScale item) {
        PrintShadowRenderer v = new PrintShadowRenderer(context, item);
        shadowView = v.asView();

        // 页面按阴影图片的内边距偏移
        frame.setX((float) v.getOffsetX());
        frame.setY((float) v.getOffsetY());
    }

    @Override
    public View build() {
        super.build();
        // Without applyScale the result equals a plain PageLayout. With it, the click renderer
        // wraps its content so the larger shadow fits, replacing the page-sized params from
        // setSize.
        if (shadowView != null) {
            clickRenderer.addView(shadowView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            clickRenderer.setLayoutParams(params);
        }
        return clickRenderer;
    }
}
