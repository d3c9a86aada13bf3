package com.minoto.book.model;

import com.minoto.common.project.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Images are split into two sets by shotTime, and each set is grouped on its own. The only
 * exception is chunkBatches, which splits the whole sorted list.
 */
public class ImageGrouper {
    // this groups a list by time
    // proportional to the passing of time
    // each leaf group has between min and max images
    public int minGroups;
    public int maxGroups;
    public int minSize;
    public int maxSize;
    public ImageGrouper(int minGroups, int maxGroups, int minSize, int maxSize) {
        this.minGroups = minGroups;
        this.maxGroups = maxGroups;
        this.minSize = minSize;
        this.maxSize = maxSize;
    }

    /**
     * Returns null when any bound is out of range. Otherwise a new Batcher is built for each call,
     * so no grouping state is kept between calls. The caller's list is sorted in place, and images
     * with no shot time get one stamped on them.
     */
    public List<List<Image>> group(List<Image> images) {
        List<List<Image>> groups = null;
        if(minGroups < 1 || maxGroups < minGroups || minSize < 1 || maxSize < minSize) {
            return groups;
        }
        return new Batcher(minGroups, maxGroups, minSize, maxSize, images).batch();
    }


    class Batcher {
        // the batch function is a top level function
        // the batcher class exist to keep group and minGroup in scope with the helper functions

        public int minGroups;
        public int maxGroups;
        public int minSize;
        public int maxSize;

        private List<Image> images;
        private List<Image> untimed = new ArrayList<>();
        private List<Image> timed = new ArrayList<>();

        public Batcher(int minGroups, int maxGroups, int minSize, int maxSize, List<Image> images) {
            this.minGroups = minGroups;
            this.maxGroups = maxGroups;
            this.minSize = minSize;
            this.maxSize = maxSize;

            this.images = images;
            // Images with shotTime > 0 go to untimed. The rest are stamped with the current time
            // and go to timed. Both lists are filled before the sort and are then sorted by
            // shot time as well.
            for (Image image: images) {
                if (image.shotTime > 0) {
                    untimed.add(image);
                } else {
                    image.shotTime = System.currentTimeMillis();
                    timed.add(image);
                }
            }
            // Sorts the caller's list in place. Collections.sort is stable, so images with equal
            // times keep their input order.
            Comparator<Image> byShotTime = new Comparator<Image>() {
                @Override
                public int compare(Image imageL, Image imageR) {
                    return Long.valueOf(imageL.shotTime).compareTo(imageR.shotTime);
                }
            };
            Collections.sort(images, byShotTime);
            Collections.sort(untimed, byShotTime);
            Collections.sort(timed, byShotTime);
        }

        /**
         * The first strategy that returns a non-empty list wins. A null result and an empty result
         * are both treated as a failure.
         */
        private List<List<Image>> batch() {
            // try to batch the images in a few different ways.
            // cascade through each opportunity to batch

            List<List<Image>> groups = null;

            // handle the corner case that they are in groups of one or two.
            groups = pairBatches();
            if (groups != null && groups.size() > 0) {
                return groups;
            }

            groups = balancedBatches();
            if (groups != null && groups.size() > 0) {
                return groups;
            }

            groups = sizedBatches();
            if (groups != null && groups.size() > 0) {
                return groups;
            }

            groups = boundedBatches();
            if (groups != null && groups.size() > 0) {
                return groups;
            }

            groups = chunkBatches();
            if (groups != null && groups.size() > 0) {
                return groups;
            }

            groups = fixedChunks();
            if (groups != null && groups.size() > 0) {
                return groups;
            }

            return null;
        }

        private List<List<Image>> pairBatches() {
            // if there are less than minGroups * 2 pair images into groups
            if (images.size() > minGroups * 2) {
                return null;
            }
            List<List<Image>> groups = new ArrayList<>();
            List<Image> batch = new ArrayList<>();
            for (Image image : images) {
                batch.add(image);
                if (batch.size() == 2) {
                    // The batch list is copied because it is cleared and reused. The final batch
                    // is added without a copy because it is never reused.
                    groups.add(new ArrayList(batch));
                    batch.clear();
                }
            }
            if (batch.size() > 0) {
                groups.add(batch);
            }
            if (groups.size() > minGroups) {
                return null;
            }
            return groups;
        }

