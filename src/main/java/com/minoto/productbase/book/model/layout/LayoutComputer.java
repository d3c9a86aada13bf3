/*
 * Scores possible placements of a list of images on a page and returns them best first. The
 * constructor caches each image's width/height and height/width ratios. arrange builds split trees
 * from one Stripe covering all images, then turns each tree into two Block trees, one with a row
 * at the root and one with a column. layoutBlock then sizes each block to fit the page through
 * blockSize, centres it, gets one rectangle per image from placeBlock and scores the result. When
 * there are exactly two images, a fixed side-by-side layout from buildPairArrangement is merged
 * into the results. Rectangles, ratios and scale factors are matched to images by their position
 * in sizes.
 */
package com.minoto.productbase.book.model.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayoutComputer {

    private Dimensions pageSize;
    private List<Dimensions> sizes;
    /**
     * x is the gap between neighbours in a row; y is the gap between stacked neighbours.
     */
    private PointF spacing;
    /**
     * Passed to Partition.expand: 0 keeps only the unsplit stripe, and any other value allows
     * every split.
     */
    private int splitDepth;
    /**
     * 0 gives an empty result, a positive value keeps that many of the best arrangements, and a
     * negative value keeps all of them.
     */
    private int keepCount;

    private int count;
    /**
     * Indexed by image position and read by buildBlock and placeBlock; the inverse array holds
     * height/width.
     */
    private double[] aspectRatios;
    private double[] inverseAspectRatios;

    public LayoutComputer(Dimensions pageSize, List<Dimensions> sizes,
                          PointF spacing, int splitDepth, int keepCount) {
        this.pageSize = pageSize;
        this.sizes = sizes;
        this.spacing = spacing;
        this.splitDepth = splitDepth;
        this.keepCount = keepCount;
        this.count = sizes.size();
        // ratios reads the sizes field, so it must run after sizes has been assigned.
        aspectRatios = ratios(false);
        inverseAspectRatios = ratios(true);
    }

    public List<Arrangement> arrange() {
        List<ScaledArrangement> arrangements = new ArrayList<ScaledArrangement>();

        if (keepCount == 0) {
            // this is an invalid setting. zero arrangements will be returned.
            return (List<Arrangement>)(List)arrangements;
        }

        List<Partition> partitions = partitions(count, splitDepth);
        // Each partition yields two blocks, so blocks holds twice as many entries as partitions.
        List<Block> blocks = toBlocks(partitions);
        for (int x = 0; x < blocks.size(); x++) {
            Block block = blocks.get(x);
            // layoutBlock returns null when a region is no larger than its gaps. Null results and
            // NaN scores are dropped before ranking.
            ScaledArrangement arrangement = layoutBlock(block);
            //catch null and NaN values?
            if (arrangement != null && !Double.isNaN(arrangement.score)) {
                arrangements.add(arrangement);
            }
        }


        if (keepCount > 0) {
            // The comparator compares right to left, so the list is sorted with the highest score
            // first.
            Collections.sort(arrangements, new Comparator<Arrangement>() {
                @Override
                public int compare(Arrangement left, Arrangement right) {
                    return (new Double(right.score)).compareTo(left.score);
                }
            });

            // keepCount is capped at the number of arrangements found, or subList throws.
            List<Arrangement> pq = (List<Arrangement>)(List)arrangements.subList(0,Math.min(keepCount, arrangements.size()));
            // Copying the subList view detaches the kept entries from arrangements, so inserting
            // into arr does not change arrangements.
            ArrayList<Arrangement> arr = new ArrayList<Arrangement>(pq);
            // The side-by-side pair is inserted before the first kept entry that scores below it,
            // and the last entry drops out if the list grows past keepCount. Everything
            // before that entry scores at least as high, so the list stays sorted.
            if (sizes.size() == 2) {
                ScaledArrangement aa = buildPairArrangement();
                // The loop breaks right after the insert, because going on iterating after arr has
                // changed would throw ConcurrentModificationException. If arr is empty, or no kept
                // entry scores below the pair, the pair is not added.
                for (Arrangement a : arr ) {
                    if (a.score < aa.score) {
                        // For example, with keepCount 3, scores 0.9, 0.7, 0.5 and a pair score of
                        // 0.8, the pair goes in at index 1 and 0.5 is then trimmed off.
                        arr.add(arr.indexOf(a), aa);
                        if (arr.size() > keepCount) {
                            arr.remove(arr.size() - 1);
                        }
                        break;
                    }
                }
            }

            return arr;
        } else {
            if (sizes.size() == 2) {
                // Here the pair is added before sorting, so it takes its place by score among the
                // rest.
                arrangements.add(buildPairArrangement());
            }

            Collections.sort(arrangements, new Comparator<Arrangement>() {
                @Override
                public int compare(Arrangement left, Arrangement right) {
                    return (new Double(right.score)).compareTo(left.score);
                }
            });
            // The raw cast lets the List<ScaledArrangement> be returned as a List<Arrangement>,
            // which generics do not allow directly.
            return (List<Arrangement>)(List)arrangements;
        }

    }

    /**
     * Returns one ratio per image in sizes order: width/height, or height/width when inverse is
     * set.
     */
    private double[] ratios(boolean inverse) {
        double[] ratios = new double[sizes.size()];
        for (int i = 0; i < sizes.size(); i++) {
            Dimensions d = sizes.get(i);
            ratios[i] = inverse ? d.inverseAspectRatio() : d.aspectRatio();
        }
        return ratios;
    }

    /**
     * maxSplit is the split limit, and only zero stops splitting.
     */
    private List<Partition> partitions(int count, int maxSplit) {
        List<Partition> bag = new ArrayList<Partition>();
        bag.add(new Stripe(count));
        return bag.get(0).expand(maxSplit);
    }

    /**
     * Each partition is built twice, with the root as a row and as a column; buildBlock flips the
     * orientation at each level, so a row's children are columns and a column's children are rows.
     */
    private List<Block> toBlocks(List<Partition> parts) {
        List<Block> blocks = new ArrayList<Block>();
        for (Partition partition : parts) {
            blocks.add(buildBlock(0, partition, false));
            blocks.add(buildBlock(0, partition, true));
        }
        return blocks;
    }

    /**
     * index is the position of the partition's first image, since each node covers consecutive
     * images. In every map, scale and offset turn the block's width into its height, and
     * inverseScale and inverseOffset turn its height into its width.
     */
    private Block buildBlock(int index, Partition partition, boolean vertical) {
        boolean horizontal = !vertical;

        Block block;
        LinearMap map;
        if (partition instanceof Stripe) {
            int count = partition.count;
            if (horizontal) {
                // For a row, width = height * (sum of width/height) + gaps. With ratios 2 and 1
                // and spacing.x 10, the scalar is 3 and the offset is 10, so at height 100 the
                // width is 310: images 200 and 100 wide plus one gap.
                float scalar = 0;
                for (int i = index; i < index + count; i++) {
                    scalar += aspectRatios[i];
                }
                float offset = spacing.x * (count - 1);
                map = new LinearMap(scalar, offset, vertical);
            } else {
                // For a column, height = width * (sum of height/width) + vertical gaps, which is
                // why the map is built with invert set.
                float scalar = 0;
                for (int i = index; i < index + count; i++) {
                    scalar += inverseAspectRatios[i];
                }
                float offset = spacing.y * (count - 1);
                map = new LinearMap(scalar, offset, vertical);
            }

            block = new LeafBlock(count, vertical, map);

        } else {

            PartitionGroup group = (PartitionGroup) partition;
            List<Partition> children = group.getChildren();
            List<Block> blocks = new ArrayList<Block>();
            for (Partition child : children) {
                // Each child gets the opposite orientation. index moves past the child's images so
                // that the next child starts at the following image.
                Block b = buildBlock(index, child, horizontal);
                index += child.count;
                blocks.add(b);
            }

            int gapCount = children.size() - 1;
            // Columns side by side share one height, so the row's width is height * sum(child
            // inverseScale) + sum(child inverseOffset) + spacing.x per gap.
            if (horizontal) {
                float sum = 0;
                float off = spacing.x * gapCount;
                for (Block b : blocks) {
                    sum += b.transform.inverseScale;
                    off += b.transform.inverseOffset;
                }
                map = new LinearMap(sum, off, vertical);
            } else {
                // Rows stacked in a column share one width, so the column's height is width *
                // sum(child scale) + sum(child offset) + spacing.y per gap.
                float sum = 0;
                float off = spacing.y * gapCount;
                for (Block b : blocks) {
                    sum += b.transform.scale;
                    off += b.transform.offset;
                }
                map = new LinearMap(sum, off, vertical);
            }

            block = new CompositeBlock(blocks, vertical, map);

        }

        return block;
    }

    /**
     * Fits the block to the page, centres it, places every image and scores the result. For
     * example, on a 1000x800 page a 1000x500 block gets left 0 and top 150.
     */
    private ScaledArrangement layoutBlock(Block block) {
        Dimensions size = blockSize(block);

        PointF pageMid = new PointF((float) (pageSize.width - size.width) / 2, (float) (pageSize.height - size.height) / 2);
        RectF bounds = new RectF(pageMid.x, pageMid.y, pageMid.x + (float) size.width, pageMid.y + (float) size.height);

        List<RectF> rects = placeBlock(0, bounds, block);
        if (rects == null) {
            return null;
        }

        // coverage
        double boundsArea = bounds.width() * bounds.height();
        // The area counts the whole block, gaps included, relative to the page. The block fits
        // inside the page, so this ratio is at most 1.
        double areaPageRatio = boundsArea / pageSize.area();

        // score based on scale factors
        List<Double> factors = scaleFactors(rects);
        List<Double> logs = new ArrayList<Double>();
        List<Double> logsq = new ArrayList<Double>();
        // Each factor is the original width divided by the placed width. logsq holds log(f^2),
        // which is 2*log(f), so mean2 and sd2 come out as twice mean1 and sd1.
        for (Double factor : factors) {
            logs.add(Math.log(factor));
            logsq.add(Math.log(Math.pow(factor, 2)));
        }

        double mean1 = reduceSum(logs, new BiFunction<Double, Double, Double>() {
            @Override
            public Double apply(Double a, Double b) throws Exception {
                return a + b;
            }
        }) / logs.size();
        // The square root of the summed squared deviations is divided by n after the root is
        // taken, not inside it.
        double sd1 = Math.sqrt(reduceSum(logs, new BiFunction<Double, Double, Double>() {
            @Override
            public Double apply(Double a, Double value) throws Exception {
                return a + Math.pow(value - mean1, 2);
            }
        }))/ logs.size();

        double mean2 = reduceSum(logsq, new BiFunction<Double, Double, Double>() {
            @Override
            public Double apply(Double a, Double b) throws Exception {
                return a + b;
            }
        })/ logsq.size();
        double sd2 = Math.sqrt(reduceSum(logsq, new BiFunction<Double, Double, Double>() {
            @Override
            public Double apply(Double a, Double value) throws Exception {
                return a + Math.pow(value - mean2, 2);
            }
        }))/ logsq.size();

        // Coverage is the square root of the area ratio; for example, a ratio of 0.5 gives about
        // 0.707.
        double coverageFactor = Math.pow(areaPageRatio, (double) 1/2);
        // For factors 2 and 1, the logs are 0.693 and 0, the mean is 0.347, the summed squares are
        // 0.240, the root is 0.490 and sd1 is 0.245. That gives a spread factor of about 0.84 and,
        // with sd2 at 0.490, a squareSpreadFactor of about 0.71. Equal factors give 1 for both.
        double spreadFactor = Math.pow(2, -sd1);
        double squareSpreadFactor = Math.pow(2, -sd2);
        return new ScaledArrangement(rects.toArray(new RectF[rects.size()]), coverageFactor, spreadFactor, squareSpreadFactor);
    }

    /**
     * Splits the page width minus one gap into two equal halves of full page height, then fits
     * each image inside its half with its aspect ratio kept and centres it there.
     */
    private ScaledArrangement buildPairArrangement() {

        // arrange calls this only when sizes has exactly two entries.
        if (count != 2) {
            return null;
        }

        Dimensions bounds = new Dimensions((pageSize.width - (double) spacing.x) / 2, pageSize.height);
        double boundsRatio = bounds.aspectRatio();
        Dimensions size1;
        RectF bounds1;
        double aspectRatio1 = sizes.get(0).aspectRatio();
        // An image wider than its half fills the half's width; a taller one fills the height. For
        // example, on a 1000x800 page with a gap of 20, each half is 490x800 (ratio 0.6125): an
        // image of ratio 1.5 becomes 490x326.7 at y 236.7, and one of ratio 0.5 becomes 400x800.
        if (aspectRatio1 > boundsRatio) {
            size1 = new Dimensions(bounds.width, bounds.width / aspectRatio1);
        } else if (aspectRatio1 < boundsRatio) {
            size1 = new Dimensions(bounds.height * aspectRatio1, bounds.height);
        } else {
            size1 = bounds;
        }
        double x1 = (bounds.width - size1.width) / 2;
        double y1 = (bounds.height - size1.height) / 2;
        bounds1 = new RectF((float) x1, (float) y1, (float) (x1 + size1.width), (float) (y1 + size1.height));

        Dimensions size2;
        RectF bounds2;
        double aspectRatio2 = sizes.get(1).aspectRatio();
        if (aspectRatio2 > boundsRatio) {
            size2 = new Dimensions(bounds.width, bounds.width / aspectRatio2);
        } else if (aspectRatio2 < boundsRatio) {
            size2 = new Dimensions(bounds.height * aspectRatio2, bounds.height);
        } else {
            size2 = bounds;
        }
        // The second image starts after the first half and the gap; in that example x2 = 490 + 20
        // + 45 = 555.
        double x2 = bounds.width + (double)spacing.x + (bounds.width - size2.width) / 2;
        double y2 = (bounds.height - size2.height) / 2;
        bounds2 = new RectF((float) x2, (float) y2, (float) (x2 + size2.width), (float) (y2 + size2.height));

        // Coverage here counts only the two images' areas, while layoutBlock counts the whole
        // block bounds.
        double boundsArea = size1.area() + size2.area();
        double areaPageRatio = boundsArea / pageSize.area();

        // These scales are placed width over original width, the inverse of scaleFactors. The logs
        // flip sign, but squared deviations do not, so the spread matches layoutBlock's formula.
        double scale1 = size1.width / sizes.get(0).width;
        double scale2 = size2.width / sizes.get(1).width;

        double x1l = Math.log(scale1);
        double x2l = Math.log(scale2);

        double mean = (x1l + x2l) / 2; // remember to divide by N
        double sd = Math.sqrt(Math.pow(x1l - mean, 2) + Math.pow(x2l - mean, 2)) / 2; // remember to divide by N
        double mean2 = (2 * x1l + 2 * x2l) / 2; // remember to divide by N
        double sd2 = Math.sqrt(Math.pow(2 * x1l - mean2, 2) + Math.pow(2 * x2l - mean2, 2)) / 2; // remember to divide by N

        double coverageFactor = Math.pow(areaPageRatio, (double) 1 / 2);
        double spreadFactor = Math.pow(2, -sd);
        double squareSpreadFactor = Math.pow(2, -sd2);

        return new ScaledArrangement(new RectF[]{bounds1, bounds2}, coverageFactor, spreadFactor, squareSpreadFactor);
    }

    /**
     * With no scheduler, fromIterable emits on the subscribing thread, so result[0] is set before
     * the method returns. The one-element array lets the anonymous consumer store the value, and
     * an empty list yields the seed 0.
     */
    private double reduceSum(List<Double> list, final BiFunction<Double, Double, Double> function) {
        final double[] result = new double[1];
        Observable.fromIterable(list)
                .reduce((double) 0, function)
                .subscribe(new Consumer<Double>() {
                    @Override public void accept(Double aDouble) throws Exception {
                        result[0] = aDouble;
                    }
                });
        return result[0];
    }

    /**
     * zip pairs images and rectangles by position and stops at the shorter list; this runs
     * synchronously, like reduceSum.
     */
    private List<Double> scaleFactors(List<RectF> list) {
        final List<Double> factors = new ArrayList<Double>();
        Observable.zip(
            Observable.fromIterable(sizes), Observable.fromIterable(list),
            new BiFunction<Dimensions, RectF, Double>() {
                @Override public Double apply(Dimensions dimensions, RectF rectF) throws Exception {
                    return dimensions.width / rectF.width();
                }
            })
            .subscribe(new Consumer<Double>() {
                @Override public void accept(Double d) throws Exception {
                    factors.add(d);
                }
            });
        return factors;
    }

    /**
     * First tries the full page height; if the resulting width does not fit, it uses the full page
     * width. For example, with a row map with inverseScale 3 and inverseOffset 10 on a 1000x800
     * page, height 800 needs width 2410, so it falls back to width 1000 and height 1000/3 - 10/3 =
     * 330.
     */
    private Dimensions blockSize(Block block) {
        LinearMap map = block.transform;
        double verticalSize = pageSize.height;
        double verticalWidth = verticalSize * map.inverseScale + map.inverseOffset;
        if (verticalWidth <= pageSize.width) return new Dimensions(verticalWidth, verticalSize);
        double horizontalSize = pageSize.width;
        double horizontalHeight = horizontalSize * map.scale + map.offset;
        if (horizontalHeight <= pageSize.height) return new Dimensions(horizontalSize, horizontalHeight);
        return null;
    }

    /**
     * start is the index of the block's first image. Rectangles come back in image order, or the
     * result is null if any region is no larger than the gaps it must hold.
     */
    private List<RectF> placeBlock(int start, RectF bounds, Block block) {
        boolean horizontal = !block.vertical;

        List<RectF> result = new ArrayList<RectF>();

        if (block instanceof LeafBlock) {
            if (horizontal) {
                float boundsValue = bounds.width();
                // Every image in a row takes the full bounds height and a width from its ratio;
                // the cursor then moves right by that width plus one gap.
                double totalGap = spacing.x * (block.slotCount - 1);
                if (boundsValue <= totalGap) return null;

                PointF cp = new PointF(bounds.left, bounds.top);
                float imageHeight = bounds.height();

                for (int i = start; i < block.slotCount + start; i++) {
                    double imageWidth = imageHeight * aspectRatios[i];
                    RectF imageRect = new RectF(cp.x, cp.y, (float) (cp.x + imageWidth), cp.y + imageHeight);
                    result.add(imageRect);
                    cp.x = (float) (cp.x + (imageWidth + spacing.x));
                }
            } else {
                float boundsValue = bounds.height();
                // Every image in a column takes the full bounds width and a height from its ratio;
                // the cursor then moves down by that height plus one gap.
                double totalGap = spacing.y * (block.slotCount - 1);
                if (boundsValue <= totalGap) return null;

                PointF cp = new PointF(bounds.left, bounds.top);
                float imageWidth = bounds.width();

                for (int i = start; i < block.slotCount + start; i++) {
                    double imageHeight = imageWidth * inverseAspectRatios[i];
                    RectF imageRect = new RectF(cp.x, cp.y, cp.x + imageWidth, (float) (cp.y + imageHeight));
                    result.add(imageRect);
                    cp.y = (float) (cp.y + (imageHeight + spacing.y));
                }
            }
        } else {
            CompositeBlock compositeBlock = (CompositeBlock) block;
            if (horizontal) {
                float boundsValue = bounds.width();
                double totalGap = spacing.x * (compositeBlock.children.size() - 1);
                if (boundsValue <= totalGap) return null;

                PointF cp = new PointF(bounds.left, bounds.top);
                float imageHeight = bounds.height();

                for (Block subblock : compositeBlock.children) {
                    // Each child column gets the width its inverse map gives at this height. start
                    // moves past the child's images, and a failed child fails the whole block.
                    double imageWidth = imageHeight * subblock.transform.inverseScale + subblock.transform.inverseOffset;
                    RectF imageRect = new RectF(cp.x, cp.y, (float) (cp.x + imageWidth), cp.y + imageHeight);
                    List<RectF> subrectList = placeBlock(start, imageRect, subblock);
                    if (subrectList != null && subrectList.size() > 0) {
                        result.addAll(subrectList);
                        cp.x = (float) (cp.x + (imageWidth + spacing.x));
                        start += subblock.slotCount;
                    } else {
                        return null;
                    }
                }
            } else {
                float boundsValue = bounds.height();
                double totalGap = spacing.y * (compositeBlock.children.size() - 1);
                if (boundsValue <= totalGap) return null;

                PointF cp = new PointF(bounds.left, bounds.top);
                float imageWidth = bounds.width();

                for (Block subblock : compositeBlock.children) {
                    // Each child row gets the height its map gives at this width, and the handling
                    // is otherwise the same as in the horizontal branch.
                    double imageHeight = imageWidth * subblock.transform.scale + subblock.transform.offset;
                    RectF imageRect = new RectF(cp.x, cp.y, cp.x + imageWidth, (float) (cp.y + imageHeight));
                    List<RectF> subrectList = placeBlock(start, imageRect, subblock);
                    if (subrectList != null && subrectList.size() > 0) {
                        result.addAll(subrectList);
                        cp.y = (float) (cp.y + (imageHeight + spacing.y));
                        start += subblock.slotCount;
                    } else {
                        return null;
                    }
                }
            }
        }
        return result;
    }

}
