/*
 * Answers every host query by picking one of four fixed URL sets from the app environment. A
 * system property can instead route every host to a single server. Each getter reads one member of
 * whichever set `currentUrls` picks at call time. Nothing is cached, so a change to the property
 * or the environment takes effect on the next call.
 */
package com.minoto.photobooks.bridge;

import com.minoto.common.AppConfig;
import com.minoto.network.NetworkEnvironment.AppInfo;

public class ServerUrlProvider implements AppInfo {

    /**
     * Production hosts. The site and alternate site are the same address.
     */
    private static UrlSet productionUrls = new UrlSet() {
        @Override
        public String siteUrl() {
            return "https://www.bookshop.example";
        }

        @Override
        public String siteUrlAlt() {
            return "https://www.bookshop.example";
        }

        @Override
        public String uploadUrl() {
            return "https://upload.bookshop.example";
        }

        @Override
        public String apiUrl() {
            return "https://api.bookshop.example";
        }

        @Override
        public String assetsUrl() {
            return "https://assets.bookshop-cdn.example";
        }

        @Override
        public String venusUrl() {
            return "https://venus.bookshop.example";
        }
    };

    /**
     * Stage hosts. Only the site and its alternate differ from production, and the alternate uses
     * plain http. Upload, API, assets and log hosts are shared with production.
     */
    private static UrlSet stageUrls = new UrlSet() {
        @Override
        public String siteUrl() {
            return "https://stage.bookshop.example";
        }

        @Override
        public String siteUrlAlt() {
            return "http://stage.bookshop.example";
        }

        @Override
        public String uploadUrl() {
            return "https://upload.bookshop.example";
        }

        @Override
        public String apiUrl() {
            return "https://api.bookshop.example";
        }

        @Override
        public String assetsUrl() {
            return "https://assets.bookshop-cdn.example";
        }

        @Override
        public String venusUrl() {
            return "https://venus.bookshop.example";
        }
    };

    /**
     * Test hosts. The suffix from `AppConfig.getTempSuffix()` is appended on every call, so a
     * changed suffix shows up at once. The assets and log hosts take no suffix.
     */
    private static UrlSet testUrls = new UrlSet() {
        @Override
        public String siteUrl() {
            return "https://www.bookshop.example" + AppConfig.getTempSuffix();
        }

        @Override
        public String siteUrlAlt() {
            return "https://www.bookshop.example" + AppConfig.getTempSuffix();
        }

        @Override
        public String uploadUrl() {
            return "https://upload.bookshop.example" + AppConfig.getTempSuffix();
        }

        @Override
        public String apiUrl() {
            return "https://api.bookshop.example" + AppConfig.getTempSuffix();
        }

        @Override
        public String assetsUrl() {
            return "https://www.bookshop-test.example";
        }

        @Override
        public String venusUrl() {
            return "http://log.bookshop-test.example";
        }
    };

    /**
     * Dev hosts. The log host is the same as in the test set.
     */
    private static UrlSet devUrls = new UrlSet() {
        @Override
        public String siteUrl() {
            return "https://www.bookshop-dev.example";
        }

        @Override
        public String siteUrlAlt() {
            return "https://www.bookshop-dev.example";
        }

        @Override
        public String uploadUrl() {
            return "https://upload.bookshop-dev.example";
        }

        @Override
        public String apiUrl() {
            return "https://api.bookshop-dev.example";
        }

        @Override
        public String assetsUrl() {
            return "https://www.bookshop-dev.example";
        }

        @Override
        public String venusUrl() {
            return "http://log.bookshop-test.example";
        }
    };


    /**
     * Each getter maps to one `UrlSet` member: CDN to site, base to alternate site, web to upload,
     * API to API, image to assets, and stat to the log host.
     */
    @Override
    public String getCdnHost() {
        return currentUrls().siteUrl();
    }

    @Override
    public String getBaseUrl() {
        return currentUrls().siteUrlAlt();
    }

    @Override
    public String getWebHost() {
        return currentUrls().uploadUrl();
    }

    @Override
    public String getApiHost() {
        return currentUrls().apiUrl();
    }

    @Override
    public String getImageHost() {
        return currentUrls().assetsUrl();
    }

    @Override
    public String getStatHost() {
        return currentUrls().venusUrl();
    }

    /**
     * The property is read on every call. A non-null, non-empty value wins over the environment,
     * and a fresh `SingleServerUrls` is built each time.
     */
    private UrlSet currentUrls() {
        // The setting SERVER_URL_PROPERTY points every host at one server, e.g. a local replacement.
        final String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        if (serverUrl != null && !serverUrl.isEmpty()) {
            return new SingleServerUrls(serverUrl);
        }
        switch (AppConfig.getEnvironment()) {
            case PRO:
                return productionUrls;
            case STAGE:
                return stageUrls;
            case TEST:
                return testUrls;
            case DEV:
                return devUrls;
            // Any environment not listed falls back to production.
            default:
                return productionUrls;
        }
    }

    /** The system property that, when set, names the one base URL that serves every host. */
    public static final String SERVER_URL_PROPERTY = "minoto.server.url";

    /** Every member is the same base URL. */
    private static final class SingleServerUrls implements UrlSet {
        private final String url;

        SingleServerUrls(String url) {
            this.url = url;
        }

        public String siteUrl() { return url; }
        public String siteUrlAlt() { return url; }
        public String uploadUrl() { return url; }
        public String apiUrl() { return url; }
        public String assetsUrl() { return url; }
        public String venusUrl() { return url; }
    }

    /**
     * The six hosts that make up one environment. `currentUrls` always returns one of the four
     * sets above or a `SingleServerUrls`.
     */
    interface UrlSet {
        String siteUrl();
        String siteUrlAlt();
        String uploadUrl();
        String apiUrl();
        String assetsUrl();
        String venusUrl();
    }
}
