package com.minoto.productbase.book.model;

import java.util.List;

/**
 * One cover design of the list at {cdn}/web-api/coverDesign/lbbList, read by Gson from the cached
 * JSON: id, title, colour, thumbnail and the stickers it offers per cover type and size.
 */
public class CoverDesign {
    private String id;
    private String title;
    private String color;
    private ThumbnailData thumbnail;
    private List<StickerData> stickers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public ThumbnailData getThumbnail() {
        return thumbnail;
    }

    public List<StickerData> getStickers() {
        return stickers;
    }
}
