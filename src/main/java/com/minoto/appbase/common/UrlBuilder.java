package com.minoto.appbase.common;

import com.minoto.common.utils.AppDirectories;
import com.minoto.network.util.HostConfig;

import java.io.File;

/**
 * Where the product discount file (sizes with their original and sale prices, per currency) is
 * downloaded from and saved to. SelectSizeContext reads the saved file.
 */
public class UrlBuilder {

    public String buildUrl(String currencyCode) {
        return HostConfig.getCdnHost() + "/clientassets/config/discount_" + currencyCode + ".xml";
    }

    public String getDestination() {
        return new File(AppDirectories.getCacheDirectory(), "productDiscount.xml").getAbsolutePath();
    }
}
