/*
 * Runs a JDK HttpServer on a free loopback port, points the app at it through
 * TestNetwork.useServer, and answers three fixed paths with canned JSON while recording each
 * request body as a JSONObject. Tests read the recordings with requests(path) and wait for
 * asynchronous results with await, which keeps idling the Robolectric main looper.
 * RecordingCallback collects what a payment reports. Each test must call stop afterwards, which
 * shuts the server and resets the NetworkEnvironment instance.
 */
package com.minoto.braintreepayment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minoto.network.NetworkEnvironment;
import com.minoto.paymentbase.OrderProjects;
import com.minoto.paymentbase.PaymentCallback;
import com.minoto.paymentbase.PaymentMetaData;
import com.minoto.network.TestNetwork;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The app's payment endpoints on a loopback port for the payment tests: the client token, and
 * charges that place order "O-1". It keeps the JSON body of each request by path. The card and
 * PayPal answers themselves come from the billing stand-ins in stubs/java.
 */
public class PaymentTestBackend {

    public static final String TOKEN_PATH = "/web-api/app/payment/braintree-paypal/token";
    public static final String BRAINTREE_CHARGE_PATH = "/web-api/app/payment/braintree-paypal/charge";
    public static final String STRIPE_CHARGE_PATH = "/web-api/app/payment/stripe/charge/";

    /**
     * Shared reply of both charge paths. Tests check its orderId "O-1".
     */
    private static final String ORDER = "{\"respCode\":200,\"data\":{\"orderId\":\"O-1\",\"projectIds\":[\"p-1\",\"p-2\"]}}";

    private final HttpServer server;
    /**
     * Keyed by context path. The collections are concurrent because handlers run on the server's
     * threads while tests read from the JUnit thread.
     */
    private final Map<String, List<JSONObject>> requests = new ConcurrentHashMap<>();

    public PaymentTestBackend() throws Exception {
        // Port 0 lets the system pick a free port, so each backend gets its own, and backlog 0
        // takes the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer(TOKEN_PATH, "{\"respCode\":200,\"data\":{\"token\":\"client-token\"}}");
        answer(BRAINTREE_CHARGE_PATH, ORDER);
        answer(STRIPE_CHARGE_PATH, ORDER);
        server.start();

        // The chosen port is read back from the bound address to build the base URL the app will
        // call.
        final String host = "http://127.0.0.1:" + server.getAddress().getPort();
        TestNetwork.useServer(host);
    }

    private void answer(String path, String json) {
        // HttpServer matches contexts by path prefix. A request to any URI under this path is
        // therefore recorded under the path as registered; for example, anything after the
        // trailing slash of STRIPE_CHARGE_PATH lands under that constant.
        server.createContext(path, exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at end of stream. The buffer is never zero-length,
                // so a read never returns 0 here.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                String text = body.toString("UTF-8");
                // An empty body is stored as {} instead of failing the JSON parse, so every entry
                // in the list is an object.
                requests.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>())
                        .add(new JSONObject(text.isEmpty() ? "{}" : text));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] reply = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is taken from the encoded bytes, not the String, since the two differ for
            // non-ASCII JSON.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }

    /** The "input" objects of the requests that reached a path, oldest first. */
    public List<JSONObject> requests(String path) {
        // A path that nothing reached gives a fresh empty list that is not stored, so isEmpty()
        // checks hold without adding an entry.
        return requests.getOrDefault(path, new CopyOnWriteArrayList<>());
    }

    public void stop() {
        server.stop(0);
        // Resets the shared NetworkEnvironment instance to null once the server is gone.
        NetworkEnvironment.setInstance(null);
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is by wall clock. Each pass runs every task due on the main looper, checks
        // the condition, then sleeps 10 ms so the server threads can progress. A condition that
        // already holds after the first idle returns without any sleep.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Records what a payment reports. */
    public static class RecordingCallback implements PaymentCallback {
        /**
         * Only counted. onPaid does not make answered() true.
         */
        public int paidCount;
        public OrderProjects projects;
        public Throwable error;

        @Override
        public void onPaid(PaymentMetaData paymentMetaData) {
            paidCount++;
        }

        @Override
        public void onPaidWithProjects(PaymentMetaData paymentMetaData, OrderProjects orderProjects) {
            projects = orderProjects;
        }

        @Override
        public void onError(PaymentMetaData paymentMetaData, Throwable e) {
            error = e;
        }

        public boolean answered() {
            // True once either outcome has arrived. Tests wait on this, then assert which outcome
            // it was.
            return projects != null || error != null;
        }
    }
}
