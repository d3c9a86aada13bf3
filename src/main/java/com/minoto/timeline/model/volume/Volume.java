package com.minoto.timeline.model.volume;

import com.minoto.timeline.model.ImageEntry;

import java.util.Date;
import java.util.List;

/**
 * One book's share of a user's imported photos: its 1-based number, its images in import order
 * and the dates of its first and last image.
 */
public class Volume {
    public int id;
    public List<ImageEntry> images;
    public Date startDate;
    public Date endDate;

    /**
     * The row ids of the images joined by commas, e.g. "3,4,7". It tells whether a volume still
     * holds the same images as when it was stored.
     */
    public String imageUidpks() {
        StringBuilder ids = new StringBuilder();
        for (ImageEntry image : images) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(image.id);
        }
        return ids.toString();
    }
}
