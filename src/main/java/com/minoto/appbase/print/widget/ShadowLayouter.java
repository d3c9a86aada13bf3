/*
 * Sizes a shadow view from a RenderScale and points it at the asset image; the offsets give the
 * asset's padding scaled the same way.
 */
package com.minoto.appbase.print.widget;

import android.net.Uri;

import com.minoto.uilib.model.glide.AssetUtils;

public class ShadowLayouter {

    private RenderScale scale;
    private ShadowView v;

    public ShadowLayouter(ShadowView v, RenderScale item) {
        this.v = v;
        this.scale = item;
    }

    public void layout() {
        // An asset 600 wide at scale 0.5 gives 300; floor drops any fraction.
        int w = (int) Math.floor(scale.getScaleX() * scale.getAsset().width());
        int h = (int) Math.floor(scale.getScaleY() * scale.getAsset().height());

        v.setViewSize(w, h);
        v.setImageUri(AssetUtils.fromAssetPath(scale.getAsset().image()));
    }

    public double getOffsetX() {
        // With padding 50 at scale 0.5, the page sits 25 px in.
        return scale.getScaleX() * scale.getAsset().paddingLeft();
    }

    public double getOffsetY() {
        return scale.getScaleY() * scale.getAsset().paddingTop();
    }

    public interface ShadowView {

        void setViewSize(int w, int h);

        void setImageUri(Uri shadowUri);
    }

}
