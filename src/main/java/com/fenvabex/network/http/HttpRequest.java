/*
 * An immutable set of request parameters built through ClientBuilder. HttpUtils reads the
 * package-private fields to fill the query, the headers and the POST body.
 */
package com.fenvabex.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request: query parameters, headers and a body (sent as JSON).
 */
public final class HttpRequest {
    /**
     * These are the builder's own maps, passed on without copying.
     */
    final Map<String, String> urlParams;
    final Map<String, String> headerParams;
    final String body;

    private HttpRequest(ClientBuilder builder) {
        urlParams = builder.urlParams;
        headerParams = builder.headerParams;
        body = builder.body;
    }

    public static final class ClientBuilder {
        private final Map<String, String> urlParams = new LinkedHashMap<>();
        private final Map<String, String> headerParams = new LinkedHashMap<>();
        /**
         * Defaults to empty, so a POST without addBodyParams sends an empty JSON body.
         */
        private String body = "";

        public ClientBuilder addUrlParams(String key, String value) {
            // A null value is sent as an empty string, so addUrlParams("k", null) yields "k=".
            // Adding a key again replaces its value but keeps its first position.
            urlParams.put(key, value == null ? "" : value);
            return this;
        }

        public ClientBuilder addHeaderParams(String key, String value) {
            headerParams.put(key, value == null ? "" : value);
            return this;
        }

        public ClientBuilder addBodyParams(String body) {
            this.body = body == null ? "" : body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
