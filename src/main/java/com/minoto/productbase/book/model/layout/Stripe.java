/*
 * A run of consecutive images kept whole. expand lists the stripe itself plus each way of cutting
 * it into consecutive pieces, except the cut into single images. Each such cut is then wrapped in
 * a PartitionGroup and expanded further.
 */
package com.minoto.productbase.book.model.layout;

import io.reactivex.Observable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Stripe extends Partition {

    public Stripe(int count) {
        this.count = count;
    }

    public List<Partition> expand(int maxSplit) {
        List<Partition> options = new ArrayList<Partition>();
        options.add(this);
        if(maxSplit == 0) {
            return options;
        }
        // Bit b of x marks a cut after image b. x runs from 1 to 2^(count-1)-2, skipping 0 (no
        // cut) and all bits set. With count 3, x=1 gives [1,2] and x=2 gives [2,1]; a count of 1
        // or 2 gives no iterations.
        for(int x = 1; x < (1 << (count-1))-1; x++) {
            List<Integer> counts = new ArrayList<Integer>();
            int current = 1;
            for(int b = 0; b < count - 1; b++) {
                if((x >> b & 1) == 0) current++;
                else {
                    counts.add(current);
                    current = 1;
                }
            }
            counts.add(current);

            List<Partition> stripes = createSlots(counts);
            // maxSplit is passed down unchanged, so only 0 stops splitting at any level.
            options.addAll(new PartitionGroup(stripes).expand(maxSplit));
        }
        return options;
    }

    /**
     * Makes one Stripe per count, in order. The chain runs synchronously, so slots is filled
     * before the method returns.
     */
    private List<Partition> createSlots(List<Integer> counts) {
        final List<Partition> slots = new ArrayList<Partition>();
        Observable.fromIterable(counts)
                .map(new Function<Integer, Stripe>() {
                    @Override public Stripe apply(Integer count) throws Exception {
                        return new Stripe(count);
                    }
                })
                .collect(new Callable<List<Stripe>>() {
                    @Override public List<Stripe> call() throws Exception {
                        return new ArrayList<Stripe>();
                    }
                }, new BiConsumer<List<Stripe>, Stripe>() {
                    @Override public void accept(List<Stripe> list, Stripe stripe) throws Exception {
                        list.add(stripe);
                    }
                })
                .subscribe(new Consumer<List<Stripe>>() {
                    @Override public void accept(List<Stripe> stripes) throws Exception {
                        slots.addAll(stripes);
                    }
                });
        return slots;

    }

}
