/*
 * Base for split trees: count is the number of images covered, and expand lists the alternatives.
 */
package com.minoto.productbase.book.model.layout;

import java.util.List;

abstract class Partition {

    protected int count;

    abstract List<Partition> expand(int maxSplit);

}
