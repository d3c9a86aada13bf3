// A stand-in replacement of the app's backend for local runs and tests: the cart arithmetic.
// Prices saved projects and SKUs from the price table, recomputes a user's totals from the cart
// and the checkout choices (coupon, studio samples, credits, shipping level and address, tax),
// and writes the CART, CHECKOUT, ADDRESS and MONEY shapes the app's parsers read.
package com.minoto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Carts {

    static final String COVER_PATH = "/clientassets/project-cover/";

    private final Store store;
    private final DataFiles data;

    Carts(Store store, DataFiles data) {
        this.store = store;
        this.data = data;
    }

    static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** The signed-in account of a request; anonymous callers are answered with 401. */
    Account signedIn(Request request) {
        Account account = store.accountFor(request.credentials());
        if (account == null) {
            throw new Store.SessionRejected();
        }
        return account;
    }

    // ---- currency ----

    /** The user's currency: code, symbol and rate from the price table's base currency. */
    static final class Currency {
        final String code;
        final String symbol;
        final double rate;

        Currency(String code, String symbol, double rate) {
            this.code = code;
            this.symbol = symbol;
            this.rate = rate;
        }
    }

    Currency currency(Account account) {
        JsonObject country = data.countryOrDefault(account.country);
        String code = country.get("currencyCode").getAsString();
        return new Currency(code, country.get("currencySymbol").getAsString(), PriceHandlers.rate(data, code));
    }

    /** MONEY: {amount, symbol, currency (a string), moneyValueAndSymbol}. */
    static JsonObject money(double amount, Currency currency) {
        JsonObject money = new JsonObject();
        money.addProperty("amount", round(amount));
        money.addProperty("symbol", currency.symbol);
        money.addProperty("currency", currency.code);
        money.addProperty("moneyValueAndSymbol", currency.symbol + String.format(java.util.Locale.ROOT, "%.2f", round(amount)));
        return money;
    }

    // ---- pricing a cart item ----

    /**
     * A cart item for a saved project: its product (the skuJson's "product" option, else the
     * project type of the save path), SKU and price from the price table. Null when the table has
     * no price for it, which the cart answers with 1506.
     */
    Account.CartItem itemForProject(Store.SavedProject project, Account account) {
        List<Map<String, String>> optionSets;
        boolean perPage;
        try {
            JsonObject root = JsonParser.parseString(project.skuJson).getAsJsonObject();
            optionSets = new ArrayList<>();
            perPage = !(root.has("project") && root.get("project").isJsonObject());
            if (!perPage) {
                optionSets.add(primitives(root.getAsJsonObject("project")));
            } else {
                for (Map.Entry<String, JsonElement> page : root.entrySet()) {
                    if (page.getValue().isJsonObject()) {
                        optionSets.add(primitives(page.getValue().getAsJsonObject()));
                    }
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        if (optionSets.isEmpty()) {
            return null;
        }
        double rate = currency(account).rate;
        double unit = 0;
        PriceHandlers.Quote first = null;
        for (Map<String, String> options : optionSets) {
            String product = options.containsKey("product") && priced(options.get("product"))
                    ? options.get("product") : project.projectType;
            PriceHandlers.Quote quote = PriceHandlers.quote(data, product, options,
                    new ArrayList<>(options.values()), rate);
            if (quote == null) {
                return null;
            }
            int pages = perPage ? Math.max(1, count(options.get("quantity"))) : 1;
            unit += quote.itemPrice() * pages;
            if (first == null) {
                first = quote;
            }
        }
        Account.CartItem item = newItem(first, unit);
        item.projectId = project.guid;
        item.itemSource = "mobile";
        item.cameo = first.hasCameo();
        String cover = first.options.get("cover");
        if (cover != null && !cover.isEmpty()) {
            item.skuDisplayName += ", " + cover;
        }
        return item;
    }

    /** A cart item for a bare SKU code; null for an unknown SKU (1506). */
    Account.CartItem itemForSku(String skuCode, Account account) {
        PriceHandlers.Quote quote = PriceHandlers.quoteSku(data, skuCode, currency(account).rate);
        if (quote == null) {
            return null;
        }
        Account.CartItem item = newItem(quote, quote.itemPrice());
        item.itemSource = "sku";
        return item;
    }

    private boolean priced(String product) {
        return data.prices.getAsJsonObject("products").has(product);
    }

    private static Account.CartItem newItem(PriceHandlers.Quote quote, double unitInBase) {
        Account.CartItem item = new Account.CartItem();
        item.product = quote.product;
        item.skuCode = quote.skuCode;
        item.name = quote.name;
        item.skuDisplayName = quote.size.isEmpty() ? quote.name : quote.name + ", " + quote.size;
        item.unitPrice = quote.money(unitInBase);
        item.salePrice = item.unitPrice;
        if (quote.sale != null) {
            item.salePrice = quote.money(unitInBase * quote.saleFactor());
            item.saleCouponId = quote.sale.get("couponId").getAsString();
            item.salePercentOff = quote.sale.get("percentOff").getAsDouble();
        }
        return item;
    }

    private static Map<String, String> primitives(JsonObject object) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                values.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return values;
    }

    static int count(String value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- coupons ----

    /** Why this code can't be applied to this user's cart now, or null when it can. */
    String couponRefusal(Account account, String code, double subtotal, Currency currency) {
        JsonObject coupon = coupon(code);
        if (coupon != null) {
            double min = coupon.has("minSubtotal") ? coupon.get("minSubtotal").getAsDouble() * currency.rate : 0;
            if (subtotal < min) {
                return "This coupon needs a subtotal of at least " + money(min, currency).get("moneyValueAndSymbol").getAsString() + ".";
            }
            return null;
        }
        Store.Coupon issued = store.coupon(code);
        if (issued == null || !issued.userId.equals(account.userId)) {
            return "This coupon code is not valid.";
        }
        if (account.usedCoupons.contains(code)) {
            return "This coupon has already been used.";
        }
        return null;
    }

    /** The coupon table entry for a code (any case), or null. */
    JsonObject coupon(String code) {
        JsonObject coupons = data.checkout.getAsJsonObject("coupons");
        for (String known : coupons.keySet()) {
            if (known.equalsIgnoreCase(code)) {
                return coupons.getAsJsonObject(known);
            }
        }
        return null;
    }

    /** What a known or issued coupon takes off, e.g. "10%" or "$5.00". */
    String couponTerms(String code, Currency currency) {
        JsonObject coupon = coupon(code);
        if (coupon != null && !coupon.has("percentOff")) {
            return money(coupon.get("amountOff").getAsDouble() * currency.rate, currency)
                    .get("moneyValueAndSymbol").getAsString();
        }
        double percentOff = coupon != null ? coupon.get("percentOff").getAsDouble() : store.coupon(code).percentOff;
        return new java.text.DecimalFormat("0.##", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT))
                .format(percentOff) + "%";
    }

    private double couponDiscount(Account account, double subtotal, Currency currency) {
        String code = account.couponCode;
        if (code == null || subtotal <= 0 || couponRefusal(account, code, subtotal, currency) != null) {
            return 0;
        }
        JsonObject coupon = coupon(code);
        double discount;
        if (coupon == null) {
            discount = subtotal * store.coupon(code).percentOff / 100;
        } else if (coupon.has("percentOff")) {
            discount = subtotal * coupon.get("percentOff").getAsDouble() / 100;
        } else {
            discount = coupon.get("amountOff").getAsDouble() * currency.rate;
        }
        return round(Math.min(discount, subtotal));
    }

    // ---- totals ----

    /** A user's totals, recomputed from the cart and the checkout choices. */
    static final class Totals {
        Currency currency;
        final List<Account.CartItem> items = new ArrayList<>();
        final Map<String, Double> studioDiscounts = new LinkedHashMap<>();
        double itemsOriginal;
        double saleDiscount;
        double studioDiscount;
        double subtotal;
        double couponDiscount;
        double credit;
        double littleSeriesAvailable;
        double littleSeriesUsed;
        JsonObject shippingLevel;
        double shippingRegular;
        double shippingDiscount;
        double shipping;
        double tax;
        double total;
        Account.Address shippingAddress;
        Account.Address billingAddress;

        double itemDiscount() {
            return round(saleDiscount + studioDiscount);
        }

        double lineTotal(Account.CartItem item) {
            Double studio = studioDiscounts.get(item.id);
            return round(item.salePrice * item.quantity - (studio == null ? 0 : studio));
        }
    }

    /** Call with the account locked. Only checked cart items count. */
    Totals totals(Account account) {
        Totals t = new Totals();
        t.currency = currency(account);
        double studioPercent = data.checkout.getAsJsonObject("studioSample").get("percentOff").getAsDouble();
        for (Account.CartItem item : account.cart) {
            if (!item.checked) {
                continue;
            }
            t.items.add(item);
            t.itemsOriginal += item.unitPrice * item.quantity;
            t.saleDiscount += (item.unitPrice - item.salePrice) * item.quantity;
            if (account.studioSampleItemIds.contains(item.id)) {
                double studio = round(item.salePrice * item.quantity * studioPercent / 100);
                t.studioDiscounts.put(item.id, studio);
                t.studioDiscount += studio;
            }
        }
        t.itemsOriginal = round(t.itemsOriginal);
        t.saleDiscount = round(t.saleDiscount);
        t.studioDiscount = round(t.studioDiscount);
        t.subtotal = round(t.itemsOriginal - t.saleDiscount - t.studioDiscount);
        t.couponDiscount = couponDiscount(account, t.subtotal, t.currency);
        double left = t.subtotal - t.couponDiscount;
        t.credit = round(Math.max(0, Math.min(account.creditRequested, Math.min(account.availableCredit(), left))));
        left -= t.credit;
        t.littleSeriesAvailable = round(Math.max(0, Math.min(account.littleSeriesCredit, left)));
        t.littleSeriesUsed = account.useLittleSeriesCredit ? t.littleSeriesAvailable : 0;
        left -= t.littleSeriesUsed;

        t.shippingLevel = shippingLevel(account.shippingLevelId);
        if (!t.items.isEmpty()) {
            t.shippingRegular = round(t.shippingLevel.get("cost").getAsDouble() * t.currency.rate);
            JsonObject rule = data.checkout.getAsJsonObject("globalRule");
            if (rule.get("freeShippingLevel").getAsString().equals(t.shippingLevel.get("id").getAsString())
                    && t.subtotal >= rule.get("minSubtotal").getAsDouble() * t.currency.rate) {
                t.shippingDiscount = t.shippingRegular;
            }
        }
        t.shipping = round(t.shippingRegular - t.shippingDiscount);

        t.shippingAddress = account.address(account.shippingAddressId);
        if (t.shippingAddress == null && !account.addresses.isEmpty()) {
            t.shippingAddress = account.addresses.get(0);
        }
        t.billingAddress = account.address(account.billingAddressId);
        if (t.billingAddress == null) {
            t.billingAddress = t.shippingAddress;
        }
        String taxCountry = t.shippingAddress != null ? t.shippingAddress.country : account.country;
        JsonObject taxRates = data.checkout.getAsJsonObject("taxRates");
        double taxRate = taxCountry != null && taxRates.has(taxCountry) ? taxRates.get(taxCountry).getAsDouble() : 0;
        t.tax = round(Math.max(0, left + t.shipping) * taxRate);
        t.total = round(Math.max(0, left + t.shipping + t.tax));
        return t;
    }

    /** The shipping level with this id, else the first one. */
    JsonObject shippingLevel(String id) {
        JsonArray levels = data.checkout.getAsJsonArray("shippingLevels");
        for (JsonElement level : levels) {
            if (level.getAsJsonObject().get("id").getAsString().equals(id)) {
                return level.getAsJsonObject();
            }
        }
        return levels.get(0).getAsJsonObject();
    }

    // ---- CART ----

    /** CART data: every cart group, the checked ones as valid, and the totals. Account locked. */
    JsonObject cartData(Account account, String baseUrl) {
        return cartData(account, baseUrl, account.cart);
    }

    JsonObject cartData(Account account, String baseUrl, List<Account.CartItem> shown) {
        Totals t = totals(account);
        JsonArray all = new JsonArray();
        JsonArray valid = new JsonArray();
        for (Account.CartItem item : shown) {
            JsonObject group = group(item, t, baseUrl);
            all.add(group);
            if (item.checked) {
                valid.add(group);
            }
        }
        JsonObject cart = new JsonObject();
        cart.add("invalidCartItemsGroupPackage", new JsonArray());
        cart.add("cartItemsGroupPackage", all);
        cart.add("validCartItemsGroupPackage", valid);
        cart.add("totalMoney", money(t.total, t.currency));
        cart.add("subtotalMoney", money(t.subtotal, t.currency));
        cart.add("shippingTotal", money(t.shipping, t.currency));
        cart.add("taxTotal", money(t.tax, t.currency));
        cart.addProperty("subtotalDiscount", t.couponDiscount);
        cart.addProperty("itemDiscount", t.itemDiscount());
        cart.addProperty("appliedCredits", round(t.credit + t.littleSeriesUsed));
        cart.addProperty("volumeDiscountV2", 0);
        cart.addProperty("shippingDiscount", t.shippingDiscount);
        return cart;
    }

    /** GROUP: one cart item, as its own group. */
    private JsonObject group(Account.CartItem item, Totals t, String baseUrl) {
        JsonObject cartItem = new JsonObject();
        cartItem.addProperty("itemSource", item.itemSource);
        cartItem.addProperty("productType", item.name);
        cartItem.addProperty("projectId", item.projectId);
        cartItem.addProperty("productCode", item.product);
        cartItem.addProperty("coverImgUrl", coverUrl(item.projectId, baseUrl));
        cartItem.addProperty("quantity", item.quantity);
        cartItem.add("unitPrice", money(item.unitPrice, t.currency));
        double lineTotal = t.lineTotal(item);
        cartItem.add("totalPrice", money(lineTotal, t.currency));
        cartItem.add("applyUnitPrice", money(item.salePrice, t.currency));
        cartItem.addProperty("applyUnitPriceType", 0);
        cartItem.addProperty("skuDisplayName", item.skuDisplayName);
        if (item.saleCouponId != null) {
            JsonObject sale = new JsonObject();
            sale.addProperty("couponCode", item.saleCouponId);
            sale.addProperty("discount", String.valueOf((int) item.salePercentOff));
            sale.addProperty("oPrice", item.unitPrice);
            sale.addProperty("sPrice", item.salePrice);
            cartItem.add("salePriceData", sale);
        }
        cartItem.addProperty("cameo", item.cameo ? 1 : 0);
        cartItem.addProperty("itemTotalDiscount", round(item.unitPrice * item.quantity - lineTotal));
        cartItem.addProperty("containItemsUids", item.id);
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, String> field : item.fields.entrySet()) {
            fields.addProperty(field.getKey(), field.getValue());
        }
        cartItem.add("fields", fields);
        cartItem.addProperty("canEditQuality", true);

        JsonArray list = new JsonArray();
        list.add(cartItem);
        JsonObject group = new JsonObject();
        group.add("primaryItem", cartItem);
        group.add("shoppingCartItemDTOList", list);
        group.addProperty("containHardOffLineSku", false);
        group.addProperty("itemChecked", item.checked);
        return group;
    }

    /** Where this server serves a saved project's cover, or "" when it has none. */
    String coverUrl(String projectId, String baseUrl) {
        Store.SavedProject project = store.project(projectId);
        return project != null && project.cover != null ? baseUrl + COVER_PATH + project.guid + ".jpg" : "";
    }

    // ---- CHECKOUT ----

    /** CHECKOUT data. Account locked. */
    JsonObject checkoutData(Account account, String baseUrl) {
        Totals t = totals(account);
        JsonObject checkout = new JsonObject();
        checkout.add("shippingAddress", t.shippingAddress == null ? null : address(t.shippingAddress, account));
        checkout.add("billingAddress", t.billingAddress == null ? null : address(t.billingAddress, account));
        checkout.addProperty("addressCount", account.addresses.size());
        JsonArray groups = new JsonArray();
        for (Account.CartItem item : t.items) {
            groups.add(group(item, t, baseUrl));
        }
        checkout.add("validCartItemsGroupPackage", groups);
        JsonArray levels = new JsonArray();
        for (JsonElement level : data.checkout.getAsJsonArray("shippingLevels")) {
            levels.add(shippingLevelData(level.getAsJsonObject(), t));
        }
        checkout.add("shippingServiceLevelList", levels);
        checkout.add("selectedShippingServiceLevel", shippingLevelData(t.shippingLevel, t));
        JsonObject tax = new JsonObject();
        tax.add("totalTaxes", money(t.tax, t.currency));
        checkout.add("taxCalculationResult", tax);
        checkout.add("subtotalMoney", money(t.subtotal, t.currency));
        checkout.addProperty("subtotalDiscount", t.couponDiscount);
        checkout.addProperty("itemLevelDiscount", t.itemDiscount());
        checkout.addProperty("shippingCostDiscount", t.shippingDiscount);
        checkout.addProperty("littleSeriesCredit", t.littleSeriesAvailable);
        checkout.addProperty("usedLittleSeriesCredit", account.useLittleSeriesCredit && t.littleSeriesUsed > 0);
        checkout.addProperty("membershipDiscount", t.credit);
        checkout.addProperty("volumeDiscountV2", 0);
        checkout.add("shippingTotal", money(t.shipping, t.currency));
        checkout.add("totalMoney", money(t.total, t.currency));
        checkout.addProperty("total", t.total);
        checkout.addProperty("subtotal", t.subtotal);
        checkout.addProperty("customerId", account.userId);
        checkout.addProperty("guid", "cart-" + account.userId);
        return checkout;
    }

    /** SSL: the level's regular cost; the rule's free shipping shows as shippingCostDiscount. */
    private JsonObject shippingLevelData(JsonObject level, Totals t) {
        double cost = t.items.isEmpty() ? 0 : level.get("cost").getAsDouble() * t.currency.rate;
        JsonObject ssl = new JsonObject();
        ssl.add("id", level.get("id"));
        ssl.addProperty("enabled", true);
        ssl.add("displayName", level.get("displayName"));
        ssl.add("code", level.get("code"));
        ssl.add("guid", level.get("id"));
        ssl.add("beforeMergePriceShippingCost", money(cost, t.currency));
        ssl.add("regularPriceShippingCost", money(cost, t.currency));
        return ssl;
    }

    /** ADDRESS, with the field names the app reads. */
    static JsonObject address(Account.Address address, Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("id", address.id);
        json.addProperty("firstName", address.firstName);
        json.addProperty("lastName", address.lastName);
        json.addProperty("city", address.city);
        json.addProperty("subCity", address.subCity);
        json.addProperty("customerId", account.userId);
        json.addProperty("guid", address.id);
        json.addProperty("zipOrPostalCode", address.zipOrPostalCode);
        json.addProperty("phoneNumber", address.phoneNumber);
        json.addProperty("faxNumber", "");
        json.addProperty("commercialAddress", "");
        json.addProperty("email", address.email);
        json.addProperty("country", address.country);
        json.addProperty("subCountry", address.subCountry);
        json.addProperty("regionPathStr", address.subCountry.isEmpty() ? address.country
                : address.country + "/" + address.subCountry);
        json.addProperty("street1", address.street1);
        json.addProperty("street2", address.street2);
        json.addProperty("certId", address.certId);
        return json;
    }

    static List<String> split(String commaList) {
        List<String> values = new ArrayList<>();
        for (String value : Arrays.asList(commaList.split(","))) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
