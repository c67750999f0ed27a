// Stand-in for Fast Android Networking's request (see AndroidNetworking): a GET whose answer is parsed
// with Gson and handed to the listener on the main thread; a non-2xx answer or an unparsable body
// reaches onError.
package com.androidnetworking.common;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ANRequest {
    private final String url;

    ANRequest(String url) {
        this.url = url;
    }

    public <T> void getAsObject(final Class<T> type, final ParsedRequestListener<T> listener) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    T parsed;
                    try {
                        parsed = new Gson().fromJson(response, type);
                    } catch (RuntimeException e) {
                        listener.onError(new ANError(e));
                        return;
                    }
                    listener.onResponse(parsed);
                },
                error -> listener.onError(new ANError(error)));
        AndroidNetworking.queue.add(request);
    }

    public static class GetRequestBuilder {
        private final StringBuilder url;

        public GetRequestBuilder(String url) {
            // Like an HTTP client, characters that may not stand in a URL (spaces, quotes) are escaped.
            this.url = new StringBuilder(url.replace(" ", "%20").replace("\"", "%22"));
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(key)).append('=').append(encode(value));
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url.toString());
        }

        private static String encode(String text) {
            try {
                return URLEncoder.encode(text, StandardCharsets.UTF_8.name()).replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
