package com.minoto.timeline.model;

import com.minoto.timeline.facebook.ShuffledTimelineBuilder;
import com.minoto.timeline.instagram.InstagramTimelineBuilder;

/**
 * Picks the book builder of the user's source: Instagram books get a photo grid cover, Facebook
 * books one cover photo and shuffled page sizes.
 */
public final class TimelineBookBuilderFactory {

    private TimelineBookBuilderFactory() {
    }

    public static TimelineBookBuilder createBuilder(TimelineUser user) {
        if (user.socialType == TimelineUser.SOCIAL_INSTAGRAM) {
            return new InstagramTimelineBuilder(user);
        }
        return new ShuffledTimelineBuilder(user);
    }
}
