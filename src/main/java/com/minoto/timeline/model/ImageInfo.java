package com.minoto.timeline.model;

import java.io.Serializable;

/**
 * One size of a social photo: its url and pixel size. A width or height the source does not give
 * stays 0.
 */
public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public int width;
    public int height;
}
