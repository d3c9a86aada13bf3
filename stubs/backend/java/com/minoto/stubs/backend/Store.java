// A stand-in replacement of the app's backend for local runs and tests: the in-memory store.
// Accounts, the sessions (security tokens) it issued, the Facebook stand-in's vouched users,
// issued coupons, device profiles, and everything the logging and feedback endpoints received.
package com.minoto.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Store {

    /** Thrown when a request carries credentials this server did not issue; answered with 401. */
    static final class SessionRejected extends RuntimeException {
        private static final long serialVersionUID = 1L;

        SessionRejected() {
            super("security token not issued here");
        }
    }

    /** What a sign-in hands to the app: the triple it sends back, plus its upload/auth tokens. */
    public static final class Session {
        public final String userId;
        public final String securityToken;
        public final String timestamp;
        public final String token;
        public final String authToken;

        Session(String userId, String securityToken, String timestamp, String token, String authToken) {
            this.userId = userId;
            this.securityToken = securityToken;
            this.timestamp = timestamp;
            this.token = token;
            this.authToken = authToken;
        }
    }

    /** A Facebook user the Facebook stand-in vouches for: this uid signs in with this token. */
    public static final class FacebookIdentity {
        public final String uid;
        public final String token;
        public final String email;
        public final String firstName;
        public final String lastName;

        FacebookIdentity(String uid, String token, String email, String firstName, String lastName) {
            this.uid = uid;
            this.token = token;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    public static final class Coupon {
        public final String code;
        public final String userId;
        public final double percentOff;

        Coupon(String code, String userId, double percentOff) {
            this.code = code;
            this.userId = userId;
            this.percentOff = percentOff;
        }
    }

    /** The push token registered for a device, and the customer signed in on it ("" if none). */
    public static final class DeviceProfile {
        public final String deviceId;
        public final String pushToken;
        public final String deviceType;
        public final String customerId;

        DeviceProfile(String deviceId, String pushToken, String deviceType, String customerId) {
            this.deviceId = deviceId;
            this.pushToken = pushToken;
            this.deviceType = deviceType;
            this.customerId = customerId;
        }
    }

    /** A request a logging endpoint accepted: its query and form fields, and its raw body. */
    public static final class LoggedRequest {
        public final String kind;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        LoggedRequest(String kind, String path, Map<String, String> params, String body) {
            this.kind = kind;
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    private final Map<String, Account> accountsById = new LinkedHashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Session> sessionsByToken = new HashMap<>();
    private final Map<String, FacebookIdentity> facebook = new HashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, DeviceProfile> devices = new LinkedHashMap<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<LoggedRequest> logs = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100001;

    Store(DataFiles data) {
        for (JsonElement element : data.facebookUsers) {
            JsonObject user = element.getAsJsonObject();
            vouchFacebook(user.get("uid").getAsString(), user.get("token").getAsString(),
                    user.get("email").getAsString(), user.get("firstName").getAsString(),
                    user.get("lastName").getAsString());
        }
    }

    // ---- accounts and sessions ----

    synchronized Account createAccount(String email, String password, String firstName,
                                       String lastName, String country) {
        Account account = new Account(String.valueOf(nextUserId++), email);
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        account.country = country;
        accountsById.put(account.userId, account);
        accountsByEmail.put(emailKey(email), account);
        return account;
    }

    public synchronized Account findByEmail(String email) {
        return email == null ? null : accountsByEmail.get(emailKey(email));
    }

    public synchronized Account findById(String userId) {
        return accountsById.get(userId);
    }

    synchronized Account findByFacebookUid(String uid) {
        for (Account account : accountsById.values()) {
            if (uid.equals(account.facebookUid)) {
                return account;
            }
        }
        return null;
    }

    /** Issues a new security token (with its timestamp) for a sign-in. */
    synchronized Session openSession(Account account) {
        Session session = new Session(account.userId, randomToken(), String.valueOf(System.currentTimeMillis()),
                randomToken(), randomToken());
        sessionsByToken.put(session.securityToken, session);
        return session;
    }

    /**
     * The signed-in account for these credentials; null for an anonymous caller (no credentials).
     * Credentials that this server did not issue throw SessionRejected (answered with 401).
     */
    synchronized Account accountFor(Request.Credentials credentials) {
        if (credentials == null) {
            return null;
        }
        Session session = sessionsByToken.get(credentials.securityToken);
        boolean valid = session != null
                && session.userId.equals(credentials.customerId)
                && (credentials.timestamp.isEmpty() || session.timestamp.equals(credentials.timestamp));
        if (!valid) {
            throw new SessionRejected();
        }
        return accountsById.get(session.userId);
    }

    // ---- the Facebook stand-in ----

    /** Makes the Facebook stand-in vouch for this user: a sign-in with this uid and token is accepted. */
    public synchronized void vouchFacebook(String uid, String token, String email, String firstName,
                                           String lastName) {
        facebook.put(uid, new FacebookIdentity(uid, token, email, firstName, lastName));
    }

    /** The vouched identity when uid and token match, else null. */
    synchronized FacebookIdentity facebookIdentity(String uid, String token) {
        FacebookIdentity identity = facebook.get(uid);
        return identity != null && identity.token.equals(token) ? identity : null;
    }

    // ---- coupons ----

    /** Issues the welcome coupon to this account; null when it already has one. */
    synchronized Coupon issueWelcomeCoupon(Account account, double percentOff) {
        if (account.welcomeCoupon != null) {
            return null;
        }
        String code;
        do {
            code = "WELCOME-" + randomToken().substring(0, 6).toUpperCase(Locale.ROOT);
        } while (coupons.containsKey(code));
        Coupon coupon = new Coupon(code, account.userId, percentOff);
        coupons.put(code, coupon);
        account.welcomeCoupon = code;
        return coupon;
    }

    public synchronized Coupon coupon(String code) {
        return coupons.get(code);
    }

    // ---- devices, password resets, feedback, logs ----

    synchronized void registerDevice(DeviceProfile profile) {
        devices.put(profile.deviceId, profile);
    }

    public synchronized DeviceProfile device(String deviceId) {
        return devices.get(deviceId);
    }

    synchronized void recordPasswordReset(String email) {
        passwordResets.add(email);
    }

    /** The emails a reset link was sent to, in order. */
    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    synchronized void recordFeedback(Map<String, String> fields) {
        feedback.add(fields);
    }

    /** The UserFeedback forms received, in order. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    synchronized void log(LoggedRequest request) {
        logs.add(request);
    }

    /** Everything the logging endpoints accepted, in order of arrival. */
    public synchronized List<LoggedRequest> logs() {
        return new ArrayList<>(logs);
    }

    /** What one logging endpoint accepted: AppStatistics, EventLogger, LogApi or NginxLogger. */
    public synchronized List<LoggedRequest> logs(String kind) {
        List<LoggedRequest> result = new ArrayList<>();
        for (LoggedRequest request : logs) {
            if (request.kind.equals(kind)) {
                result.add(request);
            }
        }
        return result;
    }

    private String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String emailKey(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
