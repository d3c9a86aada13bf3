// A stand-in replacement of the app's backend for local runs and tests: the account endpoints.
// Email sign-up and sign-in, forgot password, the security-token check, user info, the push
// device profile, and Facebook sign-in for users the Facebook stand-in vouches for.
package com.minoto.stubs.backend;

import com.google.gson.JsonObject;

public final class AccountHandlers {

    // respCode values for refusals. The sign-in screens put codes 1 and 2 on the email field,
    // 4 on the password field, and 900/901 (Facebook) on the email field as well.
    static final int EMAIL_UNKNOWN = 1;
    static final int EMAIL_INVALID_OR_TAKEN = 2;
    static final int PASSWORD_REFUSED = 4;
    static final int FACEBOOK_EMAIL_MISSING = 900;
    static final int FACEBOOK_EMAIL_LINKED_ELSEWHERE = 901;
    static final int FACEBOOK_NOT_CONFIRMED = 903;

    private final Store store;
    private final DataFiles data;

    AccountHandlers(Store store, DataFiles data) {
        this.store = store;
        this.data = data;
    }

    void register(BackendServer server) {
        server.route("/mobile/register.ep", this::signUp);
        server.route("/mobile/nativeLogin.ep", this::signIn);
        server.route("/phone/forgottenPassword.ep", this::forgotPassword);
        server.route("/web-api/app/token/verify", this::verifyToken);
        server.route("/frontPages/app/account/getAppUserinfo.ep", this::userInfo);
        server.route("/web-api/customer/mobile/updateMobileDeviceProfile", this::deviceProfile);
        server.route("/mobile/thirdPartyLoginWithCountry.ep", this::facebookSignIn);
    }

    /** NativeSignUp.Email: form country, email, fullName, firstName, lastName, passwords. */
    private Reply signUp(Request request) {
        String email = request.form("email").trim();
        String password = request.form("clearTextPassword");
        if (!email.contains("@")) {
            return Reply.refused(EMAIL_INVALID_OR_TAKEN, "Please enter a valid email address.");
        }
        if (password.length() < 4) {
            return Reply.refused(PASSWORD_REFUSED, "The password must have at least 4 characters.");
        }
        if (!password.equals(request.form("confirmClearTextPassword"))) {
            return Reply.refused(PASSWORD_REFUSED, "The passwords do not match.");
        }
        if (store.findByEmail(email) != null) {
            return Reply.refused(EMAIL_INVALID_OR_TAKEN, "This email address is already registered. Please sign in.");
        }
        String firstName = request.form("firstName");
        String lastName = request.form("lastName");
        if (firstName.isEmpty()) {
            firstName = request.form("fullName").trim();
        }
        Account account = store.createAccount(email, password, firstName, lastName,
                countryCode(request.form("country")));
        return signedIn(account, true);
    }

    /** NativeLogin.Email: form username (the email) and password. */
    private Reply signIn(Request request) {
        Account account = store.findByEmail(request.form("username"));
        if (account == null) {
            return Reply.refused(EMAIL_UNKNOWN, "No account uses this email address.");
        }
        if (account.password == null || !account.password.equals(request.form("password"))) {
            return Reply.refused(PASSWORD_REFUSED, "The password is incorrect.");
        }
        return signedIn(account, false);
    }

    /** NativeForgotPassword: form email. The reset mail is only recorded (Store.passwordResets). */
    private Reply forgotPassword(Request request) {
        Account account = store.findByEmail(request.form("email"));
        if (account == null) {
            return Reply.refused(EMAIL_UNKNOWN, "No account uses this email address.");
        }
        store.recordPasswordReset(account.email);
        JsonObject body = new JsonObject();
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", "We sent you an email with a link to reset your password.");
        return Reply.json(body);
    }

    /** VerifySecurityToken: common JSON; 401 unless the caller's token was issued here. */
    private Reply verifyToken(Request request) {
        Account account = store.accountFor(request.credentials());
        if (account == null) {
            return Reply.tokenInvalid();
        }
        JsonObject body = new JsonObject();
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", "success");
        body.addProperty("data", true);
        body.addProperty("status", "success");
        return Reply.json(body);
    }

