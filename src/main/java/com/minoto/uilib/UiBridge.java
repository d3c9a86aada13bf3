package com.minoto.uilib;

/**
 * The loading indicator as the book module drives it (BookModuleProvider.getUiBridge).
 */
public interface UiBridge {
    void showLoading();

    void hideLoading();
}
