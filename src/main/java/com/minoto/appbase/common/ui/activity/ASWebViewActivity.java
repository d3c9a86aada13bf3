/*
 * Opens a web page in a WebView under a toolbar, with the URL, the title and an optional Download
 * button taken from the launching intent. createIntentWithTitleRes resolves a string resource
 * first and falls back to an empty title. onCreate configures zoom and a wide viewport, shows a
 * loading state and loads the URL; the back key walks web history before leaving. Download saves
 * the URL's content as the title plus ".pdf" in the public Downloads area on an IO thread and
 * reports the outcome on the main thread. A flag blocks overlapping downloads, and onDestroy
 * disposes the subscription. PageWebViewClient decides where tapped links go.
 */
package com.minoto.appbase.common.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.minoto.appbase.R;
import com.minoto.appbase.common.ui.helper.DeepLinkRouter;
import com.minoto.common.utils.PathUtils;
import com.minoto.network.util.HostConfig;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.resources.loader.WebFileDownloader;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.widget.ToolbarButton;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.ToastBuilder;
import com.minoto.uilib.widget.web.LoadingWebViewClient;
import com.minoto.uilib.widget.web.LoggingChromeClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 普通的WEB页面打开
 * 使用BaseActivity 中的ZnoToolbar 实现 普通页面
 */
