// A stand-in replacement of the app's backend for local runs and tests: one user account and
// the per-user state kept for it in memory: the cart and its checkout choices, addresses, saved
// cards and store credits.
package com.minoto.stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Account {

    public final String userId;
    public final String email;
    public String password;
    public String firstName;
    public String lastName;
    /** The country picked at sign-up; it sets the user's currency and language. */
    public String country;
    public String phone = "";
    public boolean pro;
    public boolean trial;
    /** Maker plan subscriber. */
    public boolean subscribed;
    /** Set once the account signed in with Facebook, or was created that way. */
    public String facebookUid;
    /** The welcome coupon code, once issued (PopMarketCoupon gives one per user). */
    public String welcomeCoupon;
    /** Whether NeedRating has already asked this user. */
    public boolean ratingAsked;
    public final List<CartItem> cart = new ArrayList<>();

    // ---- checkout choices; totals are recomputed from these on every answer ----
    /** The coupon applied to the cart, or null. */
    public String couponCode;
    /** The store credit the user asked to use (capped by balance and total when applied). */
    public double creditRequested;
    public boolean useLittleSeriesCredit;
    /** The cart items picked as studio samples. */
    public final Set<String> studioSampleItemIds = new LinkedHashSet<>();
    public String shippingLevelId;
    public String shippingAddressId;
    public String billingAddressId;
    /** Single-use coupons (the welcome coupon) already spent on an order. */
    public final Set<String> usedCoupons = new LinkedHashSet<>();

    public final List<Address> addresses = new ArrayList<>();
    public final List<Card> cards = new ArrayList<>();
    public final List<CreditGrant> creditGrants = new ArrayList<>();
    public final List<CreditEntry> creditHistory = new ArrayList<>();
    /** The little series credit balance. */
    public double littleSeriesCredit;

    int nextCartItemId = 1;
    int nextAddressId = 1;

    Account(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    /** One line of the user's cart: a saved project, or a bare SKU, priced from the price table. */
    public static final class CartItem {
        public String id;
        /** The saved project's guid; "" for a SKU-only item. */
        public String projectId = "";
        public String product;
        public String skuCode;
        public String name;
        public String skuDisplayName;
        public int quantity;
        /** List price and sale price of one unit, in the user's currency. */
        public double unitPrice;
        public double salePrice;
        /** The sale's coupon id and percent when the product is on sale, else null and 0. */
        public String saleCouponId;
        public double salePercentOff;
        public boolean cameo;
        public String itemSource;
        public boolean checked = true;
        /** projectSource, boxColor, crossSell, sample_album_theme_option as sent. */
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    /** A saved address, with the field names the app reads (the request uses other names). */
    public static final class Address {
        public String id;
        public String firstName;
        public String lastName;
        public String street1;
        public String street2;
        public String city;
        public String subCity;
        public String subCountry;
        public String zipOrPostalCode;
        public String country;
        public String phoneNumber;
        public String email;
        public String certId;
    }

    /** A card saved at an approved charge with saveCard, charged again by its code. */
    public static final class Card {
        public String code;
        public String brand;
        public String last4Number;
        public String paymentGateway;
    }

    /** Store credit granted to the user (Store.grantCredit); remaining drops as orders use it. */
    public static final class CreditGrant {
        public String creditType;
        public double amount;
        public double remaining;
        /** Expiry in epoch millis, 0 for none. */
        public long expiresAt;
    }

    /** One store credit movement caused by an order: used (negative) or refunded (positive). */
    public static final class CreditEntry {
        public String orderNumber;
        public double amount;
        public String creditType;
        public long date;
    }

    /** The store credit that can be spent now. */
    public synchronized double availableCredit() {
        double total = 0;
        long now = System.currentTimeMillis();
        for (CreditGrant grant : creditGrants) {
            if (grant.expiresAt == 0 || grant.expiresAt > now) {
                total += grant.remaining;
            }
        }
        return Carts.round(total);
    }

    public synchronized CartItem cartItem(String id) {
        for (CartItem item : cart) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    public synchronized Address address(String id) {
        for (Address address : addresses) {
            if (address.id.equals(id)) {
                return address;
            }
        }
        return null;
    }

    public synchronized Card card(String code) {
        for (Card card : cards) {
            if (card.code.equals(code)) {
                return card;
            }
        }
        return null;
    }
}
