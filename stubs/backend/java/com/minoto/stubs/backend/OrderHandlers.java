// A stand-in replacement of the app's backend for local runs and tests: payment and orders.
// The Braintree/PayPal and Stripe charge endpoints, saved cards and the plan subscription go
// through the billing stand-in (Store.approvePayment): a charge is declined unless a test
// approved the nonce, token or saved card it carries. An approved charge turns the checked cart
// lines into an order; the order list, details, status, full info, tracking and cancel read it.
package com.minoto.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Each handler first resolves the account through carts.signedIn and does its checks and writes
 * while holding that account's lock. A charge compares the sent amount with the checkout total to
 * within half a cent and takes one test approval. Only then does it build the order, spend store
 * credit from the soonest-expiring grants, and clear the checked lines, coupon and credit choices
 * from the cart.
 */
public final class OrderHandlers {

    static final int CART_EMPTY = 1540;
    static final int NO_SHIPPING_ADDRESS = 1541;
    static final int TOTAL_CHANGED = 1542;
    static final int PAYMENT_DECLINED = 1543;
    static final int PLAN_UNKNOWN = 1544;
    static final int ORDER_UNKNOWN = 1404;
    static final int PAGE_SIZE = 10;
    static final String[] STATUS_NAMES = {"", "Received", "In production", "Shipped", "Cancelled", "Unpaid", "Completed"};

    private final Store store;
    private final DataFiles data;
    private final Carts carts;

    OrderHandlers(Store store, DataFiles data, Carts carts) {
        this.store = store;
        this.data = data;
        this.carts = carts;
    }

    void register(BackendServer server) {
        server.route("/web-api/app/payment/braintree-paypal/token", this::clientToken);
        server.route("/web-api/app/payment/braintree-paypal/charge", this::braintreeCharge);
        server.route("/web-api/app/payment/stripe/charge/", this::stripeCharge);
        server.route("/web-api/app/payment/getCards", this::cards);
        server.route("/web-api/app/subscription/billingSubscription.ep", this::subscribe);
        server.route("/web-api/app/order/getOrderList", this::orderList);
        server.route("/web-api/app/order/getOrderDetail", this::orderDetail);
        server.route("/userid/cancelOrder.ep", this::cancelOrder);
        server.route("/userid/getOrderInfo.ep", this::orderInfo);
        server.route("/phone/getOrderFullInfo.ep", this::orderFullInfo);
        server.route("/phone/getOrderTrackingApp.ep", this::orderTracking);
    }

    /** GetPayPalToken: data{token}, the client token the app hands to its payment SDK. */
    private Reply clientToken(Request request) {
        carts.signedIn(request);
        JsonObject result = new JsonObject();
        // The token is a fresh code from the store, not a client token generated through the
        // Braintree gateway, which is what a real Braintree integration hands to the client SDK.
        result.addProperty("token", store.newCode());
        return Reply.ok(result);
    }

    /** GetPayPalCharge: input{nonce, saveCard (with a nonce), cardCode (a saved card), amount}. */
    private Reply braintreeCharge(Request request) {
        JsonObject input = request.jsonObject("input");
        return charge(request, "BRAINTREE", Request.string(input, "nonce"), Request.string(input, "cardCode"),
                "true".equals(Request.string(input, "saveCard")), Request.string(input, "amount"));
    }

    /** GetStripeCharge: input{amount, cardNumber, month, year, "", saveCard "true"/"false", cardCode, stripeToken}. */
    private Reply stripeCharge(Request request) {
        JsonObject input = request.jsonObject("input");
        return charge(request, "STRIPE", Request.string(input, "stripeToken"), Request.string(input, "cardCode"),
                "true".equals(Request.string(input, "saveCard")), Request.string(input, "amount"));
    }

