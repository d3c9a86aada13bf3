package com.minoto.productbase.book.model;

/**
 * One sticker of a cover design, as in the cover-design JSON. The key names the cover and size it
 * fits, as "cover: <coverType> size: <sheetCount>"; the id is the sticker image's guid.
 */
public class StickerData {
    private String key;
    private String id;
    private int width;
    private int height;

    public String getKey() {
        return key;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
