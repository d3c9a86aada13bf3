package com.minoto.productbase.book.widget.preview.curl;

/**
 * Hears what a CurlView's page curl does: when a curl starts, when it turns to another page, and
 * when its animation has come to rest.
 */
public interface CurlListener {
    void onCurlStarted(CurlView view);

    /**
     * The curl has turned to this page; the view's current index is already set to it.
     */
    void onCurlPageChanging(int page, CurlView curlView);

    void onCurlAnimationEnd();
}
