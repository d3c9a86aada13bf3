/*
 * Shows a page of elements as a white frame beneath a shadow layer, with size and placement driven
 * by an LscPageLayout that gets this view as its host. The host methods share the frame: setSize
 * creates it, and addShadowLayer and addElement use it, so setSize must run before either of them.
 */
package com.minoto.appbase.lsc.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.minoto.appbase.lsc.ui.activity.ScreenFitter;
import com.minoto.common.ProductType;
import com.minoto.common.spec.variable.RenderAssetEntry;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;

public class ElementImageView extends FrameLayout implements LscPageLayout.LayoutHost {

    private LscPageLayout layout;
    private Activity activity;
    private ProductType productType;
    private FrameLayout frame;


    public ElementImageView(Activity activity, LscWidgetModel source, String renderKey) {
        super(activity);

        productType = ProductType.transformType(source.getHolder().productType.getId());


        // activity and productType are both set before layout() is called because the host methods
        // read them.
        this.activity = activity;
        layout = new LscPageLayout(this, source, renderKey);

        layout.layout();


    }

    @Override
    public void setSize(int width, int height) {
        frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        frame.setLayoutParams(params);
    }

    @Override
    public void addShadowLayer(AssetSource assetProvider) {
        LscSinglePageShadowRenderer shadowRenderer = new LscSinglePageShadowRenderer(activity, productType, assetProvider);

        // FrameLayout draws children in the order they are added, so the shadow view ends up on
        // top of the frame.
        addView(frame);
        addView(shadowRenderer.asView());

        frame.setX((float) shadowRenderer.getShadowLeft() - layout.getLeftOffset());
        frame.setY((float) shadowRenderer.getShadowTop() - layout.getTopOffset());
    }

    @Override
    public void addElement(ElementHost elementHost) {
        ElementView ev = ElementViewFactory.create(activity, elementHost);

        frame.addView(ev.getView());
    }

    @Override
    public double getScale(RenderAssetEntry asset) {
        // Each call creates a new ScreenFitter.
        return new ScreenFitter(activity).computeScale(asset);
    }
}
