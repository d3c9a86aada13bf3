/*
 * Fetches the price of a product configuration with a GET on /clientH5/product/price and turns the
 * reply into display-ready prices. The constructor flattens the option values into a comma list.
 * callService sends that list and, for products with remote specs, the full option map as
 * URL-encoded JSON. Result.parseResponse chooses between the original, trial, coupon and member
 * prices, and formatCurrency then renders them with a locale taken from the stored user info.
 */
package com.minoto.network.service;

import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.ProductType;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.JsonMapper;
import com.minoto.common.utils.SafeParser;
import com.minoto.network.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ProductPrice extends BaseServiceApi<ProductPrice.Service, ProductPrice.Result> {
    private final String options;
    private final String product;
    private final String userId;

    /**
     * Set by the three-argument constructor through ProductType.isSupportRemoteSpec, or passed in
     * directly to the four-argument one.
     */
    private boolean isNewProduct;
    private final Map<String, String> optionsMap;


    public ProductPrice(Map<String, String> optionsMap, final String product, final String userId) {
        this(optionsMap, product, userId, ProductType.isSupportRemoteSpec(product));
    }


    public ProductPrice(Map<String, String> optionsMap, final String product, final String userId, boolean isNewProduct) {
        super(Service.class, Result.class, false);
        // transformOptions runs here, so optionsMap must be non-null at construction even though
        // callService checks it for null.
        this.options = transformOptions(optionsMap);
        this.optionsMap = optionsMap;
        this.product = product;
        this.userId = userId;
        this.isNewProduct = isNewProduct;
    }

    @Override
    protected Call<String> callService(Service service) {
        // Stays "" unless the product is new and the map has entries. For {"size":"A5"} the JSON
        // text is encoded to %7B%22size%22%3A%22A5%22%7D, and the query declares encoded = true so
        // Retrofit does not encode it a second time. If building the JSON fails, optionValue stays
        // "".
        String optionValue = "";
        if (isNewProduct && optionsMap != null && !optionsMap.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            Set<String> keys = optionsMap.keySet();
            try {
                for (String key : keys) {
                    jsonObject.put(key, optionsMap.get(key));
                }
                optionValue = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return service.call(options, optionValue, product,userId);
    }

    /**
     * Joins the values in the map's iteration order with commas and drops the final comma, so
     * values A5 and Matte give "A5,Matte" and an empty map gives "".
     */
    private static String transformOptions(Map<String, String> optionsMap) {
        Collection<String> optionVals = optionsMap.values();
        StringBuilder sb = new StringBuilder();
        for (String val : optionVals) {
            sb.append(val).append(",");
        }
        if (sb.length() > 0)
            sb.delete(sb.length()-1,sb.length());
        return sb.toString();
    }

    public static class Result extends BaseResult {

        public double originalPrice;
        public double promotionPrice;
        public String originalPriceWithCurrency;
        public String promotionPriceWithCurrency;
        public boolean promotion;
        public String skuCode;
        public boolean isMemberPrice;
        public double memberPrice;
        public String memberPriceWithCurrency;

        /**
         * The fallbacks are 0 for oriPrice and -1 for the other prices and for applyUnitPriceType,
         * so a missing trial or member price cannot pass the >= 0 tests. respCode and respMsg are
         * not read here.
         */
        @Override
        protected void parseResponse(ApiResponse response) throws JSONException {
            JSONObject jsonObject = new JSONObject(response.message);
            this.originalPrice = SafeParser.parseDoubleOrDefault(jsonObject.optString("oriPrice"), 0);
            double sPrice = SafeParser.parseDoubleOrDefault(jsonObject.optString("sPrice"), -1);
            double trialPrice = SafeParser.parseDoubleOrDefault(jsonObject.optString("trialPrice"), -1);
            int applyUnitPriceType = SafeParser.parseIntOrDefault(jsonObject.optString("applyUnitPriceType"), -1);
            memberPrice = SafeParser.parseDoubleOrDefault(jsonObject.optString("applyUnitPrice"), -1);

            String couponId = jsonObject.optString("couponId");
            skuCode = jsonObject.optString("skuCode");

            promotion = false;
            promotionPrice = -1;

            // A trial price wins over a coupon: with trialPrice 15 and a couponId present,
            // promotionPrice is 15. With only a couponId it is sPrice, which stays -1 if sPrice is
            // absent.
            if (trialPrice >= 0) {
                promotion = true;
                promotionPrice = trialPrice;
            } else if (!TextUtils.isEmpty(couponId)) {
                promotion = true;
                promotionPrice = sPrice;
            }

            // Member pricing overrides both prices but not the promotion flag. With oriPrice 20,
            // trialPrice 15, type 1 and applyUnitPrice 12, the result is originalPrice 12,
            // promotionPrice 12 and promotion true.
            if (applyUnitPriceType == 1 && memberPrice >= 0) {
                isMemberPrice = true;
                originalPrice = memberPrice;
                promotionPrice = memberPrice;
            }

            // Must run after all prices are settled, since it reads originalPrice, promotion,
            // promotionPrice, isMemberPrice and memberPrice.
            formatCurrency();
        }

        private void formatCurrency() {

            // Defaults to en_US. Stored user info with both codes replaces it with the part of
            // languageCode before "-" plus countryCode, so "en-GB" with country GB gives en_GB.
            Locale formatLocale = new Locale("en", "US");

            String userinfo = Prefs.CommonPrefs.getUserInfoJson(AppContext.getApplication());

            if (!TextUtils.isEmpty(userinfo)) {

                GetAppUserInfo.UserData userData = JsonMapper.fromJson(userinfo, GetAppUserInfo.UserData.class);

                if (!TextUtils.isEmpty(userData.languageCode) && !TextUtils.isEmpty(userData.countryCode)) {
                    // With no "-" in languageCode, split returns the whole code, so "fr" with
                    // country FR gives fr_FR.
                    String[] array = userData.languageCode.split("-");
                    String language = array[0];
                    formatLocale = new Locale(language, userData.countryCode);
                }
            }

            // The currency comes from the locale's country, so the country code, not the language,
            // decides the symbol and the currency code.
            NumberFormat format = NumberFormat.getCurrencyInstance(formatLocale);
            originalPriceWithCurrency = format.format(originalPrice);
            if (promotion) {
                // The promotion and member strings get the currency code appended, so 12.5 under
                // en_US becomes "$12.50 USD", while originalPriceWithCurrency stays "$12.50"
                // without it.
                promotionPriceWithCurrency = format.format(promotionPrice) + " " + format
                        .getCurrency().getCurrencyCode();
            } else {
                promotionPriceWithCurrency = "";
            }

            if (isMemberPrice) {
                memberPriceWithCurrency = format.format(memberPrice) + " " + format
                        .getCurrency().getCurrencyCode();
            } else {
                memberPriceWithCurrency = "";
            }
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }
    }

    /**
     * The options query carries the comma list and is encoded by Retrofit; optionValue is passed
     * through as already encoded.
     */
    interface Service {

        @GET("/clientH5/product/price")
        Call<String> call(@Query("options") String sku,
                          @Query(value = "optionValue", encoded = true) String optionValue,
                          @Query("product") String product,@Query("userId") String userId);

    }
}
