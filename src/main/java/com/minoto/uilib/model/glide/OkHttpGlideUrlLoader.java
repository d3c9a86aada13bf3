/*
 * Glide asks the loader for one LoadData per GlideUrl, pairing the URL with a StreamFetcher. The
 * fetcher builds an OkHttp request carrying the URL's headers and enqueues it, then reports the
 * body as a stream, or a failure, through Glide's callback. Glide later calls cleanup to close
 * what the response opened, and may call cancel on another thread while the call is in flight.
 */
package com.minoto.uilib.model.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads Glide's URL models through the app's OkHttp client, so that image downloads share its
 * connection pool and settings.
 */
public class OkHttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Every fetcher built by this loader shares this factory; only newCall is used on it.
     */
    private final Call.Factory client;

    public OkHttpGlideUrlLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // The GlideUrl itself is the source key; width, height and options affect neither the
        // request nor the key.
        return new LoadData<>(model, new StreamFetcher(client, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Every GlideUrl is accepted, whatever its scheme or host.
        return true;
    }

    /**
     * Registered in ZnoAppGlideModule for GlideUrl models.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final Call.Factory client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Each build gives a new loader over the same client, and teardown leaves that client
            // open.
            return new OkHttpGlideUrlLoader(client);
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Fetches one URL with its headers; a response other than 2xx fails the load with its code.
     */
    static class StreamFetcher implements DataFetcher<InputStream>, Callback {
        private final Call.Factory client;
        private final GlideUrl url;
        private InputStream stream;
        private ResponseBody responseBody;
        private DataCallback<? super InputStream> callback;
        /**
         * Volatile because cancel may run on a different thread from loadData.
         */
        private volatile Call call;

        StreamFetcher(Call.Factory client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
            // Stored before enqueue, since OkHttp may call back on its own thread as soon as the
            // call is queued.
            this.callback = callback;
            call = client.newCall(requestBuilder.build());
            call.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            // Network errors arrive here, and so does a call cancelled through cancel().
            callback.onLoadFailed(e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            // Kept even when the response fails, so that cleanup still closes it.
            responseBody = response.body();
            if (response.isSuccessful() && responseBody != null) {
                // The wrapper fails the read with an IOException when the body ends before its
                // declared Content-Length.
                stream = ContentLengthInputStream.obtain(responseBody.byteStream(), responseBody.contentLength());
                callback.onDataReady(stream);
            } else {
                // A 404, or a 200 with no body, fails the load with an HttpException holding that
                // status code and message.
                callback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            // The stream is closed before its body; an error closing the stream does not stop the
            // body from being closed.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
                // Already closed or never opened.
            }
            if (responseBody != null) {
                responseBody.close();
            }
            callback = null;
        }

        @Override
        public void cancel() {
            // The volatile field is read once, so the null check and the cancel act on the same
            // call; before loadData nothing is cancelled.
            Call local = call;
            if (local != null) {
                local.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Marks the data as fetched over the network, which Glide's disk cache strategies take
            // into account.
            return DataSource.REMOTE;
        }
    }
}
