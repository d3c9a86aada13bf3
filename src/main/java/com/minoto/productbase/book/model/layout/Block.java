/*
 * Base node of a layout tree: orientation, size mapping and image count.
 */
package com.minoto.productbase.book.model.layout;

public class Block {

    public boolean vertical;
    public LinearMap transform;
    public int slotCount;

}
