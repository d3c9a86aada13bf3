// A stand-in replacement of the app's backend for local runs and tests: one user account and
// the per-user state kept for it in memory (the cart is filled by the cart endpoints of part 2).
package com.minoto.stubs.backend;

import java.util.ArrayList;
import java.util.List;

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

    Account(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    /** One line of the user's cart. */
    public static final class CartItem {
        public String projectId;
        public int quantity;
    }
}
