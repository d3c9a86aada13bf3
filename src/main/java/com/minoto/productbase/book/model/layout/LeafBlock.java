/*
 * A block for one stripe of consecutive images placed end to end.
 */
package com.minoto.productbase.book.model.layout;

public class LeafBlock extends Block {

    public LeafBlock(int slots, boolean vertical, LinearMap map) {
        slotCount = slots;
        this.vertical = vertical;
        transform = map;
    }

}
