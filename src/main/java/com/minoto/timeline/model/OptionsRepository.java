package com.minoto.timeline.model;

import com.minoto.timeline.model.albums.OptionsStore;

/**
 * The rules the timeline books share: how many photos one volume holds, and the options in force
 * for a product.
 */
public final class OptionsRepository {

    /**
     * Photos in one volume: the 18 inner pages of a timeline book have 60 photo slots.
     */
    public static final int VOLUME_PHOTO_COUNT = 60;

    private OptionsRepository() {
    }

    /**
     * True once a volume of this many photos is full, so the next photo starts a new volume.
     */
    public static boolean isVolumeFull(int photoCount) {
        return photoCount >= VOLUME_PHOTO_COUNT;
    }

    /**
     * The stored options of the product with this service id, or all flags on when none are
     * stored.
     */
    public static Options.Option getOption(String productId) {
        Options.Option option = new OptionsStore().findOption(productId);
        return option != null ? option : new Options.Option(productId);
    }
}
