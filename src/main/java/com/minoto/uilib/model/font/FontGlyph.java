package com.minoto.uilib.model.font;

/**
 * A glyph image in the app assets (a letter, icon or mask shape) and its size in pixels.
 */
public class FontGlyph {
    public final String assetPath;
    public final double width;
    public final double height;

    public FontGlyph(String assetPath, double width, double height) {
        this.assetPath = assetPath;
        this.width = width;
        this.height = height;
    }
}
