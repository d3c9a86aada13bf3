/*
 * Loads a URL in an off-screen WebView and waits for the page's script to call Android.onRespond
 * with a string, then reports success, a load error or a timeout to a LoaderCallback. create
 * builds the loader, and load starts both the page and a timer of 15000 ms. Each outcome path
 * cancels the timer, sends a message to CallbackHandler, which forwards only the first message,
 * and queues release, which destroys the WebView at most once on the handler's thread.
 */
package com.minoto.uilib.widget.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.minoto.common.logging.AppLog;

public class WebLoader {
    private final Handler handler;
    private int timeoutMs = 15000;
    private final WebView webView;
    private final Runnable timeoutRunnable;
    private final String url;
    private boolean released = false;

    private WebLoader(Context context, String url, LoaderCallback loaderCallback) {
        this.url = url;
        // The Handler is built without a Looper, so it binds to the calling thread's Looper;
        // create must run on a thread that has one, and callbacks arrive on that thread.
        this.handler = new CallbackHandler(loaderCallback);
        this.webView = new WebView(context);
        webView.setEnabled(true);
        webView.setWebViewClient(new ErrorWebViewClient());
        WebJsRespond jsBridge = new WebJsRespond(new WebJsRespond.OnRespondListener() {
            @Override
            public void onResponded(String response) {
                // This may run on a JavaScript bridge thread, so the result goes to the handler as
                // a message instead of calling the callback directly.
                handler.removeCallbacks(timeoutRunnable);
                Message msg = Message.obtain();
                msg.obj = response;
                msg.what = CallbackHandler.ON_SUCCESS;
                handler.sendMessage(msg);
                release();
            }
        });
        webView.addJsBridge(jsBridge);
        // Created after the bridge because the runnable checks the bridge's responded flag before
        // it reports a timeout.
        this.timeoutRunnable = new TimeoutRunnable(jsBridge);
    }

    public static WebLoader create(Context context, String url, LoaderCallback loaderCallback) {
        return new WebLoader(context, url, loaderCallback);
    }

    public void load() {
        // The timer is posted before loading, so a page that never answers still ends in
        // ON_TIMEOUT after timeoutMs.
        handler.postDelayed(timeoutRunnable, timeoutMs);
        webView.loadUrl(url);
    }

    private void release() {
        // Destruction is posted rather than done inline, so it runs on the handler's thread after
        // the result message that was queued just before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    released = true;
                    webView.destroy();
                }
            }
        });
    }

    private class ErrorWebViewClient extends BaseWebViewClient {
        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            handler.removeCallbacks(timeoutRunnable);
            handler.sendEmptyMessage(CallbackHandler.ON_ERROR);
            release();
            AppLog.debug("InternalWebViewClient", errorCode + "&" + description + "&" + failingUrl);
        }
    }

    private class TimeoutRunnable implements Runnable {
        private WebJsRespond respond;

        private TimeoutRunnable(WebJsRespond respond) {
            this.respond = respond;
        }

        @Override
        public void run() {
            // If a reply has already set the flag, the timeout is not reported, even if the timer
            // fires late; the success message is then the one delivered.
            if (!respond.isResponded()) {
                handler.sendEmptyMessage(CallbackHandler.ON_TIMEOUT);
                release();
            }
        }
    }

    // Delivers only the first result to the callback; later messages are ignored.
    private static class CallbackHandler extends Handler {
        static final int ON_SUCCESS = 3;
        static final int ON_TIMEOUT = 2;
        static final int ON_ERROR = 1;

        boolean handled = false;
        LoaderCallback callback;

        CallbackHandler(LoaderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // For example, if ON_ERROR is processed first it sets handled, and a later ON_SUCCESS
            // from a late script reply returns here without reaching the callback; with a null
            // callback nothing is ever delivered.
            if (handled || callback == null) {
                return;
            }

            switch (msg.what) {
                case ON_SUCCESS:
                    callback.onSuccess((String) msg.obj);
                    break;
                case ON_TIMEOUT:
                    callback.onTimeout();
                    break;
                case ON_ERROR:
                    callback.onError();
                    break;
            }
            // Set after any message, including one with an unknown what value, so the first
            // message of any kind ends delivery.
            handled = true;
            super.handleMessage(msg);
        }
    }

    public interface LoaderCallback {
        void onSuccess(String response);

        void onTimeout();

        void onError();
    }
}
