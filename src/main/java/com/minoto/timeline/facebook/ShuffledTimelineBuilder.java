/*
 * Customizes TimelineBookBuilder with a LayoutPreparer-based layout and a fixed pool of 18
 * per-page photo counts. Requested counts are taken from that pool while it still holds them, and
 * what remains is shuffled. Slot counts below two are raised to two.
 */
package com.minoto.timeline.facebook;

import com.minoto.timeline.model.TimelineBookBuilder;
import com.minoto.timeline.model.TimelineUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShuffledTimelineBuilder extends TimelineBookBuilder {

    public ShuffledTimelineBuilder(TimelineUser user) {
        super(user);
    }

    @Override
    protected void prepareLayout() {
        new LayoutPreparer(holder).prepare();
    }

    // Fixed pool of page sizes (5x2, 2x3, 11x4); requested counts are taken from the pool in order, the rest is shuffled.
    @Override
    protected List<Integer> adjustPhotoCounts(List<Integer> photoCounts) {
        List<Integer> newCounts = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            newCounts.add(2);
        }
        for (int i = 0; i < 2; i++) {
            newCounts.add(3);
        }
        for (int i = 0; i < 11; i++) {
            newCounts.add(4);
        }
        if (photoCounts == null || photoCounts.isEmpty()) {
            Collections.shuffle(newCounts);
            return newCounts;
        }
        List<Integer> newCountsCopy = new ArrayList<>(newCounts);
        List<Integer> adjustedPhotoCounts = new ArrayList<>();
        // The result always holds 18 entries drawn from the pool. For example, input 4, 4, 2, 5
        // keeps 4, 4 and 2 and drops 5, which is not in the pool. The remaining four 2s, two 3s
        // and nine 4s are then shuffled after them.
        for (int i = 0; i < photoCounts.size(); i++) {
            int photoCount = photoCounts.get(i);
            if (newCountsCopy.contains(photoCount)) {
                adjustedPhotoCounts.add(photoCount);
                // Boxing selects remove(Object), which removes one matching value; an int argument
                // would select remove(int) and remove by index.
                newCountsCopy.remove(new Integer(photoCount));
            }
        }
        if(!newCountsCopy.isEmpty()) {
            Collections.shuffle(newCountsCopy);
            adjustedPhotoCounts.addAll(newCountsCopy);
        }
        return adjustedPhotoCounts;
    }

    // Pages get at least two slots.
    @Override
    protected int pageSlotCount(int pageSlots) {
        // Values of two or more, and also negative values, are returned unchanged.
        switch (pageSlots) {
            case 0:
            case 1:
                return 2;
        }
        return pageSlots;
    }
}