        private List<List<Image>> balancedBatches() {
            // split minGroups between the two image sets in proportion to their sizes
            // total groups can never be more than minGroups
            int minImages = minGroups;
            // The second term in each max stops the other set from needing more groups than it has
            // images. For example, with minGroups 4, maxSize 5, untimed 6 and timed 3:
            // untimedGroups = max(2, 1) = 2 and totalGroups = max(1, -2) + 2 = 3.
            int untimedGroups = Math.max(ceilDiv(untimed.size(), maxSize), minImages - timed.size());
            int totalGroups = Math.max(ceilDiv(timed.size(), maxSize), minImages - untimed.size()) + untimedGroups;
            if (totalGroups > minImages) {
                return null;
            }

            // Spare groups are handed out in proportion to the untimed share. In the example
            // above, 2 + randomRound(1 * 6 / 9) gives 2 or 3. round never goes above minGroups
            // minus the timed lower bound, and the total is always minGroups.
            int round = (int) (untimedGroups + randomRound((double) ((minImages - totalGroups) * untimed.size()) / images.size()));
            List<List<Image>> groups = splitByCount(round);
            List<List<Image>> tGroups = untimedBatches(minImages - round);
            groups.addAll(tGroups);
            return groups;
        }

        private List<List<Image>> sizedBatches() {
            // one group per minSize images of each set, at most maxGroups in total
            int uCount = ceilDiv(untimed.size(), minSize);
            int tCount = ceilDiv(timed.size(), minSize);
            if (uCount + tCount > maxGroups) {
                return null;
            }

            List<List<Image>> groups = splitByCount(uCount);
            List<List<Image>> tGroups = untimedBatches(tCount);
            groups.addAll(tGroups);
            return groups;
        }

        private List<List<Image>> boundedBatches() {
            // same as balancedBatches, using maxGroups groups
            int maxImages = maxGroups;
            int untimedGroups = Math.max(ceilDiv(untimed.size(), maxSize), maxImages - timed.size());
            int totalGroups = Math.max(ceilDiv(timed.size(), maxSize), maxImages - untimed.size()) + untimedGroups;
            if (totalGroups > maxImages) {
                return null;
            }

            int round = (int) (untimedGroups + randomRound((double) ((maxImages - totalGroups) * untimed.size()) / images.size()));
            List<List<Image>> groups = splitByCount(round);
            List<List<Image>> tGroups = untimedBatches(maxImages - round);
            groups.addAll(tGroups);
            return groups;
        }

        private List<List<Image>> chunkBatches() {
            // split all images into maxGroups groups when they fit
            int extras = images.size();
            // fits on page
            if (extras <= maxSize * maxGroups) {
                return splitList(images, maxGroups);
            }
            return null;
        }

        /**
         * This is only reached when images exceed maxSize * maxGroups. Images past that count are
         * left out. For example, 23 images with maxSize 5 and maxGroups 4 give four groups of 5,
         * and 3 images are dropped.
         */
        private List<List<Image>> fixedChunks() {
            // fill groups of maxSize in order until maxGroups groups are made
            List<List<Image>> chunks = new ArrayList<>();
            int used = 0;
            while (used < images.size()) {
                int remaining = images.size() - used;
                int chunkSize = Math.min(remaining, maxSize);
                List<Image> batch = new ArrayList<>();
                for (int c = used; c < used + chunkSize; c++) {
                    batch.add(images.get(c));
                }
                chunks.add(batch);
                used += chunkSize;

                if (chunks.size() >= maxGroups) {
                    return chunks;
                }
            }
            return chunks;
        }

        /**
         * A gap of zero gives weight 0, and an 8-hour gap gives 1 - 0.25 = 0.75.
         */
        private double timeWeight(long seconds) {
            // Using a half life of four hours for the shot times difference
            // The weight asymptotically approaches 1
            return 1.0 - Math.pow(0.5, seconds / (4.0 * 60 * 60));

        }

