/*
 * Sizes a ShadowTarget and gives it an image, both taken from an AssetSource. layout pushes the
 * scaled asset size and the asset image URI to the target, and the offset getters scale the
 * asset's padding the same way. getAsset is called again for each value rather than once.
 */
package com.minoto.appbase.lsc.ui.widget;

import android.net.Uri;

import com.minoto.common.ProductType;
import com.minoto.uilib.model.glide.AssetUtils;

public class ShadowLayoutHelper {
    private ShadowTarget view;
    private ProductType productType;
    private AssetSource source;

    public ShadowLayoutHelper(ShadowTarget view, ProductType productType, AssetSource source) {
        this.view = view;
        this.productType = productType;
        this.source = source;
    }

    public void layout() {
        // Scaled sizes are rounded; for example, scale 0.5 and asset width 801 give 400.5, rounded
        // to 401.
        int width = (int) Math.round(source.getScale() * source.getAsset().width());
        int height = (int) Math.round(source.getScale() * source.getAsset().height());

        view.setSize(width, height);

        Uri uri = AssetUtils.fromAssetPath(source.getAsset().image());

        view.setImage(uri);
    }

    public interface ShadowTarget {
        void setSize(int width, int height);
        void setImage(Uri uri);
    }

    /**
     * Example: scale 0.5 and paddingLeft 40 give an X offset of 20.0.
     */
    public double getOffsetX() {
        return source.getScale() * source.getAsset().paddingLeft();
    }

    public double getOffsetY() {
        return source.getScale() * source.getAsset().paddingTop();
    }
}
