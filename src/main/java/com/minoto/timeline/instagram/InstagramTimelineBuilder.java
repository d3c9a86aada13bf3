/*
 * Instagram variant of TimelineBookBuilder: it lays out a photo-grid cover and uses a fixed page
 * plan whatever the incoming photo counts are.
 */
package com.minoto.timeline.instagram;

import com.minoto.timeline.model.TimelineBookBuilder;
import com.minoto.timeline.model.TimelineUser;

import java.util.ArrayList;
import java.util.List;

public class InstagramTimelineBuilder extends TimelineBookBuilder {

    public InstagramTimelineBuilder(TimelineUser timelineUser) {
        super(timelineUser);
    }

    @Override
    protected void prepareLayout() {
        PhotoGridLayout layout = new PhotoGridLayout(holder);
        layout.layoutCoverPhotos();
    }

    // Alternating pages of 2 and 5 photos, followed by two pages of 2 photos.
    @Override
    protected List<Integer> adjustPhotoCounts(List<Integer> photoCounts) {
        // The incoming counts are ignored. The loop adds 2,5 eight times and two more 2s follow,
        // giving 18 pages and 8×2 + 8×5 + 2×2 = 60 photos.
        List<Integer> tokens = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            if (i % 2 == 0) {
                tokens.add(2);
            } else {
                tokens.add(5);
            }
        }
        tokens.add(2);
        tokens.add(2);
        return tokens;
    }

    @Override
    protected int pageSlotCount(int index) {
        // Indices 0 and 1 give 2, and 3 and 4 give 5; every other index returns itself, so index 2
        // gives 2 and index 7 gives 7.
        if (index == 0 || index == 1) {
            return 2;
        } else if (index == 3 || index == 4) {
            return 5;
        }
        return index;

    }
}
