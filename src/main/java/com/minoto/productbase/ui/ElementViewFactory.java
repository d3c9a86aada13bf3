package com.minoto.productbase.ui;

import android.content.Context;

import com.minoto.uilib.widget.element.ElementHost;
import com.minoto.uilib.widget.element.ElementView;

/**
 * Makes the view of a photo element for a page: a zoomable ElementImageView bound to the host's
 * element, flags and listeners.
 */
public class ElementViewFactory {

    private ElementViewFactory() {
    }

    public static ElementView create(Context context, ElementHost host) {
        return new ElementImageView(context, host);
    }
}