public class ASWebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "com.minoto.photobooks.base.ui.activity.WebViewActivity.EXTRA_URL";
    private static final String EXTRA_TITLE = "com.minoto.photobooks.base.ui.activity.WebViewActivity.EXTRA_TITLE";

    private static final String EXTRA_CAN_DOWNLOAD_FLAG = "com.minoto.photobooks.base.ui.activity.WebViewActivity.EXTRA_CAN_DOWNLOAD_FLAG";

    public static Intent createIntentWithTitleRes(final Context context, final String url, final int titleId) {
        String title = "";
        try {
            // Any failure here leaves the title empty. TitleChromeClient then shows the page's own
            // title instead.
            title = context.getResources().getString(titleId);
        } catch (Exception e) {
            // Ignored
        }
        return createIntent(context, url, title);
    }

    /**
     * @param context 页面上下文
     * @param url     页面链接
     * @param title   页面标题
     * @return intent
     */
    public static Intent createIntent(final Context context, final String url, String title) {
        final Intent webIntent = new Intent();
        webIntent.setClass(context, ASWebViewActivity.class);
        webIntent.putExtra(EXTRA_URL, url);
        webIntent.putExtra(EXTRA_TITLE, title);
        return webIntent;
    }

    public static Intent createDownloadableIntent(final Context context, final String url, final String title, boolean canDownload) {
        Intent intent = createIntent(context, url, title);
        // Only intents built here can set the flag. onCreate reads it with a default of false, so
        // createIntent gives no Download button.
        intent.putExtra(EXTRA_CAN_DOWNLOAD_FLAG, canDownload);
        return intent;
    }

    private WebView webView;
    private ToastBuilder toast;
    private String url;
    private String title;
    private boolean canDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        toast = new ToastBuilder(this);
        url = getIntent().getStringExtra(EXTRA_URL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        canDownload = getIntent().getBooleanExtra(EXTRA_CAN_DOWNLOAD_FLAG, false);

        // The activity title is set only from a non-empty extra. Otherwise TitleChromeClient fills
        // it in once the page reports a title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        ZnoToolbar toolbar = findViewById(R.id.toolbar);
        TextView toolBarTitleTv = findViewById(R.id.tool_bar_title);
        String showTitle = title;
        if(!TextUtils.isEmpty(showTitle)) {
            // The toolbar label is cut to 15 characters plus "...". A 20-character title shows its
            // first 15 characters followed by "...", while a 15-character title is shown
            // unchanged.
            if (showTitle.length() > 15) {
                showTitle = title.substring(0, 15) + "...";
            }
        }
        toolBarTitleTv.setText(showTitle);
        if (canDownload) {
            ToolbarButton button = toolbar.addButton(Gravity.RIGHT);
            button.setText("Download").setOnClickListener(view -> onDownloadClick(view));
        }

        webView = (WebView) findViewById(R.id.web_view);

        // Without a web_view in the layout nothing is configured or loaded.
        if (webView != null) {
            final PageWebViewClient pageClient = new PageWebViewClient();
            webView.setWebViewClient(pageClient);
            webView.setWebChromeClient(new TitleChromeClient());

            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            if (!TextUtils.isEmpty(url)) {

                // The loading state is shown before loadUrl so it is visible from the first
                // request. Cancelling it finishes the activity, as set in the PageWebViewClient
                // constructor.
                pageClient.showLoading(webView);
                webView.loadUrl(url);

            }
        }

    }

    private void onDownloadClick(View view) {
        startDownload();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history while it can go back. Only then does the
        // default back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Read and written on the main thread only. startDownload sets it, and the observer clears it
     * on both completion and error.
     */
    private boolean downloading = false;

    private void startDownload() {
        // Only one download at a time. The flag is read and set on the main thread and cleared in
        // onComplete or onError.
        if (downloading) {
            showToast("It's already downloading");
            return;
        } else {
            showToast("Download Start");
            downloading = true;
        }
        // Delivered on the main thread by observeOn. Success or failure shows a long toast, and
        // both end paths reset the flag.
        LoggingObserver<Boolean> observer = new LoggingObserver<Boolean>() {
            @Override
            public void onNext(Boolean success) {
                super.onNext(success);
                if (success) {
                    showToastWithDuration("The Download is complete. Please go to the Download directory", Toast.LENGTH_LONG);
                } else {
                    showToastWithDuration("The Download failed", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                downloading = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                downloading = false;
                showToastWithDuration("The Download failed", Toast.LENGTH_LONG);
            }
        };
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean success;
                // On Android 10 (API 29) and later the file goes into the MediaStore Downloads
                // collection, marked pending while it is written. Older versions write straight to
                // a path in the public Downloads directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    ContentValues values = new ContentValues();
                    // The name is always the title plus ".pdf": a title of "Guide" gives
                    // "Guide.pdf".
                    values.put(MediaStore.Downloads.DISPLAY_NAME, title + ".pdf");
                    values.put(MediaStore.Downloads.IS_PENDING, 1);

                    WebFileDownloader downloader = new WebFileDownloader(url, null);
                    success = downloader.saveToMediaStore(getContentResolver(), values, collection);
                } else {
                    String filePath = PathUtils.join(new String[]{Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), title + ".pdf"});
                    WebFileDownloader downloader = new WebFileDownloader(url, filePath);
                    success = downloader.download();
                }
                // Emits one boolean and then completes. An exception thrown by the downloader
                // reaches onError instead.
                emitter.onNext(success);
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer);
        // Adding the observer here is what lets onDestroy cancel a running download's callbacks.
        disposables.add(observer);

    }

    private void showToast(String text) {
        toast.setGravity(Gravity.CENTER, 0, 0)
                .showText(text);
	}

    private void showToastWithDuration(String text, int duration) {
        // Same as showToast but with an explicit duration, such as Toast.LENGTH_LONG.
        toast.setGravity(Gravity.CENTER, 0, 0)
                .showText(text)
                .setDuration(duration);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The clients are cleared before destroy so no more page callbacks reach this finishing
        // activity.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.removeAllViews();
        webView.destroy();
        webView = null;

        // Disposing stops download results from reaching the observer after the screen is gone.
        disposables.dispose();
    }

    private class TitleChromeClient extends LoggingChromeClient {

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);
            // The page's title is used only when the intent gave none, and never after the
            // activity is destroyed.
            if (!isDestroyed() && TextUtils.isEmpty(ASWebViewActivity.this.title)) {
                setTitle(title);
            }
        }
    }

    private class PageWebViewClient extends LoadingWebViewClient {

        /**
         * Set by the first onPageStarted and read in onPageFinished.
         */
        private boolean pageStarted = false;

        private PageWebViewClient() {
            setListener(new LoadingWebViewClient.LoadingCancelListener(){

                @Override
                public void onCancel() {
                    // Cancelling the loading state closes the whole screen, not just the page
                    // load.
                    finish();
                }
            });
        }

        @Override
        public void onPageStarted(final WebView view, final String url,
                final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageStarted = true;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // If a finish arrives before any start was seen, the activity's own URL is loaded
            // again instead of ending the loading state.
            if (!pageStarted) {
                webView.loadUrl(ASWebViewActivity.this.url);
            } else {
                super.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            // Empty URLs are swallowed and nothing is loaded.
            if (TextUtils.isEmpty(url)) {
                return true;
            }

            final Context context = view.getContext();

            // The site's root page is handed to an external viewer
            if ((HostConfig.getBaseUrl() + "/").equals(url)) {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                return true;
            }

            // 先判断是否为网络资源，若是，则直接覆盖当前URL打开
            if (URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
                return true;
            }

            // 判断是否是可以通过appLink解析的 url
            final DeepLinkRouter router = new DeepLinkRouter();
            final boolean isHandled = router.handleUrl(url);
            if (isHandled) {
                return true;
            }

            // Every path returns true, so the WebView never loads a URL on its own; the router's
            // result only ends the method early.
            return true;
        }

    }
}
