package com.minoto.productbase.book.widget.preview.flip;

/**
 * What a FlipView shows when it is dragged past its first or last page: an edge glow, or pages
 * that follow the finger a damped distance and spring back.
 */
public enum OverFlipMode {
    GLOW, RUBBER_BAND
}
