// A stand-in replacement of the app's backend for local runs and tests: the logging endpoints.
// AppStatistics, EventLogger, LogApi and NginxLogger requests are accepted and kept in the
// store, where a test reads them with Store.logs(kind).
package com.minoto.stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LoggingHandlers {

    private final Store store;

    LoggingHandlers(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.route("/mobile/appRequestStatistics", request -> keep("AppStatistics", request));
        server.route("/userid/opevent/", request -> keep("EventLogger", request));
        server.route("/analytics/log/", request -> keep("LogApi", request));
        server.route("/b.htm", request -> keep("NginxLogger", request));
    }

    /** Keeps the query and form fields and the raw body; only the 2xx status matters to the app. */
    private Reply keep(String kind, Request request) {
        Map<String, String> params = new LinkedHashMap<>(request.query);
        params.putAll(request.form);
        store.log(new Store.LoggedRequest(kind, request.path, params, request.body));
        return Reply.text("ok");
    }
}
