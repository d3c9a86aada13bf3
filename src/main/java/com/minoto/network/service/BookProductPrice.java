/*
 * Fetches a book product's price for the chosen options and the current customer's id. The options
 * map is sent in two forms: its values joined by commas, and, for products that support remote
 * specs, the whole map as URL-encoded JSON. The response parses into Result, whose Data gives the
 * main price and the optional page-added and cameo prices, read as doubles with 0 for missing
 * values.
 */
package com.minoto.network.service;

import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.model.IJsonObject;
import com.minoto.common.utils.SafeParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class BookProductPrice extends BaseServiceApi<BookProductPrice.Service, BookProductPrice.Result>
{

    private final Map<String, String> optionsMap;
    private final String options;
    private final String product;

    /**
     * optionsMap must not be null here, because transformOptions reads its values during
     * construction.
     */
    public BookProductPrice(Map<String, String> optionsMap, String product)
    {
        super(BookProductPrice.Service.class, BookProductPrice.Result.class, false);
        this.optionsMap = optionsMap;
        this.options = transformOptions(optionsMap);
        this.product = product;
    }

    @Override
    protected Call<String> callService(Service service)
    {
        // Stays empty when the product lacks remote specs, when the map is empty, or when building
        // or encoding the JSON fails.
        String option = "";
        if (ProductType.isSupportRemoteSpec(product) && optionsMap != null && !optionsMap.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            Set<String> keys = optionsMap.keySet();
            try {
                for (String key : keys) {
                    jsonObject.put(key, optionsMap.get(key));
                }
                // Encoded here because the optionValue query parameter is declared encoded, so
                // Retrofit sends this text unchanged.
                option = URLEncoder.encode(jsonObject.toString(), "UTF-8");
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return service.call(options, option, product, UserSession.getCustomerId());
    }

    interface Service
    {
        @GET("/clientH5/product/book/price")
        Call<String> call(@Query("options") String options, @Query(value = "optionValue", encoded = true) String optionValue, @Query("product") String product, @Query("userId") String userId);
    }

    /**
     * Joins the map's values in its iteration order; for example, values "A4" and "matte" give
     * "A4,matte", and an empty map gives an empty string.
     */
    private static String transformOptions(Map<String, String> options)
    {
        Collection<String> values = options.values();
        StringBuilder builder = new StringBuilder();

        for (String option : values) {
            builder.append(option).append(",");
        }

        if (builder.length() > 0) {
            // Removes the trailing comma left after the last value.
            builder.delete(builder.length() - 1, builder.length());
        }

        return builder.toString();
    }

    public static class Result extends BaseResult
    {
        public int code;
        public Data data;

        @Override
        public boolean isSuccessful()
        {
            // Success only when the response code is 1.
            return 1 == code;
        }
    }

    public class Data implements IJsonObject
    {
        Price main;
        Options options;

        public Price getMainPrice()
        {
            return main;
        }

        public Price getPageAddedPrice()
        {
            // Null when the response has no options block, so callers must handle a missing
            // page-added price.
            return options != null ? options.pageAdded : null;
        }

        public Price getCameoPrice()
        {
            return options != null ? options.cameo : null;
        }
    }

    public class Options implements IJsonObject
    {
        Price pageAdded, cameo;
    }

    public class Price implements IJsonObject
    {
        String oriPrice;
        String sPrice;
        String applyUnitPrice;
        String applyUnitPriceType;

        public double getOriginalPrice()
        {
            // A missing or unparseable price reads as 0.
            return SafeParser.parseDoubleOrDefault(oriPrice, 0);
        }

        public double getPromotionPrice()
        {
            return SafeParser.parseDoubleOrDefault(sPrice, 0);
        }

        public double getUnitPrice()
        {
            return SafeParser.parseDoubleOrDefault(applyUnitPrice, 0);
        }

        public int getUnitPriceType()
        {
            // A missing or unparseable type reads as 0.
            return SafeParser.parseIntOrDefault(applyUnitPriceType, 0);
        }
    }
}
