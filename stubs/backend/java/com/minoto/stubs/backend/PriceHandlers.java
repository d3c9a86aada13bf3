// A stand-in replacement of the app's backend for local runs and tests: the price endpoints.
// ProductPrice and BookProductPrice, computed from the price table (data/prices.json) by
// product, size and options, in the caller's currency; and the per-currency discount file the
// home screen downloads (UrlBuilder), generated from the same table.
package com.minoto.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PriceHandlers {

    /** UrlBuilder: {cdn}/clientassets/config/discount_<currencyCode>.xml */
    private static final String DISCOUNT_FILE_PATH = "/clientassets/config/discount_";

    private final Store store;
    private final DataFiles data;

    PriceHandlers(Store store, DataFiles data) {
        this.store = store;
        this.data = data;
    }

    void register(BackendServer server) {
        server.route("/clientH5/product/price", this::productPrice);
        server.route("/clientH5/product/book/price", this::bookPrice);
        server.routePrefix(DISCOUNT_FILE_PATH, this::discountFile);
    }

    /**
     * The discount file for one currency of the price table (currencyRates), which the app saves
     * and reads with ProductDiscount: root / discount / discountItems / one item per product size,
     * key "product-size" (SelectSizeContext matches webProductCode and size id), originalPrice the
     * size's price without option charges, salePrice only while the product is on sale (an absent
     * salePrice means not on sale). Products priced without sizes have no size key and are left out.
     */
    private Reply discountFile(Request request) {
        String name = request.path.substring(DISCOUNT_FILE_PATH.length());
        String currency = name.endsWith(".xml") ? name.substring(0, name.length() - 4) : "";
        if (!data.prices.getAsJsonObject("currencyRates").has(currency)) {
            return Reply.notFound("No discount file for currency " + currency);
        }
        double rate = rate(data, currency);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<productDiscount currency=\"").append(attribute(currency)).append("\">\n");
        xml.append("  <discount>\n    <discountItems>\n");
        JsonObject products = data.prices.getAsJsonObject("products");
        for (String product : products.keySet()) {
            JsonObject table = products.getAsJsonObject(product);
            if (!table.has("sizes") || product.contains("-")) {
                continue;
            }
            for (String size : table.getAsJsonObject("sizes").keySet()) {
                Map<String, String> options = new HashMap<>();
                options.put("size", size);
                Quote quote = quote(data, product, options, Arrays.asList(size), rate);
                if (quote == null || size.isEmpty() || size.contains("-")) {
                    continue;
                }
                xml.append("      <discountItem key=\"").append(attribute(product + "-" + size))
                        .append("\" originalPrice=\"").append(amount(quote.money(quote.unit))).append('"');
                if (quote.sale != null) {
                    xml.append(" salePrice=\"").append(amount(quote.money(quote.unit * quote.saleFactor())))
                            .append('"');
                }
                xml.append("/>\n");
            }
        }
        xml.append("    </discountItems>\n  </discount>\n</productDiscount>\n");
        return Reply.xml(xml.toString());
    }

    /** A price as the app's parser reads it (Double.valueOf): plain digits, a dot, two decimals. */
    private static String amount(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String attribute(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * ProductPrice: query options (values only), optionValue (the option map as JSON, for
     * remote-spec products), product, userId. Answers the flat JSON the app parses by hand:
     * oriPrice, and sPrice with couponId while the product is on sale. The price covers the
     * added pages, the cameo and the quantity when the option map names them.
     */
    private Reply productPrice(Request request) {
        Quote quote = quote(request);
        if (quote == null) {
            return Reply.notFound("No price for product " + request.query("product"));
        }
        double total = quote.itemPrice();
        if (quote.options != null) {
            total *= Math.max(1, count(quote.options.get("quantity")));
        }
        JsonObject body = new JsonObject();
        body.addProperty("oriPrice", quote.money(total));
        body.addProperty("skuCode", quote.skuCode);
        if (quote.sale != null) {
            body.addProperty("sPrice", quote.money(total * quote.saleFactor()));
            body.add("couponId", quote.sale.get("couponId"));
        }
        return Reply.json(body);
    }

    /**
     * BookProductPrice: same query. Answers code 1 and data{main, options{pageAdded, cameo}},
     * each {oriPrice, sPrice, applyUnitPrice, applyUnitPriceType} as strings; pageAdded is per
     * added page, and the app adds the cameo only when one is chosen.
     */
    private Reply bookPrice(Request request) {
        Quote quote = quote(request);
        JsonObject body = new JsonObject();
        if (quote == null) {
            body.addProperty("code", 0);
            body.addProperty("msg", "No price for product " + request.query("product"));
            return Reply.json(body);
        }
        JsonObject options = new JsonObject();
        if (quote.table.has("pageAdded")) {
            options.add("pageAdded", bookPrice(quote, quote.pageAdded));
        }
        if (quote.table.has("cameo")) {
            options.add("cameo", bookPrice(quote, quote.cameo));
        }
        JsonObject priceData = new JsonObject();
        priceData.add("main", bookPrice(quote, quote.unit));
        priceData.add("options", options);
        body.addProperty("code", 1);
        body.addProperty("msg", "success");
        body.add("data", priceData);
        return Reply.json(body);
    }

    private static JsonObject bookPrice(Quote quote, double amount) {
        JsonObject price = new JsonObject();
        price.addProperty("oriPrice", String.valueOf(quote.money(amount)));
        // An sPrice above 0 is read as a promotion, so it is sent only while on sale.
        price.addProperty("sPrice", quote.sale != null ? String.valueOf(quote.money(amount * quote.saleFactor())) : "");
        price.addProperty("applyUnitPrice", "0");
        price.addProperty("applyUnitPriceType", "0");
        return price;
    }

    /** The table entry for the request's product, with its size and options looked up; null if none. */
    private Quote quote(Request request) {
        return quote(data, request.query("product"), optionMap(request.query("optionValue")),
                Arrays.asList(request.query("options").split(",")), rate(request));
    }

    /**
     * The price table entry for a product, with its size and options looked up in the option map
     * (or, without one, among the bare values); null when the product or its size has no price.
     * The cart prices saved projects and SKUs with this too.
     */
    static Quote quote(DataFiles data, String product, Map<String, String> options, List<String> values,
                       double rate) {
        JsonObject products = data.prices.getAsJsonObject("products");
        if (product == null || !products.has(product)) {
            return null;
        }
        JsonObject table = products.getAsJsonObject(product);

        Quote quote = new Quote(table, options, rate);
        quote.product = product;
        quote.name = table.has("name") ? table.get("name").getAsString() : product;
        String size = "";
        if (table.has("sizes")) {
            JsonObject sizes = table.getAsJsonObject("sizes");
            size = pick(sizes, "size", options, values);
            if (size == null) {
                return null;
            }
            quote.unit = sizes.get(size).getAsDouble();
            if (table.has("pageAdded") && table.getAsJsonObject("pageAdded").has(size)) {
                quote.pageAdded = table.getAsJsonObject("pageAdded").get(size).getAsDouble();
            }
        } else {
            quote.unit = table.get("base").getAsDouble();
        }
        if (table.has("options")) {
            JsonObject surcharges = table.getAsJsonObject("options");
            for (String key : surcharges.keySet()) {
                JsonObject byValue = surcharges.getAsJsonObject(key);
                String value = pick(byValue, key, options, values);
                if (value != null) {
                    quote.unit += byValue.get(value).getAsDouble();
                }
            }
        }
        if (table.has("cameo")) {
            quote.cameo = table.get("cameo").getAsDouble();
        }
        if (table.has("sale")) {
            quote.sale = table.getAsJsonObject("sale");
        }
        quote.size = size;
        quote.skuCode = table.has("skuCode") ? table.get("skuCode").getAsString()
                : size.isEmpty() ? product : product + "-" + size;
        return quote;
    }

    /** The product and size a SKU code names (as quote() builds it), priced; null for an unknown SKU. */
    static Quote quoteSku(DataFiles data, String skuCode, double rate) {
        JsonObject products = data.prices.getAsJsonObject("products");
        for (String product : products.keySet()) {
            JsonObject table = products.getAsJsonObject(product);
            if (table.has("sizes")) {
                for (String size : table.getAsJsonObject("sizes").keySet()) {
                    if (skuCode.equals(table.has("skuCode") ? table.get("skuCode").getAsString() : product + "-" + size)) {
                        Map<String, String> options = new HashMap<>();
                        options.put("size", size);
                        return quote(data, product, options, Arrays.asList(size), rate);
                    }
                }
            } else if (skuCode.equals(table.has("skuCode") ? table.get("skuCode").getAsString() : product)) {
                return quote(data, product, new HashMap<String, String>(), Arrays.<String>asList(), rate);
            }
        }
        return null;
    }

    /**
     * The option value priced in this table: the option map's value for the key when the app
     * sent the map, else the first of the bare values the table knows.
     */
    private static String pick(JsonObject table, String key, Map<String, String> options, List<String> values) {
        if (options != null) {
            String value = options.get(key);
            return value != null && table.has(value) ? value : null;
        }
        for (String value : values) {
            if (table.has(value)) {
                return value;
            }
        }
        return null;
    }

    /** The option map from optionValue (already URL-decoded once, as the app encodes it once). */
    private static Map<String, String> optionMap(String optionValue) {
        if (optionValue.isEmpty()) {
            return null;
        }
        Map<String, String> options = new HashMap<>();
        JsonObject json = JsonParser.parseString(optionValue).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            options.put(entry.getKey(), entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString());
        }
        return options;
    }

    /** The rate of the caller's currency: the signed-in user's country, else the query countryCode. */
    private double rate(Request request) {
        String countryCode = request.query("countryCode");
        try {
            Account account = store.accountFor(request.credentials());
            if (account != null) {
                countryCode = account.country;
            }
        } catch (Store.SessionRejected rejected) {
            // Prices are public: an unknown token only loses the user's own currency.
        }
        return rate(data, data.countryOrDefault(countryCode).get("currencyCode").getAsString());
    }

    /** The rate from the price table's base currency to this currency (1 when unknown). */
    static double rate(DataFiles data, String currency) {
        JsonObject rates = data.prices.getAsJsonObject("currencyRates");
        return rates.has(currency) ? rates.get(currency).getAsDouble() : 1.0;
    }

    private static int count(String value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean hasCameo(String cameo) {
        return cameo != null && !cameo.isEmpty() && !"none".equalsIgnoreCase(cameo) && !"NO_CAMEO".equals(cameo);
    }

    /** One product's prices for one request, in the price table's base currency until money(). */
    static final class Quote {
        final JsonObject table;
        final Map<String, String> options;
        final double rate;
        String product;
        String name;
        String size = "";
        double unit;
        double pageAdded;
        double cameo;
        JsonObject sale;
        String skuCode;

        Quote(JsonObject table, Map<String, String> options, double rate) {
            this.table = table;
            this.options = options;
            this.rate = rate;
        }

        /** One item: the unit price plus the added pages and the cameo the option map names. */
        double itemPrice() {
            double total = unit;
            if (options != null) {
                total += pageAdded * count(options.get("pageAdded"));
                if (hasCameo()) {
                    total += cameo;
                }
            }
            return total;
        }

        boolean hasCameo() {
            return options != null && PriceHandlers.hasCameo(options.get("cameo"));
        }

        double saleFactor() {
            return 1 - sale.get("percentOff").getAsDouble() / 100;
        }

        /** An amount converted to the caller's currency, rounded to cents. */
        double money(double amount) {
            return Math.round(amount * rate * 100) / 100.0;
        }
    }
}
