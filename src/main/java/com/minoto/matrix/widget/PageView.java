/*
 * FrameLayout that stacks three layers: a white photo container for element views, an optional
 * action button, and a page asset image added by layoutPage. setSize gives the container and the
 * button the same pixel size, and layoutPage moves both to the same offset, so the button always
 * covers the container.
 */
package com.minoto.matrix.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.minoto.matrix.R;
import com.minoto.productbase.ui.ElementViewFactory;
import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;
import com.rey.material.widget.Button;

public class PageView extends FrameLayout {
    private Context context;
    private Button actionButton;
    private FrameLayout photoContainer;

    public PageView(Context context, View.OnClickListener listener) {
        super(context);
        this.context = context;
        photoContainer = new FrameLayout(context);
        addView(photoContainer);

        // Without a listener no button is made, and both setSize and layoutPage skip it.
        if (listener != null) {
            actionButton = new Button(context);
            actionButton.applyStyle(R.style.Button);
            addView(actionButton);

            actionButton.setOnClickListener(listener);
        }
    }

    public void setSize(int width, int height) {
        photoContainer.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        photoContainer.setLayoutParams(params);
        if (actionButton != null) {
            actionButton.setLayoutParams(params);
        }
    }

    public void addElement(ElementHost host) {
        ElementView elementView = ElementViewFactory.create(context, host);
        photoContainer.addView(elementView.getView());
    }

    public void layoutPage(AssetSource assetSource, float x, float y) {
        PageImageView imageView = new PageImageView(context);
        new PageImageBinder(assetSource, imageView).bindImage();
        // Added after the container and button, so it draws above both.
        addView(imageView);

        // Only the container and button move; the asset image stays at the view's origin.
        photoContainer.setX(x);
        photoContainer.setY(y);
        if (actionButton != null) {
            actionButton.setX(x);
            actionButton.setY(y);
        }
    }
}
