/*
 * Wraps a Retrofit client over OkHttp whose answers are plain strings and whose callbacks run on
 * the main thread. An interceptor reads the server property on every request, so setting or
 * clearing it takes effect for the next request without rebuilding the client. initClient replaces
 * the shared instance with a client built from its builder; getInstance otherwise creates a
 * default one lazily.
 */
package com.fenvabex.network.http;

import android.os.Handler;
import android.os.Looper;

import com.fenvabex.network.callback.StringCallback;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Tag;
import retrofit2.http.Url;

/**
 * The one HTTP client of the app. When the system property {@value #SERVER_PROPERTY} holds a base
 * URL, every request goes there instead, keeping its path and query.
 */
public final class HttpUtils {
    public static final String SERVER_PROPERTY = "fenvabex.server";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Volatile so the lazy check in getInstance sees a client fully built by another thread.
     */
    private static volatile HttpUtils instance;
    private final Api api;

    /**
     * Each call takes an absolute URL, which overrides the placeholder base URL, plus a tag
     * attached to the OkHttp request.
     */
    private interface Api {
        @GET
        Call<String> get(@Url String url, @HeaderMap Map<String, String> headers,
                         @QueryMap Map<String, String> query, @Tag Object tag);

        @POST
        Call<String> post(@Url String url, @HeaderMap Map<String, String> headers,
                          @QueryMap Map<String, String> query, @Body RequestBody body, @Tag Object tag);
    }

    private HttpUtils(ClientBuilder builder) {
        OkHttpClient.Builder okhttp = new OkHttpClient.Builder().addInterceptor(chain -> {
            // An empty property leaves the request untouched.
            String server = System.getProperty(SERVER_PROPERTY, "");
            if (server.isEmpty()) {
                return chain.proceed(chain.request());
            }
            // Scheme, host and port come from the property, with its own path placed before the
            // request's path. One trailing slash is removed first, so base path "/api/" and
            // request path "/v1/ad" give "/api/v1/ad". The query is kept.
            HttpUrl base = HttpUrl.get(server);
            HttpUrl url = chain.request().url();
            HttpUrl.Builder target = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                    .encodedPath(base.encodedPath().replaceAll("/$", "") + url.encodedPath());
            return chain.proceed(chain.request().newBuilder().url(target.build()).build());
        });
        // Without a factory, OkHttp's default TLS settings apply; the trust manager is passed only
        // together with the factory.
        if (builder.sslSocketFactory != null) {
            okhttp.sslSocketFactory(builder.sslSocketFactory, builder.trustManager);
        }
        if (builder.hostnameVerifier != null) {
            okhttp.hostnameVerifier(builder.hostnameVerifier);
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit requires a base URL even though every call passes a full URL.
        api = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(okhttp.build())
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(Api.class);
    }

    public static void initClient(ClientBuilder builder) {
        // Clients obtained before this call keep using their old configuration.
        instance = new HttpUtils(builder);
    }

    public static HttpUtils getInstance() {
        // Double-checked locking creates at most one default client, even when several threads
        // race on first use.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils(new ClientBuilder());
                }
            }
        }
        return instance;
    }

    public void get(Object tag, String url, HttpRequest request, StringCallback callback) {
        api.get(url, request.headerParams, request.urlParams, tag).enqueue(wrap(callback));
    }

    public void post(Object tag, String url, HttpRequest request, StringCallback callback) {
        // The body is always sent as JSON, even when it is empty.
        api.post(url, request.headerParams, request.urlParams, RequestBody.create(request.body, JSON), tag)
                .enqueue(wrap(callback));
    }

    private static Callback<String> wrap(StringCallback callback) {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // A 2xx answer with no body is delivered as an empty string, so onSuccess
                    // never receives null.
                    callback.onSuccess(response.body() == null ? "" : response.body());
                } else {
                    // Any other status reaches onFailure as an HttpException carrying the
                    // response.
                    callback.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Network errors and cancellations arrive here unchanged.
                callback.onFailure(throwable);
            }
        };
    }

    /**
     * Both settings are optional; an empty builder gives OkHttp's defaults.
     */
    public static final class ClientBuilder {
        private SSLSocketFactory sslSocketFactory;
        private X509TrustManager trustManager;
        private HostnameVerifier hostnameVerifier;

        public ClientBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
            return this;
        }

        public ClientBuilder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }
    }
}
