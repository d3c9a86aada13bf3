// A stand-in replacement of the app's backend for local runs and tests: the checkout endpoints.
// The checkout view of the cart, coupons (a known code lowers the total, an unknown one is
// refused), studio samples, store and little series credits, addresses and the shipping level.
// Each change is kept on the account and answered with the recomputed CHECKOUT.
package com.minoto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CheckoutHandlers {

    static final int COUPON_REFUSED = 1510;
    static final int CREDIT_AMOUNT_INVALID = 1520;
    static final int CREDIT_NOT_ENOUGH = 1521;
    static final int LITTLE_SERIES_NONE = 1522;
    static final int SHIPPING_LEVEL_UNKNOWN = 1530;
    /** The app shows its own "fail to modify address" text for this code. */
    static final int ADDRESS_CHANGE_FAILED = 1531;
    static final int ADDRESS_INCOMPLETE = 1532;
    static final int ITEM_UNKNOWN = 1507;

    private final DataFiles data;
    private final Carts carts;

    CheckoutHandlers(DataFiles data, Carts carts) {
        this.data = data;
        this.carts = carts;
    }

    void register(BackendServer server) {
        server.route("/web-api/app/shoppingcart/getShoppingCartForCheckOut.ep", this::checkout);
        server.route("/web-api/app/couponCode/applyCodeConfirm", this::confirmCoupon);
        server.route("/web-api/app/couponCode/apply", this::applyCoupon);
        server.route("/web-api/app/couponCode/applyStudioSample", this::applyStudioSample);
        server.route("/web-api/app/credit/apply", this::applyCredit);
        server.route("/web-api/app/credit/applyLittleSeriesCredit", this::applyLittleSeriesCredit);
        server.route("/web-api/app/credit/getAvailableCreditV2", this::availableCredit);
        server.route("/web-api/app/credit/getCustomerStoreCreditsList", this::storeCredits);
        server.route("/web-api/app/credit/getStoreCreditsDetails", this::storeCreditDetails);
        server.route("/web-api/app/address/changeShippingMethod", this::changeShippingMethod);
        server.route("/web-api/app/address/changeShippingAddress", this::changeShippingAddress);
        server.route("/web-api/app/address/list", this::addresses);
        server.route("/web-api/app/address/add", request -> saveAddress(request, false));
        server.route("/web-api/app/address/edit", request -> saveAddress(request, true));
    }

    /** GetShoppingCartForCheckOut: common JSON (+cversion). */
    private Reply checkout(Request request) {
        Account account = carts.signedIn(request);
        synchronized (account) {
            return Reply.ok(carts.checkoutData(account, request.baseUrl()));
        }
    }

    /**
     * ApplyCouponCodeConfirm: input{couponCode}. data "true" when a coupon is already applied, with
     * a message the app shows before it applies the new one; else "false" (the app applies it).
     */
    private Reply confirmCoupon(Request request) {
        Account account = carts.signedIn(request);
        String code = request.jsonObject("input").has("couponCode")
                ? Request.string(request.jsonObject("input"), "couponCode").trim() : "";
        synchronized (account) {
            if (account.couponCode == null) {
                return Reply.ok(new JsonPrimitive("false"), "No coupon applied yet.");
            }
            String message = account.couponCode.equalsIgnoreCase(code)
                    ? "The coupon " + account.couponCode + " is already applied."
                    : "The coupon " + account.couponCode + " is applied to your order. Replace it with " + code + "?";
            return Reply.ok(new JsonPrimitive("true"), message);
        }
    }

    /** ApplyCouponCode: input{couponCode}; a known code is kept on the cart, an empty one removes it. */
    private Reply applyCoupon(Request request) {
        Account account = carts.signedIn(request);
        String code = Request.string(request.jsonObject("input"), "couponCode").trim();
        synchronized (account) {
            if (code.isEmpty()) {
                account.couponCode = null;
                return Reply.ok(carts.checkoutData(account, request.baseUrl()), "The coupon was removed.");
            }
            Carts.Totals totals = carts.totals(account);
            String refusal = carts.couponRefusal(account, code, totals.subtotal, totals.currency);
            if (refusal != null) {
                return Reply.refused(COUPON_REFUSED, refusal);
            }
            account.couponCode = carts.coupon(code) != null ? code.toUpperCase(Locale.ROOT) : code;
            // The app keeps this message on the coupon line while the cart changes, so it names
            // the coupon's terms; the amount is worked out from the cart each time (subtotalDiscount).
            return Reply.ok(carts.checkoutData(account, request.baseUrl()), "The coupon " + account.couponCode
                    + " takes " + carts.couponTerms(account.couponCode, totals.currency) + " off your order.");
        }
    }

    /** ApplyStudioSample: inputList [{checked, itemIds "a,b"}]; checked lines get the studio sample price. */
    private Reply applyStudioSample(Request request) {
        Account account = carts.signedIn(request);
        List<JsonObject> entries = new ArrayList<>();
        if (request.json != null && request.json.isJsonObject() && request.json.getAsJsonObject().has("inputList")) {
            for (JsonElement element : request.json.getAsJsonObject().getAsJsonArray("inputList")) {
                entries.add(element.getAsJsonObject());
            }
        }
        synchronized (account) {
            for (JsonObject entry : entries) {
                for (String id : Carts.split(Request.string(entry, "itemIds"))) {
                    if (account.cartItem(id) == null) {
                        return Reply.refused(ITEM_UNKNOWN, "This item is no longer in your cart.");
                    }
                }
            }
            for (JsonObject entry : entries) {
                boolean checked = "true".equals(Request.string(entry, "checked"));
                for (String id : Carts.split(Request.string(entry, "itemIds"))) {
                    if (checked) {
                        account.studioSampleItemIds.add(id);
                    } else {
                        account.studioSampleItemIds.remove(id);
                    }
                }
            }
            return Reply.ok(carts.checkoutData(account, request.baseUrl()));
        }
    }

    /** ApplyCredit: input{credit: "<amount>"}; up to the available store credit, 0 takes it off. */
    private Reply applyCredit(Request request) {
        Account account = carts.signedIn(request);
        double credit;
        try {
            credit = Double.parseDouble(Request.string(request.jsonObject("input"), "credit").replace(",", ""));
        } catch (NumberFormatException e) {
            credit = -1;
        }
        if (credit < 0 || Double.isNaN(credit) || Double.isInfinite(credit)) {
            return Reply.refused(CREDIT_AMOUNT_INVALID, "Please enter a valid amount.");
        }
        synchronized (account) {
            if (credit > account.availableCredit() + 0.001) {
                return Reply.refused(CREDIT_NOT_ENOUGH, "You do not have enough store credit.");
            }
            account.creditRequested = Carts.round(credit);
            return Reply.ok(carts.checkoutData(account, request.baseUrl()),
                    credit > 0 ? "Your store credit was applied." : "Your store credit was removed.");
        }
    }

    /** ApplyLittleSeriesCredit: input{useLittleSeriesCredit: bool}. */
    private Reply applyLittleSeriesCredit(Request request) {
        Account account = carts.signedIn(request);
        boolean use = "true".equals(Request.string(request.jsonObject("input"), "useLittleSeriesCredit"));
        synchronized (account) {
            if (use && account.littleSeriesCredit <= 0) {
                return Reply.refused(LITTLE_SERIES_NONE, "You have no little series credit.");
            }
            account.useLittleSeriesCredit = use;
            return Reply.ok(carts.checkoutData(account, request.baseUrl()));
        }
    }

    /** GetAvailableCredit: data{normalCredits, littleSeriesCredits}. */
    private Reply availableCredit(Request request) {
        Account account = carts.signedIn(request);
        synchronized (account) {
            JsonObject result = new JsonObject();
            result.addProperty("normalCredits", account.availableCredit());
            result.addProperty("littleSeriesCredits", Carts.round(account.littleSeriesCredit));
            return Reply.ok(result);
        }
    }

    /** GetStoreCreditsList: data{items: [{expiration{date, amount}, creditType, amount}], totalAmount}. */
    private Reply storeCredits(Request request) {
        Account account = carts.signedIn(request);
        long now = System.currentTimeMillis();
        synchronized (account) {
            JsonArray items = new JsonArray();
            for (Account.CreditGrant grant : account.creditGrants) {
                if (grant.remaining <= 0 || (grant.expiresAt != 0 && grant.expiresAt <= now)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                if (grant.expiresAt != 0) {
                    JsonObject expiration = new JsonObject();
                    expiration.addProperty("date", grant.expiresAt);
                    expiration.addProperty("amount", Carts.round(grant.remaining));
                    item.add("expiration", expiration);
                }
                item.addProperty("creditType", grant.creditType);
                item.addProperty("amount", Carts.round(grant.remaining));
                items.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("items", items);
            result.addProperty("totalAmount", account.availableCredit());
            return Reply.ok(result);
        }
    }

    /** GetStoreCreditsDetails: fromIndex, countLimit; the credit used and refunded by orders, newest first. */
    private Reply storeCreditDetails(Request request) {
        Account account = carts.signedIn(request);
        int from = Math.max(0, Carts.count(request.jsonField("fromIndex")));
        int limit = Math.max(0, Carts.count(request.jsonField("countLimit")));
        synchronized (account) {
            JsonArray items = new JsonArray();
            List<Account.CreditEntry> history = account.creditHistory;
            for (int i = history.size() - 1 - from; i >= 0 && items.size() < limit; i--) {
                Account.CreditEntry entry = history.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("orderNumber", entry.orderNumber);
                item.addProperty("amount", entry.amount);
                item.addProperty("creditType", entry.creditType);
                item.addProperty("date", entry.date);
                items.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("items", items);
            return Reply.ok(result);
        }
    }

    /** ChangeShippingMethod: input{selectedShippingServiceLevelUid}. */
    private Reply changeShippingMethod(Request request) {
        Account account = carts.signedIn(request);
        String id = Request.string(request.jsonObject("input"), "selectedShippingServiceLevelUid");
        if (!carts.shippingLevel(id).get("id").getAsString().equals(id)) {
            return Reply.refused(SHIPPING_LEVEL_UNKNOWN, "This shipping method is not available.");
        }
        synchronized (account) {
            account.shippingLevelId = id;
            return Reply.ok(carts.checkoutData(account, request.baseUrl()));
        }
    }

    /**
     * ChangeShippingAddress: input{"": addressId}. The app's key is blank in its source, so the one
     * value of the input block is read whatever its key.
     */
    private Reply changeShippingAddress(Request request) {
        Account account = carts.signedIn(request);
        String id = "";
        for (Map.Entry<String, JsonElement> entry : request.jsonObject("input").entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                id = entry.getValue().getAsString();
            }
        }
        synchronized (account) {
            if (account.address(id) == null) {
                return Reply.refused(ADDRESS_CHANGE_FAILED, "No such address.");
            }
            account.shippingAddressId = id;
            return Reply.ok(carts.checkoutData(account, request.baseUrl()));
        }
    }

    /** UserAddress.List: data [ADDRESS]. */
    private Reply addresses(Request request) {
        Account account = carts.signedIn(request);
        synchronized (account) {
            JsonArray list = new JsonArray();
            for (Account.Address address : account.addresses) {
                list.add(Carts.address(address, account));
            }
            return Reply.ok(list);
        }
    }

    /**
     * UserAddress.Add / Edit: input{isShippingAddress, firstName, lastName, streetOne, streetTwo,
     * city, subCity, state, posterCode, country, phone, email, certId} (+id to edit). A shipping
     * address becomes the cart's shipping address, any other its billing address.
     */
    private Reply saveAddress(Request request, boolean edit) {
        Account account = carts.signedIn(request);
        JsonObject input = request.jsonObject("input");
        String missing = null;
        for (String field : new String[]{"firstName", "streetOne", "city", "country"}) {
            if (missing == null && Request.string(input, field).trim().isEmpty()) {
                missing = field;
            }
        }
        if (missing != null) {
            return Reply.refused(ADDRESS_INCOMPLETE, "Please fill in the address (" + missing + ").");
        }
        if (data.country(Request.string(input, "country")) == null) {
            return Reply.refused(ADDRESS_INCOMPLETE, "We do not ship to this country.");
        }
        synchronized (account) {
            Account.Address address;
            if (edit) {
                address = account.address(Request.string(input, "id"));
                if (address == null) {
                    return Reply.refused(ADDRESS_CHANGE_FAILED, "No such address.");
                }
            } else {
                address = new Account.Address();
                address.id = account.userId + "-A" + account.nextAddressId++;
                account.addresses.add(address);
            }
            address.firstName = Request.string(input, "firstName").trim();
            address.lastName = Request.string(input, "lastName").trim();
            address.street1 = Request.string(input, "streetOne").trim();
            address.street2 = Request.string(input, "streetTwo").trim();
            address.city = Request.string(input, "city").trim();
            address.subCity = Request.string(input, "subCity").trim();
            address.subCountry = Request.string(input, "state").trim();
            address.zipOrPostalCode = Request.string(input, "posterCode").trim();
            address.country = Request.string(input, "country").trim().toUpperCase(Locale.ROOT);
            address.phoneNumber = Request.string(input, "phone").trim();
            address.email = Request.string(input, "email").trim();
            address.certId = Request.string(input, "certId").trim();
            if ("true".equals(Request.string(input, "isShippingAddress"))) {
                account.shippingAddressId = address.id;
            } else {
                account.billingAddressId = address.id;
            }
            return Reply.ok(carts.checkoutData(account, request.baseUrl()));
        }
    }
}
