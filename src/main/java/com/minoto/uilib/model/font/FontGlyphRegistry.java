package com.minoto.uilib.model.font;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.minoto.common.AppContext;
import com.minoto.common.logging.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks glyphs up by id (for example "roboto_A", an icon id or a mask id). A glyph is the PNG
 * asset glyphs/&lt;id&gt;.png; its size is read from the file once and kept.
 */
public final class FontGlyphRegistry {

    private static final String GLYPH_DIRECTORY = "glyphs/";

    private static final Map<String, FontGlyph> glyphs = new HashMap<>();

    private FontGlyphRegistry() {
    }

    /**
     * The glyph with this id, or null when there is no such asset.
     */
    public static synchronized FontGlyph getGlyph(String id) {
        if (id == null) {
            return null;
        }
        if (glyphs.containsKey(id)) {
            return glyphs.get(id);
        }
        FontGlyph glyph = readGlyph(AppContext.getApplication(), GLYPH_DIRECTORY + id + ".png");
        glyphs.put(id, glyph);
        return glyph;
    }

    public static FontGlyph find(String id) {
        return getGlyph(id);
    }

    private static FontGlyph readGlyph(Context context, String assetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getAssets().open(assetPath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            ErrorLogger.log("no glyph asset " + assetPath);
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new FontGlyph(assetPath, options.outWidth, options.outHeight);
    }
}
