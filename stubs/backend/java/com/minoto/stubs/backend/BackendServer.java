// A stand-in replacement of the app's backend for local runs and tests: the server itself.
// It listens on a loopback port, routes each request path to its handler and keeps all
// state in memory (see Store). The answers follow shared/notes/endpoints.md.
package com.minoto.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One endpoint: reads the parsed request and returns what to send. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final DataFiles data;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();

    private BackendServer(HttpServer server, ExecutorService executor, DataFiles data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
        this.store = new Store(data);
        new AccountHandlers(store, data).register(this);
        new CatalogueHandlers(store, data).register(this);
        new PriceHandlers(store, data).register(this);
        new TemplateHandlers(data).register(this);
        new LoggingHandlers(store).register(this);
        new PageHandlers(store, data).register(this);
        Carts carts = new Carts(store, data);
        new ProjectHandlers(store, carts).register(this);
        new CartHandlers(store, data, carts).register(this);
        new CheckoutHandlers(data, carts).register(this);
        new OrderHandlers(store, data, carts).register(this);
    }

    /**
     * Starts the server on 127.0.0.1. Port 0 picks any free port; read it back with getPort().
     */
    public static BackendServer start(int port, File dataDir) throws IOException {
        DataFiles data = new DataFiles(dataDir);
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        BackendServer backend = new BackendServer(httpServer, executor, data);
        httpServer.setExecutor(executor);
        httpServer.createContext("/", backend::dispatch);
        httpServer.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The one origin that stands for every host of the app, e.g. http://127.0.0.1:8080 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The in-memory state, for tests that set up or read what arrived. */
    public Store getStore() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        if (handler != null) {
            return handler;
        }
        for (Map.Entry<String, Handler> entry : prefixRoutes.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            Handler handler = find(request.path);
            if (handler == null) {
                reply = Reply.notFound("No such endpoint: " + request.path);
            } else {
                try {
                    reply = handler.handle(request);
                } catch (Store.SessionRejected rejected) {
                    reply = Reply.tokenInvalid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body;
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** Arguments: the loopback port, then the data folder (default stubs/backend/data). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: BackendServer <port> [dataDir]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        BackendServer backend = start(port, dataDir);
        System.out.println("Backend stand-in listening on " + backend.getBaseUrl()
                + " (data: " + dataDir.getAbsolutePath() + ")");
    }
}
