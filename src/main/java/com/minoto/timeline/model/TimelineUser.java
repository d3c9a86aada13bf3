package com.minoto.timeline.model;

import com.minoto.common.ProductType;

import java.io.Serializable;

/**
 * The signed-in social account a timeline book is made from, passed between the timeline screens
 * as EXTRA_TIMELINE_USER. id is the account's id at Facebook or Instagram; its images and volumes
 * are stored under it.
 */
public class TimelineUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int SOCIAL_FACEBOOK = 1;
    public static final int SOCIAL_INSTAGRAM = 2;

    public String id;
    /**
     * 1 = Facebook, 2 = Instagram, as TimelineUpdateService takes it.
     */
    public int socialType;

    public TimelineUser(String id, int socialType) {
        this.id = id;
        this.socialType = socialType;
    }

    public ProductType productType() {
        return socialType == SOCIAL_INSTAGRAM ? ProductType.INS_BOOK : ProductType.FB_BOOK;
    }
}
