/*
 * Fetches the frame foreground asset from the owner's holder, using the owner's spec and page as
 * read at each call.
 */
package com.minoto.wallart.widget;

import com.minoto.common.spec.variable.ForegroundAssetEntry;

public class ForegroundAssetProvider {
    private WidgetContext owner;

    public ForegroundAssetProvider(WidgetContext owner) {
        this.owner = owner;
    }
    public ForegroundAssetEntry getForegroundAsset() {
        return owner.getHolder().renderAssetEntry(owner.getSpec(), owner.getPage());
    }
}