    /** GetAppUserInfo: the user's cart count and currency; anonymous callers get their country's. */
    private Reply userInfo(Request request) {
        Account account = store.accountFor(request.credentials());
        JsonObject country = data.countryOrDefault(account != null ? account.country : request.query("countryCode"));
        JsonObject info = new JsonObject();
        info.addProperty("customerId", account != null ? account.userId : "");
        info.addProperty("subscribed", account != null && account.subscribed);
        info.addProperty("appCartItemCount", account != null ? account.cart.size() : 0);
        info.add("currencyCode", country.get("currencyCode"));
        info.add("currencySymbol", country.get("currencySymbol"));
        info.add("currencyFractionDigits", country.get("currencyFractionDigits"));
        info.add("languageCode", country.get("languageCode"));
        info.add("countryCode", country.get("countryCode"));
        info.add("countryName", country.get("countryName"));
        return Reply.ok(info);
    }

    /**
     * UpdateMobileDeviceProfile: form token (push), deviceId, deviceType, customerId, timestamp,
     * securityToken (the last three empty when signed out). The answer is the plain text true/false.
     */
    private Reply deviceProfile(Request request) {
        String customerId = request.form("customerId");
        if (request.form("token").isEmpty() || request.form("deviceId").isEmpty()) {
            return Reply.text("false");
        }
        if (!customerId.isEmpty()) {
            try {
                store.accountFor(new Request.Credentials(customerId, request.form("securityToken"),
                        request.form("timestamp")));
            } catch (Store.SessionRejected rejected) {
                return Reply.text("false");
            }
        }
        store.registerDevice(new Store.DeviceProfile(request.form("deviceId"), request.form("token"),
                request.form("deviceType"), customerId));
        return Reply.text("true");
    }

    /**
     * ThirdPartyLogin.Facebook: form country, email, thirdPartyEmail, thirdPartyType ("1"),
     * thirdPartyUid, thirdPartyToken, firstName, lastName. Accepted only when the Facebook
     * stand-in vouches for the uid and token; signs in the linked account, links an existing
     * account with that email, or creates one.
     */
    private Reply facebookSignIn(Request request) {
        Store.FacebookIdentity identity = store.facebookIdentity(request.form("thirdPartyUid"),
                request.form("thirdPartyToken"));
        if (!"1".equals(request.form("thirdPartyType")) || identity == null) {
            return Reply.refused(FACEBOOK_NOT_CONFIRMED, "Facebook could not confirm this sign-in. Please try again.");
        }
        Account account = store.findByFacebookUid(identity.uid);
        if (account != null) {
            return signedIn(account, false);
        }
        String email = firstNonEmpty(request.form("email"), request.form("thirdPartyEmail"), identity.email).trim();
        if (!email.contains("@")) {
            return Reply.refused(FACEBOOK_EMAIL_MISSING, "Please enter your email address.");
        }
        account = store.findByEmail(email);
        if (account != null && account.facebookUid != null) {
            return Reply.refused(FACEBOOK_EMAIL_LINKED_ELSEWHERE,
                    "This email address is linked to another Facebook account.");
        }
        boolean created = account == null;
        if (created) {
            account = store.createAccount(email, null,
                    firstNonEmpty(request.form("firstName"), identity.firstName),
                    firstNonEmpty(request.form("lastName"), identity.lastName),
                    countryCode(request.form("country")));
        }
        account.facebookUid = identity.uid;
        return signedIn(account, created);
    }

    /** The LOGIN answer the app parses by hand: respCode, respMsg, cookies, isNewAccount, userInfo. */
    private Reply signedIn(Account account, boolean isNewAccount) {
        Store.Session session = store.openSession(account);
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.userId);
        user.addProperty("authToken", session.authToken);
        user.addProperty("email", account.email);
        user.addProperty("phone", account.phone);
        user.addProperty("firstName", account.firstName);
        user.addProperty("lastName", account.lastName);
        // The user object's field names are not in the app's tree: both spellings are sent.
        user.addProperty("isPro", account.pro);
        user.addProperty("pro", account.pro);
        user.addProperty("isTrial", account.trial);
        user.addProperty("trial", account.trial);
        user.addProperty("timestamp", session.timestamp);
        user.addProperty("token", session.token);
        user.addProperty("securityToken", session.securityToken);
        JsonObject body = new JsonObject();
        body.addProperty("respCode", 200);
        body.addProperty("respMsg", "success");
        body.addProperty("cookies", "");
        body.addProperty("isNewAccount", isNewAccount);
        body.add("userInfo", user);
        return Reply.json(body);
    }

    /** A known country code, else the default country. */
    private String countryCode(String requested) {
        return data.countryOrDefault(requested).get("countryCode").getAsString();
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
