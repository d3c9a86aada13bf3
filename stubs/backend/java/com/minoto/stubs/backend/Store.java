// A stand-in replacement of the app's backend for local runs and tests: the in-memory store.
// Accounts, the sessions (security tokens) it issued, the Facebook stand-in's vouched users,
// issued coupons, device profiles, everything the logging and feedback endpoints received,
// saved projects, uploaded images, orders, and the billing stand-in's approved payments.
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

    /** A project as SaveJsonProject stored it, under the guid this server gave it. */
    public static final class SavedProject {
        public final String guid;
        public final String userId;
        public String projectType;
        public String title;
        public String requestKey;
        public String projectJson;
        public String skuJson;
        /** The decoded cover JPEG (form field encodeimage), or null. */
        public byte[] cover;
        public long savedAt;
        /** SaveImagesMapping: encImageId to network image URL. */
        public final Map<String, String> imageMappings = new LinkedHashMap<>();

        SavedProject(String guid, String userId) {
            this.guid = guid;
            this.userId = userId;
        }
    }

    /** An image UploadImage stored, with the multipart fields that came with it. */
    public static final class Upload {
        public final String imageId;
        public final String userId;
        public final String fileName;
        public final byte[] data;
        public final Map<String, String> fields;

        Upload(String imageId, String userId, String fileName, byte[] data, Map<String, String> fields) {
            this.imageId = imageId;
            this.userId = userId;
            this.fileName = fileName;
            this.data = data;
            this.fields = fields;
        }
    }

    /** One line of an order, copied from the cart when the charge was approved. */
    public static final class OrderLine {
        public String skuName;
        public String skuCode;
        public int qty;
        public double itemPrice;
        public String projectId;
        public String productName;
        public String boxColor;
    }

    /** An order: made from the cart by an approved charge. */
    public static final class Order {
        public final String orderNumber;
        public final String userId;
        public final List<OrderLine> lines = new ArrayList<>();
        /** NativeOrder status: 1 received, 2 production, 3 shipped, 4 cancelled, 5 unpaid, 6 completed. */
        public int status = 1;
        public long createDate;
        public long cancelDate;
        public String currency;
        public double itemTotal;
        public double couponDiscount;
        public double storeCreditUsed;
        public double littleSeriesCreditUsed;
        public double shippingCost;
        public double tax;
        public double total;
        public String couponCode;
        public String shippingMethod;
        public String paymentMethod;
        public String paymentGateway;
        public Account.Address shippingAddress;
        public String expressCompany;
        public String trackingNo;
        public long shippedAt;

        Order(String orderNumber, String userId) {
            this.orderNumber = orderNumber;
            this.userId = userId;
        }
    }

    /** What the billing stand-in was told to approve: a nonce, Stripe token or saved card code. */
    public static final class ApprovedPayment {
        public final String credential;
        public final String brand;
        public final String last4;

        ApprovedPayment(String credential, String brand, String last4) {
            this.credential = credential;
            this.brand = brand;
            this.last4 = last4;
        }
    }

    /** A charge or subscription request as it arrived, and how the billing stand-in answered. */
    public static final class ChargeAttempt {
        public final String path;
        public final String userId;
        public final String credential;
        public final double amount;
        public final boolean approved;
        public final String orderNumber;

        ChargeAttempt(String path, String userId, String credential, double amount, boolean approved,
                      String orderNumber) {
            this.path = path;
            this.userId = userId;
            this.credential = credential;
            this.amount = amount;
            this.approved = approved;
            this.orderNumber = orderNumber;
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
    private final Map<String, SavedProject> projects = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, String> issuedImageIds = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, ApprovedPayment> approvedPayments = new HashMap<>();
    private final List<ChargeAttempt> charges = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100001;
    private long nextImageId = 5000001;
    private long nextOrderNumber = 80000001;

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

    /** Whether this user holds a security token issued here. */
    synchronized boolean hasSession(String userId) {
        for (Session session : sessionsByToken.values()) {
            if (session.userId.equals(userId)) {
                return true;
            }
        }
        return false;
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

    /**
     * The account whose sign-in handed out this upload token (the session's token, which the app
     * sends with uid and timestamp in UploadImage's form); null when none did.
     */
    synchronized Account accountForUploadToken(String uid, String timestamp, String token) {
        for (Session session : sessionsByToken.values()) {
            if (session.userId.equals(uid) && session.token.equals(token)
                    && (timestamp.isEmpty() || session.timestamp.equals(timestamp))) {
                return accountsById.get(uid);
            }
        }
        return null;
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

    // ---- saved projects, image ids and uploads ----

    synchronized SavedProject newProject(String userId) {
        String guid;
        do {
            guid = randomToken();
        } while (projects.containsKey(guid));
        SavedProject project = new SavedProject(guid, userId);
        projects.put(guid, project);
        return project;
    }

    /** The project under this guid, created for this user when it is new; null if another user owns it. */
    synchronized SavedProject projectForSave(String guid, String userId) {
        SavedProject project = projects.get(guid);
        if (project == null) {
            project = new SavedProject(guid, userId);
            projects.put(guid, project);
        }
        return project.userId.equals(userId) ? project : null;
    }

    /** A saved project by guid, or null. */
    public synchronized SavedProject project(String guid) {
        return guid == null ? null : projects.get(guid);
    }

    /** Every saved project, in order of first save. */
    public synchronized List<SavedProject> projects() {
        return new ArrayList<>(projects.values());
    }

    synchronized List<String> issueImageIds(String userId, int count) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String id = String.valueOf(nextImageId++);
            issuedImageIds.put(id, userId);
            ids.add(id);
        }
        return ids;
    }

    /** The user GetImageIds issued this image id to, or null. */
    public synchronized String imageIdOwner(String imageId) {
        return issuedImageIds.get(imageId);
    }

    synchronized void storeUpload(Upload upload) {
        uploads.put(upload.imageId, upload);
    }

    /** The image stored under this id, or null. */
    public synchronized Upload upload(String imageId) {
        return uploads.get(imageId);
    }

    /** Every stored image, in order of arrival. */
    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads.values());
    }

    // ---- orders ----

    synchronized Order newOrder(String userId) {
        Order order = new Order(String.valueOf(nextOrderNumber++), userId);
        order.createDate = System.currentTimeMillis();
        orders.put(order.orderNumber, order);
        return order;
    }

    /** An order by number, or null. */
    public synchronized Order order(String orderNumber) {
        return orderNumber == null ? null : orders.get(orderNumber);
    }

    /** The user's orders, newest first. */
    public synchronized List<Order> orders(String userId) {
        List<Order> result = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.userId.equals(userId)) {
                result.add(0, order);
            }
        }
        return result;
    }

    /** Test hook: moves an order on (2 production, 6 completed, ...); see shipOrder for 3. */
    public synchronized void setOrderStatus(String orderNumber, int status) {
        orders.get(orderNumber).status = status;
    }

    /** Test hook: ships an order with this courier and tracking number. */
    public synchronized void shipOrder(String orderNumber, String expressCompany, String trackingNo) {
        Order order = orders.get(orderNumber);
        order.status = 3;
        order.expressCompany = expressCompany;
        order.trackingNo = trackingNo;
        order.shippedAt = System.currentTimeMillis();
    }

    // ---- credits ----

    /** Test hook: grants store credit (in the user's currency); expiresAt 0 means it never expires. */
    public void grantCredit(String userId, double amount, String creditType, long expiresAt) {
        Account account = findById(userId);
        synchronized (account) {
            Account.CreditGrant grant = new Account.CreditGrant();
            grant.creditType = creditType;
            grant.amount = amount;
            grant.remaining = amount;
            grant.expiresAt = expiresAt;
            account.creditGrants.add(grant);
        }
    }

    /** Test hook: adds to the user's little series credit. */
    public void grantLittleSeriesCredit(String userId, double amount) {
        Account account = findById(userId);
        synchronized (account) {
            account.littleSeriesCredit += amount;
        }
    }

    // ---- the billing stand-in ----

    /**
     * Test hook, the billing stand-in: approves one charge made with this payment nonce, Stripe
     * token or saved card code (whatever the app's payment stand-in handed the app). Without this
     * call every charge is declined. The approval is used up by the charge.
     */
    public void approvePayment(String credential) {
        approvePayment(credential, "", "");
    }

    /** As approvePayment(credential), with the card's brand and last digits kept if it is saved. */
    public synchronized void approvePayment(String credential, String brand, String last4) {
        approvedPayments.put(credential, new ApprovedPayment(credential, brand, last4));
    }

    /** The approval for this credential, removed as it is used; null means declined. */
    synchronized ApprovedPayment takeApproval(String credential) {
        return credential == null || credential.isEmpty() ? null : approvedPayments.remove(credential);
    }

    synchronized void recordCharge(ChargeAttempt attempt) {
        charges.add(attempt);
    }

    /** Every charge and subscription request, approved or declined, in order of arrival. */
    public synchronized List<ChargeAttempt> charges() {
        return new ArrayList<>(charges);
    }

    String newCode() {
        return randomToken();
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
