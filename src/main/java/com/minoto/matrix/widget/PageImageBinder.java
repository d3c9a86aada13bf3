/*
 * Sizes a PageImageView to an asset's scaled width and height, then loads the asset's image into
 * it.
 */
package com.minoto.matrix.widget;

import com.minoto.uilib.model.glide.AssetUtils;

class PageImageBinder {
    private AssetSource asset;
    private PageImageView imageView;

    PageImageBinder(AssetSource asset, PageImageView imageView) {
        this.asset = asset;
        this.imageView = imageView;
    }

    void bindImage() {
        // Scale 0.25 and width 1002 give 250.5, which Math.round turns into 251.
        int width = (int) Math.round(asset.getScale() * asset.getAsset().width());
        int height = (int) Math.round(asset.getScale() * asset.getAsset().height());
        imageView.setSize(width, height);

        imageView.loadImage(AssetUtils.fromAssetPath(asset.getAsset().image()));
    }
}
