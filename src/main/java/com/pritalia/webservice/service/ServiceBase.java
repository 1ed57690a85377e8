/*
 * Gives web-service subclasses one static Volley queue running over OkHttp, one Otto bus and one
 * image loader, all shared across every subclass. Each request goes through getData, which picks
 * between Volley's cached entry and the network. It decides from whether an entry exists, whether
 * the device is online, the caller's bypass flag, and CacheManager's own record of whether the
 * file is present and still valid. getFromWS sends the request and, on success, records the new
 * expiry in CacheManager. getFromCache decodes the cached bytes with the optional
 * CacheTransformer. Results reach a WebserviceResponseCallback, and subclasses typically forward
 * them as bus events through postEvent.
 */
package com.pritalia.webservice.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.otto.Bus;
import com.pritalia.Utils;
import com.pritalia.webservice.builder.GsonRequestBuilder;
import com.pritalia.webservice.builder.RequestBuilderBase;
import com.pritalia.webservice.builder.StringRequestBuilder;
import com.pritalia.webservice.cache.CacheManager;
import com.pritalia.webservice.cache.CacheTransformer;
import com.pritalia.webservice.callback.WebserviceResponseCallback;
import com.pritalia.webservice.event.EventBase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Classe abstraite devant facilité la création de service volley.
 */
public abstract class ServiceBase {
    // Bus for all Services
    private static final Bus BUS = new Bus("WSBus");

    /**
     * Queue mutualisée pour toute l'application
     */
    private static RequestQueue queue;
    /**
     * Created on first use on top of the shared queue.
     */
    private static ImageLoader imageLoader;

    /**
     * Protected so that only subclasses, such as the ServiceFilm singleton, create instances.
     */
    protected ServiceBase() {
        super();
    }

    /**
     * @return the BUS
     */
    public static Bus getBus() {
        return BUS;
    }

    /**
     * Post an event
     *
     * @param pEvent event to post
     */
    protected void postEvent(final EventBase pEvent) {
        // Otto's Bus(String) constructor enforces main-thread posting, so this must be called from
        // the main thread; Volley delivers its listeners there.
        getBus().post(pEvent);
    }