        private List<List<Image>> splitByCount(int splits) {
            // splits the untimed list into the given number of groups,
            // weighting the split points by the gaps between shot times
            List<List<Image>> groups = new ArrayList<>();
            int used = 0;
            if (splits == 0) {
                return groups;
            }
            if (splits == 1) {
                // The untimed field itself is returned here, not a copy.
                groups.add(untimed);
                return groups;
            }
            if (splits == untimed.size()) {
                // one image to each group
                for (Image image: untimed) {
                    List<Image> batch = new ArrayList<>();
                    batch.add(image);
                    groups.add(batch);
                }
            } else {
                // For example, 10 images in 3 splits gives fMean 3.33, iMin 3 and iMax 4 (when
                // maxSize >= 4).
                double fMean = (double) untimed.size() / splits;
                int iMin = (int)Math.max(Math.min(Math.ceil(fMean * 0.75), Math.floor(fMean)), 1);
                int iMax = (int)Math.min(Math.max(Math.floor(fMean * 1.25), Math.ceil(fMean)), maxSize);
                double fMeanR = fMean + 0.5;
                double fSigma = fMeanR / 3.0;
                List<Double> pMeans = new ArrayList<>();
                for (int c = iMin; c <= iMax + 1; c++) {
                    pMeans.add(normalCdf((double)c - fMeanR) / fSigma);
                }

                List<Double> weights = new ArrayList<>();
                List<Double> ends = pMeans.subList(1, pMeans.size());
                List<Double> starts = pMeans.subList(0, pMeans.size() - 1);
                for (int c = 0; c < ends.size(); c++) {
                    weights.add(ends.get(c) - starts.get(c));
                }
                long[] aTimes;
                //Weight p on the difference between shotTimeStamps
                while (groups.size() < splits) {
                    int remaining = untimed.size() - used;
                    int remainingGroups = splits - groups.size() - 1;
                    // lay down the minimums
                    int rMax = remaining - remainingGroups * iMax;
                    int rMin = remaining - remainingGroups * iMin;
                    int rGlobalMin = Math.max(rMax, iMin);
                    int rGlobalMax = Math.min(rMin, iMax);
                    if (rGlobalMin == rGlobalMax) {
                        // there is no randomness allowed in this group
                    } else {
                        // there are multiple posisbilities
                        int rCount = rGlobalMax - rGlobalMin + 1;
                        aTimes = new long[rCount];
                        // iMin >= 1, so the index before the first candidate cut always exists.
                        // Each entry of aTimes is the gap, in seconds, that a cut at that size
                        // would fall on.
                        Image prev = untimed.get(used + rGlobalMin - 1);
                        for (int c = used + rGlobalMin; c <= used + rGlobalMax; c++ ) {
                            Image current = untimed.get(c);
                            long seconds = (current.shotTime - prev.shotTime) / 1000;
                            aTimes[c - used - rGlobalMin] = seconds;
                            prev = current;
                        }

                        // weight the probabilities
                        Double[] aWeights = new Double[aTimes.length];
                        for (int c = 0; c < aWeights.length; c++) {
                            aWeights[c] = Math.sqrt(weights.get(rGlobalMin - iMin + c) * timeWeight(aTimes[c]));
                        }
                        // pickWeighted returns at most rCount - 1, so the size never exceeds
                        // rGlobalMax.
                        rGlobalMin += pickWeighted(aWeights);
                    }
                    List<Image> batch = new ArrayList<>();
                    for (int c = used;  c < used + rGlobalMin; c++) {
                        batch.add(untimed.get(c));
                    }
                    groups.add(batch);
                    used += rGlobalMin;
                }
            }
            return groups;
        }

        /**
         * Splits the timed list.
         */
        private List<List<Image>> untimedBatches(int splits) {
            return splitList(timed, splits);
        }

        private List<List<Image>> splitList(List<Image> list, int scatters) {
            // splits the list in order into the given number of groups,
            // each of a random size between iMin and iMax
            List<List<Image>> groups = new ArrayList<>();
            if (scatters == 0) {
                return groups;
            }
            if (scatters == 1) {
                // The list passed in is returned as the single group, not a copy.
                groups.add(list);
                return groups;
            }
            if (scatters == list.size()) {
                for (Image image: list) {
                    List<Image> batch = new ArrayList<>();
                    batch.add(image);
                    groups.add(batch);
                }
            } else {

                double fMean = (double) list.size() / scatters;
                int iMin = (int)Math.max(Math.min(Math.ceil(fMean * 0.75), Math.floor(fMean)), 1);
                int iMax = (int)Math.min(Math.max(Math.floor(fMean * 1.25), Math.ceil(fMean)), maxSize);
                double fMeanR = fMean + 0.5;
                double fSigma = fMeanR / 3.0;
                List<Double> pMeans = new ArrayList<>();
                for (int c = iMin; c <= iMax + 1; c++) {
                    pMeans.add(normalCdf((double)c - fMeanR) / fSigma);
                }

                List<Double> weights = new ArrayList<>();
                List<Double> ends = pMeans.subList(1, pMeans.size());
                List<Double> starts = pMeans.subList(0, pMeans.size() - 1);
                for (int c = 0; c < ends.size(); c++) {
                    weights.add(ends.get(c) - starts.get(c));
                }

                int used = 0;
                while (groups.size() < scatters) {
                    int remaining = list.size() - used;
                    int remainingGroups = scatters - groups.size() - 1;
                    // lay down the minimums
                    int rMax = remaining - remainingGroups * iMax;
                    int rMin = remaining - remainingGroups * iMin;
                    int rGlobalMin = Math.max(rMax, iMin);
                    int rGlobalMax = Math.min(rMin, iMax);
                    if (rGlobalMin == rGlobalMax) {
                        // there is no randomness allowed in this group
                    } else {
                        // there are multiple posisbilities
                        int rRandMin = pickWeighted(weights.toArray(new Double[weights.size()]));
                        int count = iMin + rRandMin;
                        // The drawn size is clamped to the limits that keep the remaining groups
                        // fillable.
                        int rCount = Math.min(Math.max(count, rGlobalMin), rGlobalMax);
                        rGlobalMin = rCount;
                    }
                    List<Image> batch = new ArrayList<>();
                    for (int c = used;  c < used + rGlobalMin; c++) {
                        batch.add(list.get(c));
                    }
                    groups.add(batch);
                    used += rGlobalMin;
                }
            }
            return groups;
        }

