/*
 * A block whose children sit side by side or are stacked. Its slotCount is the sum of the
 * children's counts, taken once at construction.
 */
package com.minoto.productbase.book.model.layout;

import java.util.List;

public class CompositeBlock extends Block {

    public List<Block> children;

    public CompositeBlock(List<Block> blocks, boolean vertical, LinearMap map) {
        children = blocks;
        this.vertical = vertical;
        this.transform = map;
        this.slotCount = 0;
        for(Block block : children) {
            slotCount += block.slotCount;
        }
    }

}
