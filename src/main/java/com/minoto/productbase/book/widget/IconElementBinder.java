/*
 * Places an icon element's view and loads its image. bind scales the element's position and size
 * by the source zoom and lays out the renderer. It then looks up the glyph for the icon id and has
 * Glide load that glyph's asset as a bitmap into the renderer.
 */
package com.minoto.productbase.book.widget;

import android.graphics.Bitmap;

import com.minoto.common.AppContext;
import com.minoto.common.project.element.IconElement;
import com.minoto.uilib.model.glide.AssetUtils;
import com.minoto.uilib.model.glide.GlideOptionPresets;
import com.minoto.uilib.model.font.FontGlyph;
import com.minoto.uilib.model.font.FontGlyphRegistry;
import com.bumptech.glide.Glide;

public class IconElementBinder {

    private IconElementSource source;
    private IconElementRenderer renderer;
    private IconElement icon;

    public IconElementBinder(IconElementSource source, IconElementRenderer renderer) {
        this.source = source;
        this.renderer = renderer;
        this.icon = source.getIconElement();
    }

    public void bind() {

        // Size is rounded to whole pixels while position stays fractional; width 50 at zoom 1.5
        // gives 75.
        int width = (int) Math.round(icon.width * source.getZoom());
        int height = (int) Math.round(icon.height * source.getZoom());
        float left = (float) (icon.x * source.getZoom());
        float top = (float) (icon.y * source.getZoom());

        renderer.layout(left, top, width, height, icon.rot);

        FontGlyph glyph = FontGlyphRegistry.getGlyph(icon.iconId);
        // For an unknown icon id the renderer keeps its layout but never gets a bitmap.
        if (glyph == null) {
            return;
        }
        String asset = glyph.assetPath;
        com.bumptech.glide.request.RequestOptions options = GlideOptionPresets.defaultOptions();
        // The load is asynchronous, so setBitmap runs later, once Glide delivers the bitmap, after
        // bind has returned.
        Glide.with(AppContext.getActivity()).asBitmap().load(AssetUtils.fromAssetPath(asset)).apply(options)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        renderer.setBitmap(bitmap);
                    }
                });
    }

}
