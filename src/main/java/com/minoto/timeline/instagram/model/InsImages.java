package com.minoto.timeline.instagram.model;

/**
 * The two sizes of an Instagram photo the timeline keeps: the full photo and its thumbnail.
 */
public class InsImages {
    public InsResolution standard_resolution;
    public InsResolution low_resolution;
}