    /**
     * Charges the checkout total: the amount must match it, and the billing stand-in must have
     * approved the nonce/token (or the user's saved card code). A zero total needs no payment.
     * Approved: data{orderId, projectIds}. Declined: respCode 1543 and the cart stays as it was.
     */
    private Reply charge(Request request, String gateway, String token, String cardCode, boolean saveCard,
                         String amountText) {
        Account account = carts.signedIn(request);
        synchronized (account) {
            Carts.Totals totals = carts.totals(account);
            if (totals.items.isEmpty()) {
                return Reply.refused(CART_EMPTY, "Your cart is empty.");
            }
            if (totals.shippingAddress == null) {
                return Reply.refused(NO_SHIPPING_ADDRESS, "Please add a shipping address.");
            }
            double amount;
            try {
                amount = Double.parseDouble(amountText);
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (Math.abs(amount - totals.total) > 0.005) {
                return Reply.refused(TOTAL_CHANGED, "Your order total has changed. Please review your order.");
            }
            String credential = !token.isEmpty() ? token : cardCode;
            Store.ApprovedPayment approval = null;
            Account.Card savedCard = null;
            if (totals.total > 0) {
                if (token.isEmpty()) {
                    savedCard = account.card(cardCode);
                    if (savedCard != null && !savedCard.paymentGateway.equals(gateway)) {
                        savedCard = null;
                    }
                }
                if (!token.isEmpty() || savedCard != null) {
                    approval = store.takeApproval(credential);
                }
                if (approval == null) {
                    store.recordCharge(new Store.ChargeAttempt(request.path, account.userId, credential, amount, false, null));
                    return Reply.refused(PAYMENT_DECLINED, "Your payment was declined. Please try another payment method.");
                }
            }
            String method = totals.total <= 0 ? "Store credit"
                    : savedCard != null ? cardLabel(savedCard.brand, savedCard.last4Number, gateway)
                    : cardLabel(approval.brand, approval.last4, gateway);
            Store.Order order = placeOrder(account, totals, gateway, method);
            if (saveCard && !token.isEmpty() && approval != null) {
                saveCard(account, approval, gateway);
            }
            store.recordCharge(new Store.ChargeAttempt(request.path, account.userId, credential, amount, true,
                    order.orderNumber));
            JsonArray projectIds = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (Store.OrderLine line : order.lines) {
                if (!line.projectId.isEmpty() && seen.add(line.projectId)) {
                    projectIds.add(line.projectId);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("orderId", order.orderNumber);
            result.add("projectIds", projectIds);
            return Reply.ok(result, "Thank you for your order.");
        }
    }

    private static String cardLabel(String brand, String last4, String gateway) {
        if (brand == null || brand.isEmpty()) {
            return "STRIPE".equals(gateway) ? "Credit card" : "PayPal";
        }
        return last4 == null || last4.isEmpty() ? brand : brand + " ending in " + last4;
    }

    private void saveCard(Account account, Store.ApprovedPayment approval, String gateway) {
        Account.Card card = new Account.Card();
        card.code = store.newCode();
        card.brand = approval.brand;
        card.last4Number = approval.last4;
        card.paymentGateway = gateway;
        account.cards.add(card);
    }

    /** Makes the order from the checked lines and spends the credits and coupon. Account locked. */
    private Store.Order placeOrder(Account account, Carts.Totals totals, String gateway, String method) {
        Store.Order order = store.newOrder(account.userId);
        for (Account.CartItem item : totals.items) {
            Store.OrderLine line = new Store.OrderLine();
            line.skuName = item.skuDisplayName;
            line.skuCode = item.skuCode;
            line.qty = item.quantity;
            line.itemPrice = Carts.round(totals.lineTotal(item) / item.quantity);
            line.projectId = item.projectId;
            line.productName = item.name;
            line.boxColor = item.fields.containsKey("boxColor") ? item.fields.get("boxColor") : "";
            order.lines.add(line);
        }
        order.currency = totals.currency.code;
        order.itemTotal = totals.itemsOriginal;
        order.couponDiscount = Carts.round(totals.itemDiscount() + totals.couponDiscount);
        order.couponCode = totals.couponDiscount > 0 ? account.couponCode : null;
        order.storeCreditUsed = totals.credit;
        order.littleSeriesCreditUsed = totals.littleSeriesUsed;
        order.shippingCost = totals.shipping;
        order.tax = totals.tax;
        order.total = totals.total;
        order.shippingMethod = totals.shippingLevel.get("displayName").getAsString();
        order.paymentMethod = method;
        order.paymentGateway = gateway;
        order.shippingAddress = copy(totals.shippingAddress);

        double toSpend = totals.credit;
        List<Account.CreditGrant> grants = new ArrayList<>(account.creditGrants);
        grants.sort((a, b) -> Long.compare(a.expiresAt == 0 ? Long.MAX_VALUE : a.expiresAt,
                b.expiresAt == 0 ? Long.MAX_VALUE : b.expiresAt));
        long now = System.currentTimeMillis();
        for (Account.CreditGrant grant : grants) {
            if (toSpend <= 0) {
                break;
            }
            if (grant.expiresAt != 0 && grant.expiresAt <= now) {
                continue;
            }
            double spent = Math.min(grant.remaining, toSpend);
            grant.remaining = Carts.round(grant.remaining - spent);
            toSpend = Carts.round(toSpend - spent);
        }
        if (totals.credit > 0) {
            creditEntry(account, order.orderNumber, -totals.credit);
        }
        account.littleSeriesCredit = Carts.round(account.littleSeriesCredit - totals.littleSeriesUsed);
        if (order.couponCode != null && store.coupon(order.couponCode) != null) {
            account.usedCoupons.add(order.couponCode);
        }
        account.cart.removeAll(totals.items);
        account.couponCode = null;
        account.creditRequested = 0;
        account.useLittleSeriesCredit = false;
        account.studioSampleItemIds.clear();
        return order;
    }

    /** The address as it was when the order was placed (later edits don't change the order). */
    private static Account.Address copy(Account.Address address) {
        Account.Address copy = new Account.Address();
        copy.id = address.id;
        copy.firstName = address.firstName;
        copy.lastName = address.lastName;
        copy.street1 = address.street1;
        copy.street2 = address.street2;
        copy.city = address.city;
        copy.subCity = address.subCity;
        copy.subCountry = address.subCountry;
        copy.zipOrPostalCode = address.zipOrPostalCode;
        copy.country = address.country;
        copy.phoneNumber = address.phoneNumber;
        copy.email = address.email;
        copy.certId = address.certId;
        return copy;
    }

    private static void creditEntry(Account account, String orderNumber, double amount) {
        Account.CreditEntry entry = new Account.CreditEntry();
        entry.orderNumber = orderNumber;
        entry.amount = Carts.round(amount);
        entry.creditType = "Store Credit";
        entry.date = System.currentTimeMillis();
        account.creditHistory.add(entry);
    }

    /** GetCards: data [{brand, country, code, paymentGateway, last4Number, checkState}]; the newest is checked. */
    private Reply cards(Request request) {
        Account account = carts.signedIn(request);
        synchronized (account) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < account.cards.size(); i++) {
                Account.Card card = account.cards.get(i);
                JsonObject json = new JsonObject();
                json.addProperty("brand", card.brand);
                json.addProperty("country", "");
                json.addProperty("code", card.code);
                json.addProperty("paymentGateway", card.paymentGateway);
                json.addProperty("last4Number", card.last4Number);
                json.addProperty("checkState", i == account.cards.size() - 1);
                list.add(json);
            }
            return Reply.ok(list);
        }
    }

    /**
     * BillingSubscription: paymentGateway, creditToken (a nonce, saved as a card) or cardCode (a
     * saved card), planId. Approved by the billing stand-in only; answers status "success".
     */
    private Reply subscribe(Request request) {
        Account account = carts.signedIn(request);
        String planId = request.jsonField("planId");
        String token = request.jsonField("creditToken");
        String cardCode = request.jsonField("cardCode");
        String gateway = request.jsonField("paymentGateway");
        if (!data.checkout.getAsJsonObject("subscription").get("planId").getAsString().equals(planId)) {
            return Reply.refused(PLAN_UNKNOWN, "This plan is not available.");
        }
        synchronized (account) {
            String credential = !token.isEmpty() ? token : cardCode;
            Store.ApprovedPayment approval = !token.isEmpty() || account.card(cardCode) != null
                    ? store.takeApproval(credential) : null;
            store.recordCharge(new Store.ChargeAttempt(request.path, account.userId, credential, 0, approval != null, null));
            JsonObject body = new JsonObject();
            if (approval == null) {
                body.addProperty("respCode", PAYMENT_DECLINED);
                body.addProperty("respMsg", "Your payment was declined. Please try another card.");
                body.addProperty("status", "fail");
                return Reply.json(body);
            }
            account.subscribed = true;
            if (!token.isEmpty()) {
                saveCard(account, approval, gateway.isEmpty() ? "BRAINTREE" : gateway);
            }
            body.addProperty("respCode", 200);
            body.addProperty("respMsg", "You are subscribed.");
            body.addProperty("status", "success");
            return Reply.json(body);
        }
    }

    /** GetOrderList: page (from 1), status (optional); data{orderList}, 10 a page, newest first. */
    private Reply orderList(Request request) {
        Account account = carts.signedIn(request);
        int page = Math.max(1, Carts.count(request.jsonField("page")));
        String status = request.jsonField("status");
        List<Store.Order> orders = new ArrayList<>();
        for (Store.Order order : store.orders(account.userId)) {
            if (status.isEmpty() || String.valueOf(order.status).equals(status)) {
                orders.add(order);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < orders.size() && i < page * PAGE_SIZE; i++) {
            list.add(order(orders.get(i), account, request.baseUrl()));
        }
        JsonObject result = new JsonObject();
        result.add("orderList", list);
        return Reply.ok(result);
    }

    /** GetOrderDetail: orderNumber; data ORDER. */
    private Reply orderDetail(Request request) {
        Account account = carts.signedIn(request);
        Store.Order order = ownOrder(account, request.jsonField("orderNumber"));
        if (order == null) {
            return Reply.refused(ORDER_UNKNOWN, "No such order.");
        }
        return Reply.ok(order(order, account, request.baseUrl()));
    }

    /**
     * CancelOrder (GET): orderNumber, customerUid. Only an order not yet shipped; the credits it
     * used are given back. Answers {success} (the app's only success rule).
     */
    private Reply cancelOrder(Request request) {
        Account account = carts.signedIn(request);
        JsonObject body = new JsonObject();
        synchronized (account) {
            Store.Order order = ownOrder(account, request.query("orderNumber"));
            synchronized (store) {
                if (order == null) {
                    body.addProperty("success", false);
                    body.addProperty("respMsg", "No such order.");
                    return Reply.json(body);
                }
                if (order.status != 1 && order.status != 2) {
                    body.addProperty("success", false);
                    body.addProperty("respMsg", order.status == 4 ? "This order is already cancelled."
                            : "This order has shipped and can no longer be cancelled.");
                    return Reply.json(body);
                }
                order.status = 4;
                order.cancelDate = System.currentTimeMillis();
            }
            if (order.storeCreditUsed > 0) {
                Account.CreditGrant refund = new Account.CreditGrant();
                refund.creditType = "Store Credit";
                refund.amount = order.storeCreditUsed;
                refund.remaining = order.storeCreditUsed;
                account.creditGrants.add(refund);
                creditEntry(account, order.orderNumber, order.storeCreditUsed);
            }
            account.littleSeriesCredit = Carts.round(account.littleSeriesCredit + order.littleSeriesCreditUsed);
        }
        body.addProperty("success", true);
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", "Your order has been cancelled.");
        return Reply.json(body);
    }

    /**
     * GetOrderInfo (GET): orderNumber, which the app fills with a project guid (an order number
     * works too). {"success":true, "data": PAID | CANCELLED | COMPLETED | UNPAID | ""}, no respCode.
     */
    private Reply orderInfo(Request request) {
        Account account = carts.signedIn(request);
        String number = request.query("orderNumber");
        Store.Order found = ownOrder(account, number);
        if (found == null) {
            for (Store.Order order : store.orders(account.userId)) {
                if (found == null && order.status != 4 && containsProject(order, number)) {
                    found = order;
                }
            }
        }
        if (found == null) {
            for (Store.Order order : store.orders(account.userId)) {
                if (found == null && containsProject(order, number)) {
                    found = order;
                }
            }
        }
        String state = "";
        if (found != null) {
            state = found.status == 4 ? "CANCELLED" : found.status == 6 ? "COMPLETED" : found.status == 5 ? "UNPAID" : "PAID";
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("data", state);
        return Reply.json(body);
    }

    private static boolean containsProject(Store.Order order, String projectId) {
        for (Store.OrderLine line : order.lines) {
            if (line.projectId.equals(projectId)) {
                return true;
            }
        }
        return false;
    }

    /** GetOrderFullInfo (GET): uid, timestamp, securityToken, orderNumber; top-level strings. */
    private Reply orderFullInfo(Request request) {
        Account account = carts.signedIn(request);
        Store.Order order = ownOrder(account, request.query("orderNumber"));
        if (order == null) {
            return Reply.refused(ORDER_UNKNOWN, "No such order.");
        }
        int items = 0;
        StringBuilder description = new StringBuilder();
        for (Store.OrderLine line : order.lines) {
            items += line.qty;
            description.append(description.length() == 0 ? "" : ", ").append(line.skuName);
        }
        JsonObject body = new JsonObject();
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", "success");
        body.addProperty("numberOfItems", String.valueOf(items));
        body.addProperty("description", description.toString());
        body.addProperty("contentType", "product");
        body.addProperty("currency", order.currency);
        body.addProperty("revenue", String.format(Locale.ROOT, "%.2f", order.total));
        return Reply.json(body);
    }

    /** GetOrderTrackingApp: orderNumber, shippingNumber; data{deliveryList}, empty until shipped. */
    private Reply orderTracking(Request request) {
        Account account = carts.signedIn(request);
        Store.Order order = ownOrder(account, request.jsonField("orderNumber"));
        if (order == null) {
            return Reply.refused(ORDER_UNKNOWN, "No such order.");
        }
        JsonArray deliveries = new JsonArray();
        if (order.trackingNo != null) {
            JsonObject node = new JsonObject();
            node.addProperty("date", date(order.shippedAt));
            node.addProperty("deliveryNodeDesc", "Shipped");
            JsonArray nodes = new JsonArray();
            nodes.add(node);
            JsonObject delivery = new JsonObject();
            delivery.addProperty("courierCompany", order.expressCompany);
            delivery.addProperty("courierCompanyName", order.expressCompany);
            delivery.addProperty("courierNumber", order.trackingNo);
            delivery.add("deliveryNodes", nodes);
            deliveries.add(delivery);
        }
        JsonObject result = new JsonObject();
        result.add("deliveryList", deliveries);
        return Reply.ok(result);
    }

    private Store.Order ownOrder(Account account, String orderNumber) {
        Store.Order order = store.order(orderNumber);
        return order != null && order.userId.equals(account.userId) ? order : null;
    }

    /** ORDER (NativeOrder). */
    private JsonObject order(Store.Order order, Account account, String baseUrl) {
        JsonObject json = new JsonObject();
        synchronized (store) {
            JsonArray lines = new JsonArray();
            for (Store.OrderLine line : order.lines) {
                JsonObject sku = new JsonObject();
                sku.addProperty("skuName", line.skuName);
                sku.addProperty("skuCode", line.skuCode);
                sku.addProperty("qty", line.qty);
                sku.addProperty("itemPrice", line.itemPrice);
                sku.addProperty("coverImageUrl", carts.coverUrl(line.projectId, baseUrl));
                sku.addProperty("projectId", line.projectId);
                sku.addProperty("productName", line.productName);
                sku.addProperty("boxColor", line.boxColor);
                sku.addProperty("reorderType", 0);
                lines.add(sku);
            }
            json.add("orderSkuDtoList", lines);
            JsonObject status = new JsonObject();
            status.addProperty("status", order.status);
            status.addProperty("statusName", STATUS_NAMES[order.status]);
            json.add("status", status);
            json.add("shippingAddress", Carts.address(order.shippingAddress, account));
            if (order.trackingNo != null) {
                JsonObject tracking = new JsonObject();
                tracking.addProperty("expressCompany", order.expressCompany);
                tracking.addProperty("trackingNo", order.trackingNo);
                tracking.addProperty("url", "/order-tracking.html?orderNumber=" + order.orderNumber);
                tracking.addProperty("deliveryEstimateStartDate", order.shippedAt + 2L * 24 * 3600 * 1000);
                tracking.addProperty("deliveryEstimateEndDate", order.shippedAt + 5L * 24 * 3600 * 1000);
                json.add("trackingInfo", tracking);
            }
            json.addProperty("orderNumber", order.orderNumber);
            json.addProperty("orderCanCancel", order.status == 1 || order.status == 2);
            json.addProperty("total", order.total);
            json.addProperty("tax", order.tax);
            json.addProperty("shippingCost", order.shippingCost);
            json.addProperty("creditsDiscount", Carts.round(order.storeCreditUsed + order.littleSeriesCreditUsed));
            json.addProperty("couponDiscount", order.couponDiscount);
            json.addProperty("shippingMethod", order.shippingMethod);
            json.addProperty("paymentMethod", order.paymentMethod);
            json.addProperty("invoiceUrl", "");
            json.addProperty("createDate", order.createDate);
            json.addProperty("cancelDate", order.cancelDate);
            json.addProperty("itemTotal", order.itemTotal);
        }
        return json;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
