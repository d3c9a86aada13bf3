package com.minoto.photobooks.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minoto.appbase.common.ui.helper.DeepLinkRouter;
import com.minoto.common.AppConfig;
import com.minoto.network.util.HostConfig;
import com.minoto.photobooks.R;
import com.minoto.uilib.activity.BaseFragment;
import com.minoto.uilib.widget.web.BaseWebViewClient;
import com.minoto.uilib.widget.web.WebView;

/**
 * Main tab 1: the product catalogs, a web page on the CDN host like the product pages. Links the
 * app can route (zno:// product and home links) go through DeepLinkRouter, web links stay in the
 * page. The main screen's toolbar refresh calls reloadCatalogs.
 */
public class CatalogsFragment extends BaseFragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalogs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.zwv_catalogs);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Web links stay in this page; app links (zno://...) are routed.
                if (!URLUtil.isNetworkUrl(url) && new DeepLinkRouter().handleUrl(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        reloadCatalogs();
    }

    /**
     * Loads the catalogs page again from the server; nothing happens before the view exists.
     */
    public void reloadCatalogs() {
        if (webView != null) {
            webView.loadUrl(getCatalogsUrl());
        }
    }

    static String getCatalogsUrl() {
        return HostConfig.getCdnHost() + "/catalogs.html?clientId=" + AppConfig.getClientKey();
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
