package com.minoto.book.activity;

public interface SizePickListener {
    void onSizePicked(int sizeIndex);
}
