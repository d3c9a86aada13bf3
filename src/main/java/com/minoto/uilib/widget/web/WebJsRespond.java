/*
 * Object exposed to page JavaScript that records that a reply arrived and forwards that reply to
 * its listener. WebLoader reads the recorded flag to tell a timeout from a success.
 */
package com.minoto.uilib.widget.web;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

public class WebJsRespond implements Serializable {
    private boolean mIsResponded = false;
    private OnRespondListener mOnRespondListener;

    public WebJsRespond(OnRespondListener onRespondListener) {
        mOnRespondListener = onRespondListener;
    }

    @JavascriptInterface
    public void onRespond(String resp) {
        // The flag is set before the listener runs, so isResponded already returns true while the
        // reply is being delivered.
        mIsResponded = true;
        if (mOnRespondListener != null) {
            mOnRespondListener.onResponded(resp);
        }
    }

    boolean isResponded() {
        return mIsResponded;
    }

    public interface OnRespondListener {
        void onResponded(String response);
    }
}
