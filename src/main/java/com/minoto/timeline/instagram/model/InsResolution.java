package com.minoto.timeline.instagram.model;

/**
 * One size of an Instagram photo: url and pixel size.
 */
public class InsResolution {
    public String url;
    public int width;
    public int height;
}