        /**
         * y must not be zero. For example, ceilDiv(7, 3) = 6 / 3 + 1 = 3, and ceilDiv(0, y) = 0.
         */
        private int ceilDiv(int x, int y){
            return x != 0 ? (x-1)/y + 1 : 0;
        }

        /**
         * weights must hold at least one entry, or nextInt(0) throws. The result is always in [0,
         * weights.length - 1], and the last index takes whatever the dividers leave.
         */
        private int pickWeighted(Double[] weights) {
            // if there are n groups, there are only n-1 dividers
            // uses the probability mass function of each weight.
            // if one is 0 the probability is 0
            // if any are negative the set is random
            // if all are 0 the set is random
            // competes for range(0, 1 (a int... 0-2147483645))
            double range = 0;
            for (double weight: weights) {
                if (weight < 0.0) {
                    range = 0;
                    break;
                }
                range += weight;
            }
            // there are no weights so it is random
            if (range == 0) {
                return new Random().nextInt(weights.length);
            }
            int maxRange = Integer.MAX_VALUE - 2;
            int rand = new Random().nextInt(maxRange);


            double[] dividers = new double[weights.length - 1];
            for (int c = 0; c < dividers.length; c++) {
                dividers[c] = weights[c];
            }
            // each iteration subtract from rand.
            for (int c = 0; c < dividers.length; c++) {
                int pieceRange = (int)Math.round(dividers[c] / range * (double)maxRange);
                if (rand <= pieceRange) {
                    return c;
                }
                rand -= pieceRange;
            }
            return weights.length - 1;
        }


        /**
         * Returns floor + 1 with a probability equal to the fractional part. For example, 2.3
         * gives 3 about 30% of the time. Whole numbers are returned unchanged.
         */
        private double randomRound(double x) {
            // round up or down randomly in proportion
            // to closeness
            double floored = Math.floor(x);
            if (floored == x) {
                return x;
            }
            int maxRand = Integer.MAX_VALUE - 2;
            if ((x - floored) <= new Random().nextInt(maxRand) / (double) (Integer.MAX_VALUE - 1)) {
                return floored;
            } else {
                return floored + 1;
            }
        }

        private double normalCdf(double x) {
            // approximates the cumulative distribution function
            // of the standard normal distribution (mean zero, unit variance)
            double c1 = 0.254829592;
            double c2 = -0.284496736;
            double c3 = 1.421413741;
            double c4 = -1.453152027;
            double c5 = 1.061405419;
            double p = 0.3275911;
            if (x == 0.0) {
                return 0.5;
            }
            double retval;
            // The series works on |x| / sqrt(2), and the sign then picks (1 + value) / 2 or (1 -
            // value) / 2.
            int sign = (x > 0) ? 1 : -1;
            double y = Math.abs(x) / Math.sqrt(2.0);
            double t = 1.0 / (1.0 + p * Math.abs(x) / Math.sqrt(2.0));

            retval = 1.0 - t * (c1 + t * (c2 + t * (c3 + t * (c4 + t * c5))))  * Math.exp(-y*y);
            if (sign == 1) {
                retval = (1.0 + retval) / 2.0;
            } else {
                retval = (1.0 - retval) / 2.0;
            }
            return retval;
        }




    }
}