    /**
     * Accès à la queue mutualisée pour l'ensemble des appels_web
     *
     * @return : la queue mutualisée sur l'application
     */
    private RequestQueue getQueue(Context context) {
        // One queue for every service, built with the application context of the first call.
        if (queue == null) {
            // Uses the application context so the static queue does not keep the calling activity
            // alive; the context of later calls is ignored.
            queue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack());
        }
        return queue;
    }

    /**
     * Poster une requête dans la queue
     *
     * @param context        context for the queue
     * @param requestBuilder the volley request to post
     */
    protected void postRequest(Context context, Request requestBuilder) {
        // Adds the request directly, skipping the cache and connectivity decisions made in
        // getData.
        getQueue(context).add(requestBuilder);
    }

    protected void doStringRequest(final Context ctx, String url, final long cacheDuration, final boolean bypassCache, final WebserviceResponseCallback<String> cb) {
        // Passes no transformer, so a cache hit hands the stored bytes back to the callback as a
        // plain String.
        StringRequestBuilder stringRequestBuilder = new StringRequestBuilder(url);
        getData(ctx, cb, cacheDuration, bypassCache, stringRequestBuilder, null);
    }

    /**
     * @param ctx          context for the queue
     * @param url          url for the request
     * @param cacheMaxAge  time in ms to store in cache
     * @param gsonBuilder  custom gson parser
     * @param clazz        class for parsing the response
     * @param headers      additional headers
     * @param bypassCache  true for WS only
     * @param callback     callback receiving the parsed response or the error
     */
    protected <T> void doGsonRequest(final Context ctx, String url, final long cacheMaxAge, final boolean bypassCache, final GsonBuilder gsonBuilder, final Class<T> clazz, Map<String, String> headers, final WebserviceResponseCallback<T> callback) {
        RequestBuilderBase<T> requestBuilderBase = new GsonRequestBuilder<>(url, gsonBuilder, clazz, headers);
        // The transformer rebuilds the typed object from cached text, because the cache holds the
        // raw response body rather than the parsed T.
        getData(ctx, callback, cacheMaxAge, bypassCache, requestBuilderBase, new CacheTransformer<T>() {
            @Override
            public T transform(String data) {
                Gson gson;
                // Without a custom builder, a default Gson parses the cached text.
                if (gsonBuilder == null) {
                    gson = new Gson();
                } else {
                    gson = gsonBuilder.create();
                }
                return gson.fromJson(data, clazz);
            }
        });
    }

    private <T> void getData(final Context ctx, final WebserviceResponseCallback<T> cb, long cacheMaxAge, final boolean bypassCache, final RequestBuilderBase<T> requestBuilderBase, final CacheTransformer<T> cacheTransformer) {
        final String cacheKey = requestBuilderBase.getCacheKey();
        // Volley's own expiry fields are not checked here; whether the entry is fresh is judged
        // only by CacheManager further down.
        Cache.Entry cache = getQueue(ctx).getCache().get(cacheKey);
        final String filename = CacheManager.getInstance(ctx).convertUrlToPath(cacheKey);
        // With no cached entry and no connection, the callback gets a VolleyError with an empty
        // message; online, the network is used with the caller's bypass flag.
        if (cache == null) {
            if (!Utils.isInternetConnected(ctx)) {
                cb.onErrorResponse(new VolleyError(""));
            } else {
                getFromWS(ctx, requestBuilderBase, cb, cacheMaxAge, filename, bypassCache);
            }
        } else {
            // Offline with an entry, the cached data is served even if CacheManager considers it
            // expired.
            if (!Utils.isInternetConnected(ctx)) {
                getFromCache(cache, cb, cacheTransformer);
            } else {
                if (bypassCache) {
                    getFromWS(ctx, requestBuilderBase, cb, cacheMaxAge, filename, bypassCache);
                } else {
                    // Online and not bypassing, the cache is used only if CacheManager has the
                    // file and it is still valid. Otherwise the request goes out with bypass
                    // forced to true, so the old Volley entry is invalidated and the request
                    // cannot be answered from it.
                    if (CacheManager.getInstance(ctx).isElementPresent(filename) && CacheManager.getInstance(ctx).isElementValid(filename)) {
                        getFromCache(cache, cb, cacheTransformer);
                    } else {
                        getFromWS(ctx, requestBuilderBase, cb, cacheMaxAge, filename, true);
                    }
                }
            }
        }
    }

    private <T> void getFromWS(final Context ctx, final RequestBuilderBase<T> requestBuilderBase, final WebserviceResponseCallback<T> cb, final long cacheMaxAge, final String filename, boolean bypassCache) {
        // On success the callback runs first, and only then does CacheManager record the new max
        // age for this file and persist it; if the callback throws, the expiry is not updated.
        // Errors leave CacheManager untouched.
        Request<T> request = requestBuilderBase.create(
                // success callback
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        cb.onResponse(response);
                        CacheManager.getInstance(ctx).updateElemInfos(filename, cacheMaxAge);
                        CacheManager.getInstance(ctx).saveCache();
                    }
                },
                // error callback
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cb.onErrorResponse(error);
                    }
                });

        if (bypassCache) {
            // invalidate with fullExpire set to true marks the entry fully expired, which makes
            // Volley fetch from the network instead of answering from its cache.
            getQueue(ctx).getCache().invalidate(request.getCacheKey(), true);
        }
        getQueue(ctx).add(request);
    }

    private <T> void getFromCache(Cache.Entry cache, WebserviceResponseCallback<T> cb, CacheTransformer<T> cacheTransformer) {
        // Converts the bytes with the platform default charset, which is UTF-8 on Android.
        String cacheString = new String(cache.data);
        // Without a transformer the raw String is cast to T unchecked, which fits only callers
        // whose T is String, as in doStringRequest.
        T result = cacheTransformer != null ? cacheTransformer.transform(cacheString) : (T) cacheString;
        cb.onResponse(result);
    }

    // region Image Loader
    public ImageLoader getImageLoader(Context context) {
        // Built once over the shared queue and reused by every subclass; the context of later
        // calls is ignored.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getQueue(context), new ImageLoader.ImageCache() {
                // With LruCache's default sizeOf each bitmap counts as 1, so at most 10 bitmaps
                // are kept in memory.
                private final LruCache<String, Bitmap> bitmapLruCache = new LruCache<>(10);

                @Override
                public Bitmap getBitmap(String key) {
                    return bitmapLruCache.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    bitmapLruCache.put(key, bitmap);
                }
            });
        }
        return imageLoader;
    }
    // endregion

    private class OkHttpStack extends HurlStack {
        private final OkUrlFactory mFactory;

        public OkHttpStack() {
            this(new OkHttpClient());
        }

        public OkHttpStack(OkHttpClient client) {
            if (client == null) {
                throw new NullPointerException("Client must not be null.");
            }
            mFactory = new OkUrlFactory(client);
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            return mFactory.open(url);
        }
    }
}
