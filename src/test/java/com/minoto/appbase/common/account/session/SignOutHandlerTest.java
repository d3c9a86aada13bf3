/*
 * Tests SignOutHandler.signOut against a JDK HttpServer on loopback. Its getOrderInfo.ep endpoint
 * returns the state stored for the requested order number and logs each number asked;
 * isProjectImageUploadedCompleted.ep always answers success. Each test caches projects with photos
 * for a freshly named user, starts the sign-out and polls for the dialog that appears. The
 * dialog's message is compared with the app's string resources, and the log shows which projects
 * were checked with the server.
 */
package com.minoto.appbase.common.account.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.minoto.appbase.R;
import com.minoto.appbase.common.AppRouterFixture;
import com.minoto.common.AppContext;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;
import com.minoto.common.data.model.MediaItem;
import com.minoto.common.data.model.MediaManager;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.project.ImageRepository;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.network.TestNetwork;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sign-out first asks the order state of every project cached on the device: one that is
 * paid (its photos may still have to upload) refuses the sign-out; when none is, or nothing is
 * cached, the user gets the warning that leads to wiping the local data.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutHandlerTest {

    private HttpServer server;
    /**
     * orderStates maps an order number to the state the stub returns, and askedOrders records each
     * number queried. Both are used from the test thread and the server's handler thread, hence
     * the concurrent collections.
     */
    private final Map<String, String> orderStates = new ConcurrentHashMap<>();
    private final List<String> askedOrders = new CopyOnWriteArrayList<>();
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        AppRouterFixture.install();
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 means the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/userid/getOrderInfo.ep", exchange -> {
            String number = query(exchange.getRequestURI().getRawQuery(), "orderNumber");
            askedOrders.add(number);
            // An unknown number gets an empty state rather than null, so the JSON body stays well
            // formed.
            String state = orderStates.containsKey(number) ? orderStates.get(number) : "";
            reply(exchange, "{\"success\":true,\"data\":\"" + state + "\"}");
        });
        server.createContext("/frontPages/isProjectImageUploadedCompleted.ep",
                exchange -> reply(exchange, "<r state=\"success\"></r>"));
        server.start();
        // Reads the port actually bound after start and points the app's requests at it.
        TestNetwork.useServer("http://127.0.0.1:" + server.getAddress().getPort());

        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AppContext.setActivity(activity);
        Layout2 user = new Layout2();
        // nanoTime gives each test a user of its own name.
        user.setName("customer-" + System.nanoTime());
        UserSession.saveUser(user);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Splits the raw query on "&", then each pair on the first "=", so a value containing "="
     * stays whole. A key without a value decodes as empty, and a missing key gives null. For
     * example, "orderNumber=P-PAID&x=1" gives "P-PAID".
     */
    private static String query(String rawQuery, String name) throws java.io.UnsupportedEncodingException {
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) {
                return URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8");
            }
        }
        return null;
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The content length is the byte count of the UTF-8 body, not its character count.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A project of the signed-in user with one photo waiting on the device, as UploadLauncher stores it (status 0). */
    private long cacheProject(String orderNumber, String state) {
        // The state is registered first, so the stub can answer as soon as the handler asks about
        // this order.
        orderStates.put(orderNumber, state);
        long userId = UserSession.getUserId();
        ASProjectEntity project = new ASProjectEntity();
        project.setCustomerUid(userId);
        project.setOrderId(orderNumber);
        // insertRecord returns the new project's id, which links the media row to the project.
        long projectId = ImageRepository.insertRecord(project);
        // One photo per project, with id and path built from the order number, e.g. img-P-PAID and
        // /photos/P-PAID.jpg.
        new MediaManager().saveAll(Collections.singletonList(
                new MediaItem(null, projectId, userId, "img-" + orderNumber, "/photos/" + orderNumber + ".jpg", 0, null,
                        orderNumber + ".jpg", null)));
        return projectId;
    }

    /**
     * Polls up to 500 times, 10 ms apart, about five seconds. It returns the message of the latest
     * showing alert dialog, or null if none appears.
     */
    private String awaitDialogMessage() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                return shadowOf(dialog).getMessage().toString();
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void paidProjectRefusesTheSignOut() throws Exception {
        long projectId = cacheProject("P-PAID", "PAID");

        new SignOutHandler().signOut(activity);

        assertEquals(activity.getString(R.string.sign_out_disallowed_message), awaitDialogMessage());
        // Only the paid project was asked about, and only once.
        assertEquals(Collections.singletonList("P-PAID"), askedOrders);
        // After the refusal the user stays signed in, and the project and its single photo remain.
        assertTrue(UserSession.isLoggedIn());
        assertTrue(ImageRepository.recordExists(projectId));
        assertEquals(1, new MediaManager().listIdsByProject(projectId).size());
    }

    @Test
    public void unpaidProjectsLeadToTheSignOutWarning() throws Exception {
        cacheProject("P-NEW", "UNPAID");
        cacheProject("P-OLD", "COMPLETED");

        new SignOutHandler().signOut(activity);

        assertEquals(activity.getString(R.string.sign_out_warning_message), awaitDialogMessage());
        // Both projects are checked. The order of the requests is not asserted, since containsAll
        // ignores it.
        assertEquals(2, askedOrders.size());
        assertTrue(askedOrders.containsAll(java.util.Arrays.asList("P-NEW", "P-OLD")));
    }

    @Test
    public void nothingCachedWarnsWithoutAskingTheServer() throws Exception {
        new SignOutHandler().signOut(activity);

        String message = awaitDialogMessage();
        assertNotNull(message);
        assertEquals(activity.getString(R.string.sign_out_warning_message), message);
        // With nothing cached, the warning comes without any request to the server.
        assertTrue(askedOrders.isEmpty());
    }
}
