/*
 * Splits totalPages into count integer bins bounded by minValue and maxValue. When the total fills
 * every bin to the maximum, or reaches at most the minimums, distribute fills the bins directly.
 * Otherwise it starts each bin at minValue and adds Gaussian extras around the average surplus. It
 * then runs 100 rounds of adjustToTotal, which forces the sum to totalPages, and
 * redistributeEmptyBins, which fills gaps in the value range, and finally shuffles the result.
 */
package com.minoto.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class PageCountDistributor {

    private int count;//group number
    private int maxValue;
    private int minValue;
    private int totalPages;//total
    private int extra;

    public PageCountDistributor(int totalPages, int count, int pageBase, int minValue, int maxValue) {
        this.totalPages = totalPages;
        this.count = count;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.extra = pageBase;
    }

    public List<Integer> distribute() {
        List<Integer> pageCounts = new ArrayList<Integer>();

        // With a large total every bin is capped: 3 bins with a maximum of 10 and 40 pages give
        // [10,10,10], and the surplus is ignored.
        if (totalPages >= count * maxValue) {

            for (int ii = 0; ii < count; ++ii) {
                pageCounts.add(this.maxValue);
            }
            return pageCounts;
        } else if (totalPages <= count * minValue) {

            // Bins take minValue until the running sum would pass totalPages. 7 pages in 3 bins
            // with a minimum of 3 gives [3,3,1]. 6 pages gives [3,3,0]. 4 pages breaks early with
            // [3,1], which is fewer than count entries.
            int maximum = 0;
            for (int ii = 0; ii < count; ++ii) {
                if (maximum + minValue <= totalPages) {
                    pageCounts.add(this.minValue);
                } else {
                    if (totalPages - maximum > 0) {
                        pageCounts.add(totalPages - maximum);
                        break;
                    } else {
                        pageCounts.add(0);
                    }
                }
                maximum += minValue;
            }

            return pageCounts;
        }

        // start allocate page count
        for (int ii = 0; ii < count; ++ii) {
            pageCounts.add(minValue);
        }

        // This is the surplus per bin above the minimums: 40 pages, 4 bins and a minimum of 5 give
        // (40-20)/4 = 5.0.
        double avg1 = (totalPages - minValue * count) * 1.0 / count;

        int avg = (int) Math.ceil(avg1);

        if (avg < 2)
            avg = 2;

        // Each sampled extra lies between 0 and maxValue-minValue, so every bin still starts
        // within its bounds.
        List<Integer> probabilisticPageCounts = generateGaussianList(avg, 2, pageCounts.size());

        for (int ii = 0; ii < probabilisticPageCounts.size(); ++ii) {
            if (pageCounts.size() > ii)
                pageCounts.set(ii, probabilisticPageCounts.get(ii) + pageCounts.get(ii));
        }
        // refine 100 times, then shuffle
        for (int i = 0; i < 100; i++) {
            // match the total page count
            pageCounts = adjustToTotal(pageCounts);
            // fill empty values lying between occupied ones
            pageCounts = redistributeEmptyBins(pageCounts);
        }
        // Both refinement steps return ascending lists, so shuffling is what spreads the large and
        // small counts across positions.
        Collections.shuffle(pageCounts);
        return pageCounts;
    }

    /**
     * Sorts counts in place, then moves the sum one page at a time toward totalPages. When short,
     * it sorts ascending and increments a picked bin. When over, it sorts descending and
     * decrements one. A pick that would cross maxValue or minValue is skipped and retried without
     * counting.
     */
    private List<Integer> adjustToTotal(List<Integer> counts) {

        int sum = 0;

        for (Integer pageCount : counts) {
            sum += pageCount;
        }

        if (sum < totalPages) {
            // add page
            int difference = totalPages - sum;
            while(difference > 0) {

                Collections.sort(counts);

                // With ascending order, pickIndex restricts the pick to bins that sit before the
                // first bin already at maxValue.
                int randomIndex = pickIndex(counts, this.maxValue);
                int value = counts.get(randomIndex) + 1;

                if (value > this.maxValue) {
                    continue;
                }

                counts.set(randomIndex, value);
                difference--;
            }
        } else
            if (sum > totalPages) {
            // remove page
            int difference = sum - totalPages;
            while (difference > 0) {

                Collections.sort(counts, new Comparator<Integer>() {

                    @Override
                    public int compare(Integer left, Integer right) {

                        return right.compareTo(left);
                    }

                });

                int randomIndex = pickIndex(counts, this.minValue);
                int value = counts.get(randomIndex) - 1;

                if (value < this.minValue) {
                    continue;
                }

                counts.set(randomIndex, value);
                difference--;

            }
        }

        return new ArrayList<Integer>(counts);
    }

    /**
     * nextInt has an exclusive bound, so when find is present the index lands strictly before its
     * first occurrence: for [3,4,6,8,8] with find 8, the result is 0, 1 or 2. Without find, any
     * index can be picked.
     */
    private int pickIndex(List<Integer> list, int find) {
        if (list.indexOf(find) != -1) {
            return new Random().nextInt(list.indexOf(find));
        }

        return new Random().nextInt(list.size());
    }

    /**
     * Groups the sorted counts by value into a LinkedHashMap keyed minValue..maxValue in ascending
     * order, fills each empty value that has occupied neighbours on both sides, and flattens the
     * groups back into an ascending list. Values outside the range are never collected, so they do
     * not reach the returned list.
     */
    private List<Integer> redistributeEmptyBins(List<Integer> result) {

        Collections.sort(result);

        //**collect data**;
        Map<Integer, List<Integer>> allocate = new LinkedHashMap<Integer, List<Integer>>();
        for (int i = minValue; i <= maxValue; i++) {
            if (allocate.get(i) == null) {
                allocate.put(i, new ArrayList<Integer>());
            }
            // Sorting makes equal values contiguous, so the span from the first index to the last
            // index holds exactly the copies of i.
            if (result.contains(i))
                allocate.get(i).addAll(result.subList(result.indexOf(i), result.lastIndexOf(i) + 1));
        }

        Set<Map.Entry<Integer, List<Integer>>> allocateSets = (Set<Map.Entry<Integer, List<Integer>>>) allocate.entrySet();

        // distribute the empty bins
        for(Map.Entry<Integer, List<Integer>> e: allocateSets) {

            // an empty value whose neighbours below and above are both occupied
            // gets one entry, and one entry is removed from the chosen value's list
            if ((allocate.get(e.getKey() - 1) != null && !allocate.get(e.getKey() - 1).isEmpty())
                        && e.getValue().isEmpty()
                        && allocate.get(e.getKey() + 1) != null && !allocate.get(e.getKey() + 1).isEmpty()) {

                // The bin count is kept: with 4:[4,4,4], 5:[] and 6:[6], value 5 gains one entry
                // and value 4 loses one, giving [4,4,5,6]. The sum rises by one, which the next
                // adjustToTotal corrects.
                e.getValue().add(e.getKey());

                // The search starts at minValue and moves only on a strictly larger list, so on
                // ties the lowest value gives up the entry.
                int find = minValue;
                for (Map.Entry<Integer, List<Integer>> le: allocateSets) {
                    if (allocate.get(find).size() <  le.getValue().size()) {
                        find = le.getKey();
                    }
                }

                allocate.get(find).remove(0);
            }
        }

        List<Integer> pageCounts = new ArrayList<Integer>();

        for (Map.Entry<Integer, List<Integer>> e: allocateSets) {
            pageCounts.addAll((Collection<Integer>) e.getValue());
        }

        return pageCounts;
    }

    /**
     * Rejection sampling: rounded draws that are negative, or that would push minValue+value above
     * maxValue, are discarded until size values are accepted.
     */
    private List<Integer> generateGaussianList(int mean, int sd, int size) {
        List<Integer> result = new ArrayList<Integer>();
        while (result.size() < size) {
            int value = (int) Math.round(sampleGaussian(mean, sd));

            if (value < 0 || minValue + value > maxValue) {
                continue;
            }

            result.add(value);
        }

        return result;
    }

    /**
     * Scales a standard normal draw: a mean of 5, an sd of 2 and a draw of -0.8 give 3.4, which
     * the caller rounds to 3.
     */
    private double sampleGaussian(int mean, int sd) {
        Random random = new Random();
        double num = random.nextGaussian(); //Normal distribution with mean = 0, sd = 1.
        return mean + num * sd;
    }
}
