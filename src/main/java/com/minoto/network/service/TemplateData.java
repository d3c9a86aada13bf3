/*
 * Holds one template record: its codes and type flags, counts of frames and text frames split into
 * horizontal, square and vertical shapes, and its ordering. The metadata is kept both as a raw
 * string and as a parsed TemplateDetail with size and elements.
 */
package com.minoto.network.service;

import com.minoto.common.model.IJsonObject;
import com.minoto.common.spec.AsBaseElement;

import java.util.List;

public class TemplateData implements IJsonObject {

    public int uidpk;
    public String templateCode;
    public String catalogCode;
    public int pageType;
    public int sourceType;
    public int isFull;
    public long createTime;
    public long updateTime;

    public int frameCount;
    public int textFrameCount;
    public int horizonFrameCount;
    public int squareFrameCount;
    public int verticalFrameCount;
    public int horizonTextFrameCount;
    public int squareTextFrameCount;
    public int verticalTextFrameCount;

    public int ordering;
    public boolean isDefault;

    public String metadata;
    public TemplateDetail metadataObj;

    /**
     * Marked transient, so any serializer that honours the modifier leaves these four fields out;
     * nothing here fills them.
     */
    public transient String layout;
    public transient String cover;
    public transient String designSize;
    public transient int sheetType;

    public static class TemplateDetail implements IJsonObject {
        public String id;
        public String code;
        /**
         * This sourceType is a String, while the outer sourceType is an int, so the two cannot be
         * compared directly.
         */
        public String sourceType;
        public double width;
        public double height;
        public List<AsBaseElement> elements;
    }

}
