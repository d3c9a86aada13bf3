package com.minoto.productbase.book.model;

/**
 * The thumbnail image of a cover design in the cover-design JSON: its URL and pixel size.
 */
public class ThumbnailData {
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
