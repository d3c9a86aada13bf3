/*
 * Shows a product's introduction web page with a share button, an optional create button and a
 * simulated loading bar. onCreate builds the page URL from the CDN host, an optional /ja or /de
 * prefix, the product's path and a clientId query; the share text uses the same URL without that
 * query. The web view client intercepts two kinds of links: a maker-plan link that opens another
 * screen, and add-to-cart pages whose query is parsed into a cart request, after which the cart
 * opens and this activity finishes. Page start and finish drive a Timer that advances the bar
 * along a curve until the page finishes, an error occurs or the activity is destroyed.
 */
package com.minoto.photobooks.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.minoto.analytics.tracking.Analytics;
import com.minoto.analytics.tracking.events.PreviewEvents;
import com.minoto.appbase.common.order.ui.ShoppingCartActivity;
import com.minoto.appbase.common.ui.LoadingDialogs;
import com.minoto.appbase.common.ui.model.UIProductBuilder;
import com.minoto.common.AppConfig;
import com.minoto.common.ProductType;
import com.minoto.common.utils.LocaleHelper;
import com.minoto.common.utils.StringResources;
import com.minoto.network.service.AddShoppingCartItem;
import com.minoto.network.service.GetShoppingCart;
import com.minoto.network.util.HostConfig;
import com.minoto.photobooks.R;
import com.minoto.photobooks.pp.PpIntroduceActivity;
import com.minoto.productbase.model.LoggingObserver;
import com.minoto.productbase.model.TokenRedirectObserver;
import com.minoto.productbase.cart.ErrorForwardingObserver;
import com.minoto.uilib.activity.ToolbarActivity;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.widget.ZnoToolbar;
import com.minoto.uilib.widget.dialog.AlertDialogs.AlertDialogBuilder;
import com.minoto.uilib.widget.web.BaseWebViewClient;
import com.minoto.uilib.widget.web.WebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ProductIntroduceActivity extends ToolbarActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Full page URL including the clientId query; the try-again button reloads it.
     */
    private String productUrl;
    /**
     * The same URL without the clientId query, placed in the share text.
     */
    private String shareUrl;
    private View networkErrorView;

    private UIProduct product;
    private boolean showCreateButton;
    /**
     * Set in onPause and read by updateProgress, which then completes the bar once progress is
     * nearly full.
     */
    private boolean paused = false;

    /**
     * The timer and its task are replaced together: stopProgress cancels and nulls both, and
     * startProgress recreates them when the timer is null.
     */
    private Timer progressTimer;
    private TimerTask progressTimerTask;
    /**
     * Base time for computeProgress, reset at each page start.
     */
    private long startTimeMillis;

    /**
     * The boolean is stored under the source key and read back as showCreateButton, which defaults
     * to true when the extra is absent.
     */
    public static Intent createIntent(Context context, ProductType productType, boolean showCreateButton) {
        Intent intent = new Intent(context, ProductIntroduceActivity.class);
        intent.putExtra("intent_extra_uiproduct", new UIProductBuilder().withProductType(productType).build());
        intent.putExtra("intent_extra_source", showCreateButton);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_introduce);

        Intent intent = getIntent();
        product = (UIProduct) intent.getSerializableExtra("intent_extra_uiproduct");
        showCreateButton = intent.getBooleanExtra("intent_extra_source", true);

        String languageSuffix = "";
        // German is checked after Japanese, but a locale has one language, so at most one prefix
        // applies; any other language gets no prefix.
        if (LocaleHelper.getAppLocale(this).getLanguage().equalsIgnoreCase("ja")) {
            languageSuffix = "/ja";
        }

        if (LocaleHelper.getAppLocale(this).getLanguage().equalsIgnoreCase("de")) {
            languageSuffix = "/de";
        }

        // For a German locale this is the host, then "/de", then the product path; the
        // "?clientId=" part is appended afterwards, to productUrl only.
        productUrl = HostConfig.getCdnHost() + languageSuffix + product.productType.getProductUrl();
        shareUrl = productUrl;
        productUrl += ("?clientId=" + AppConfig.getClientKey());
        initViews();
    }

    private void initViews() {
        initToolbar();
        initTimer();
        webView = findViewById(R.id.zwv_productIntroduce);
        progressBar = findViewById(R.id.pb_progress);

        networkErrorView = findViewById(R.id.layout_network_error);
        networkErrorView.setBackgroundColor(Color.WHITE);

        findViewById(R.id.tryAgainView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading fires onPageStarted, which hides the error view again.
                webView.loadUrl(productUrl);
            }
        });

        findViewById(R.id.createButton).setVisibility(showCreateButton ? View.VISIBLE : View.GONE);
        findViewById(R.id.createButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product != null) {
                    // Logs the product id with the click time, then starts a project with -1L as
                    // its argument.
                    Analytics.logEvent("click_get_started", product.productType.getId(), "" + System.currentTimeMillis());
                    product.startProject(-1L);
                }
            }
        });
        initWebView();
    }

    private void shareProduct() {
        Intent share = new Intent(Intent.ACTION_SEND);
        String title = "";
        String subtitle = "";
        // Only LBB, lay-flat and matrix block have their own strings; other types get an empty
        // subject and a body of just a newline and the URL.
        switch (product.productType) {
            case LBB:
                title = StringResources.getString(R.string.lbb_share_title);
                subtitle = StringResources.getString(R.string.lbb_share_content);
                break;
            case PB_LF:
                title = StringResources.getString(R.string.layflat_share_title);
                subtitle = StringResources.getString(R.string.layflat_share_content);
                break;
            case MATRIX_BLOCK:
                title = StringResources.getString(R.string.matrix_share_title);
                subtitle = StringResources.getString(R.string.matrix_share_title_share_content);
                break;
            default:
                break;
        }

        // For example, a subtitle "S" and a URL "u" give the body "S\nu".
        String content = subtitle + "\n" + shareUrl;
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, content);
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, ""));
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Both overloads route through handleUrl, so older and newer WebView versions
                // intercept the same links.
                if (handleUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (handleUrl(uri.toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                // The bar is ended only if it is showing, so a repeated error doesn't cancel the
                // timer a second time.
                if (progressBar.isShown()) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    stopProgress();
                }
                // The page is blanked and the error view shown; onPageStarted skips about:blank,
                // so this load neither restarts the bar nor hides the error view.
                webView.loadUrl("about:blank");
                networkErrorView.setVisibility(View.VISIBLE);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                if (TextUtils.equals(url, "about:blank")) {
                    super.onPageStarted(view, url, favicon);
                    return;
                }
                // The bar is started only when hidden, so redirects within one load don't schedule
                // the timer twice.
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    startProgress();
                }
                networkErrorView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (progressBar.isShown()) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    stopProgress();
                }
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(productUrl);
    }

    private boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        // The maker-plan link must match exactly, while cart links match by path substring
        // anywhere in the URL.
        if (TextUtils.equals("zno:///makerplan", url)) {
            startActivity(PpIntroduceActivity.createIntent(this));
            PreviewEvents.clickPpEntrance("ProductPage");
            return true;
        } else if (url.contains("/photo-books/addShoppingCart.html") || url.contains("/commonProduct/addShoppingCart.html")) {
            addToCart(parseQuery(url));
            return true;
        }
        return false;
    }

    /**
     * Only the text between the first and second "?" is parsed, and values are not URL-decoded.
     * For example, "x?a=1&b=2" gives {a=1, b=2}. A repeated key keeps its last value, and a
     * pair without "=" gets an empty value.
     */
    private Map<String,String> parseQuery(String url) {
        Map<String,String> params = new HashMap<>();
        String [] level1 = url.split("\\?");
        if (level1.length < 2) {
            return params;
        }
        String query = level1[1];
        // A query without "&" is treated as a single pair; splitting with limit 2 keeps further
        // "=" in the value, so "a=b=c" maps a to "b=c".
        if (query.contains("&")) {
            String[] parameters = query.split("&");
            for (String p : parameters) {
                String[] pair = p.split("=", 2);
                params.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        } else {
            String[] pair = query.split("=", 2);
            params.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return params;
    }

    private void addToCart(Map<String, String> params) {
        // Returns without a request when nothing was parsed. productSkuCode takes precedence, and
        // skuCode is used when it is missing or empty, so "?skuCode=X" sends X.
        if (params.size() == 0) {
            return;
        }

        String productSkuCode = params.get("productSkuCode");
        if (TextUtils.isEmpty(productSkuCode)) {
            productSkuCode = params.get("skuCode");
        }

        String sampleAlbumThemeOption = params.get("sample_album_theme_option");

        AddShoppingCartItem.RequestData data = new AddShoppingCartItem.RequestData()
                .setQuality(1);
        data.setProductSkuCode(productSkuCode);
        data.setSampleAlbumThemeOption(sampleAlbumThemeOption);

        // The loading dialog shown here is dismissed on the next value, on error and on
        // completion.
        LoadingDialogs.showLoading();
        LoggingObserver<GetShoppingCart.Result> loggingObserver = new LoggingObserver<GetShoppingCart.Result>() {
            @Override
            public void onNext(GetShoppingCart.Result result) {
                showCartResult(result);
            }

            private void showCartResult(GetShoppingCart.Result result) {
                LoadingDialogs.dismissLoading();
                // On the first result the cart screen opens and this activity finishes, so going
                // back doesn't return to the intro page.
                ShoppingCartActivity.start(ProductIntroduceActivity.this, false);
                ProductIntroduceActivity.this.finish();
            }

            @Override
            public void onError(Throwable t) {
                LoadingDialogs.dismissLoading();
                // Builds an alert containing the error's message, with an OK button that has no
                // click listener.
                new AlertDialogBuilder(ProductIntroduceActivity.this)
                        .setMessage("Add to cart failed, error:" + t.getMessage())
                        .setPositiveButton(R.string.ok, (View.OnClickListener) null).create();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                LoadingDialogs.dismissLoading();
            }
        };

        // The request subscribes the error-forwarding wrapper, which is built around the
        // token-redirect wrapper, which in turn wraps the logging observer.
        TokenRedirectObserver<GetShoppingCart.Result> tokenRedirectObserver = new TokenRedirectObserver<>(loggingObserver);
        ErrorForwardingObserver<GetShoppingCart.Result> forwardingObserver = new ErrorForwardingObserver<>(tokenRedirectObserver);

        new AddShoppingCartItem(data)
                .async()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(forwardingObserver);
    }

    private void initToolbar() {
        ZnoToolbar toolbar = getToolbar();
        toolbar.applyStyle();
        toolbar.addButton(Gravity.RIGHT)
                .setIconResource(R.drawable.ic_product_introduce_share)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareProduct();
                    }
                });
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so a fresh pair is created
     * whenever progress restarts.
     */
    private void initTimer() {
        progressTimer = new Timer();
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                updateProgress();
            }
        };
    }

    private void startProgress() {
        startTimeMillis = System.currentTimeMillis();
        if (progressTimer == null) {
            initTimer();
        }
        // Runs updateProgress immediately and then every 50 ms on the timer's background thread.
        progressTimer.scheduleAtFixedRate(progressTimerTask, 0, 50);
    }

    private void stopProgress() {
        if (progressTimer != null) {
            // Removes cancelled tasks from the queue, then cancels the timer; it is nulled so that
            // startProgress builds a new one.
            progressTimer.purge();
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }

    /**
     * Called on the timer thread, so the view work is posted to run on the progress bar's UI
     * thread.
     */
    private void updateProgress() {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                float progress = computeProgress();

                // After onPause, the bar completes and the timer stops once progress reaches
                // 99.79; otherwise the bar advances only while shown and below 98, so it holds
                // there until onPageFinished hides it.
                if (paused && progress >= 99.79) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    stopProgress();
                } else if (progressBar.isShown() && progress < 98.0f) {
                    progressBar.setProgress((int) progress);
                }
            }
        });
    }

    // Approaches the maximum, halving the remaining distance every two seconds.
    private float computeProgress() {
        // With a maximum of 100, this gives 50 after 2 s, 75 after 4 s and about 96.9 after 10 s,
        // and reaches 98 near 11.3 s.
        float progress = (float) ((1.0 - Math.pow(0.5, (System.currentTimeMillis() - startTimeMillis) / 1000f / 2)) * progressBar.getMax());
        return progress;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the timer so that it no longer posts to the bar after destruction, then releases
        // the web view.
        stopProgress();

        if (webView != null) {
            webView.destroy();
        }
    }
}
