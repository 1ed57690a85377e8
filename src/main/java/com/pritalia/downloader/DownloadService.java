/*
 * Runs HTTP requests for other components, writes each response body to a file, then tells the
 * requester through Messenger objects registered under a callback name. onStartCommand reads the
 * request from the intent, records the URL in _downloadingUrls and posts a message to a new
 * ServiceHandler, each on its own HandlerThread. handleMessage unpacks that message and calls
 * downloadFile, which sends the request with OkHttp and finally calls transmitCallbackToRequester.
 * That method messages every Messenger stored for the callback name, drops the entry and quits the
 * current thread. An intent carrying both ACTION_KEY and a callback name only removes that
 * callback's subscribers.
 */
package com.pritalia.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.pritalia.Logger;
import com.pritalia.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DownloadService extends Service {


    private static final String IF_MODIFIED_HEADER = "If-Modified-Since";
    public static final String URL_KEY = "url";
    public static final String PATH_KEY = "path";
    public static final String STATUSCODE_KEY = "STATUSCODE_KEY";
    public static final String ACTION_KEY = "ACTION_KEY";
    public static final String CALLBACK_KEY = "callbackName";
    public static final String METHOD_KEY = "method";
    public static final String POST_DATA_KEY = "postData";
    public static final String EXTRA_HEADERS_KEY = "headers";
    public static final String LASTDLDATE_KEY = "lastDLDate";
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final int buffer_size = 8 * 1024;

    private static Logger logger = Logger.getLogger(DownloadService.class);
    /**
     * Formats the If-Modified-Since value in the HTTP date form with English day and month names.
     * It is shared across download threads, so every use is synchronized on it.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z", Locale.UK);

    /**
     * Maps a callback name to the Messengers waiting for it. Entries are added in onStartCommand
     * and removed once the callback is sent or an action message arrives.
     */
    private static Map<String, ArrayList<Messenger>> _consumerMessengers = new ConcurrentHashMap<String, ArrayList<Messenger>>();
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_PATCH = "PATCH";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_DELETE = "DELETE";

    /**
     * Held while Messengers are registered or messaged, and while an action message is posted.
     */
    public static Object lock = new Object();

    // les thread downloader
    private ArrayList<ServiceHandler> _serviceHandlers = new ArrayList<ServiceHandler>();

    // urls en cours de téléchargement
    private ArrayList<String> _downloadingUrls = new ArrayList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on a ServiceHandler thread: sends one request, streams the body to fileName and reports
     * to the callback. status_code stays -1 when no response came back, and succeed is true only
     * for 200 or 304.
     */
    public void downloadFile(String fileURL, String fileName, String callbackName, long lastDownloadDate, String method, String requestBody, Map extraHeaders) {
        if (method == null) {
            method = METHOD_GET;
        }
        logger.d("method:"+method);
        if(requestBody != null){
            logger.d("requestBody:"+requestBody);
        }

        if(extraHeaders != null){
            // header values may hold credentials: only names are logged
            logger.d("headers:"+extraHeaders.keySet());
        }

        // HTTP dates are given in GMT, so the zone is set before any formatting.
        synchronized (dateFormat) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        int count;
        int status_code = -1;
        boolean succeed = false;
        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setReadTimeout(15, TimeUnit.SECONDS);
            // Image file names in the last path segment are form-encoded first; any spaces still
            // left then become %20.
            String URL = getEncodedUrl(fileURL).replaceAll(" ", "%20");

            Request.Builder builder = new Request.Builder();
            builder = builder.url(URL);

            // The value is lastDownloadDate in milliseconds as given. A value of 0, the default
            // when the message has no LASTDLDATE_KEY, sends the epoch.
            String onehourago;
            synchronized (dateFormat) {
                onehourago = dateFormat.format(new Date(lastDownloadDate));
            }
            builder.header(IF_MODIFIED_HEADER, onehourago);

            // Header names and values must both be Strings. An entry of another type is logged and
            // left out, while the other headers are still added.
            if(extraHeaders != null){
                for(Object key: extraHeaders.keySet()){
                    try{
                        builder.addHeader((String) key, (String)extraHeaders.get(key));
                    }catch (ClassCastException e){
                        logger.e("ExtraHeaders incorrect, IL FAUT une map de STRING,STRING !", e);
                    }
                }
            }
            Request request = null;
            // With a body, only POST, PATCH and PUT attach it; any other method leaves the builder
            // on its default GET.
            if(requestBody != null){
                RequestBody body = RequestBody.create(JSON_TYPE, requestBody);
                if(METHOD_POST.equals(method))
                    builder.post(body);
                else if(METHOD_PATCH.equals(method))
                    builder.patch(body);
                else if(METHOD_PUT.equals(method))
                    builder.put(body);

            }else{
                // Without a body, PUT, POST and PATCH get an empty JSON-typed body and DELETE goes
                // out bodiless. GET needs no call.
                RequestBody nullBody = RequestBody.create(JSON_TYPE, "");
                if(METHOD_DELETE.equals(method))
                    builder.delete();
                if(METHOD_PUT.equals(method))
                    builder.put(nullBody);
                if(METHOD_POST.equals(method))
                    builder.post(nullBody);
                if(METHOD_PATCH.equals(method))
                    builder.patch(nullBody);
            }

            request = builder.build();
            Response response = client.newCall(request).execute();
            status_code = response.code();
            logger.d("status_code : "+status_code);
            // A 304 means the stored file is still current: nothing is written, the URL is
            // released and the callback is sent with success at once. The return keeps the file
            // untouched and stops the callback from being sent a second time below.
            if(status_code == 304){
                succeed = true;
                synchronized(_downloadingUrls){
                    _downloadingUrls.remove(fileURL);
                }
                transmitCallbackToRequester(callbackName,
                        status_code, fileURL, succeed);
                return;
            }

            // download the file
            ResponseBody result = response.body();
            InputStream resultStream = result.byteStream();
            // The body is saved for every status other than 304. Parent folders are created and an
            // existing file is overwritten; only 200 then counts as success.
            File f = new File(fileName);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            f.createNewFile();
            FileOutputStream os = new FileOutputStream(f);

            byte data[] = new byte[buffer_size];

            while ((count = resultStream.read(data,0,buffer_size)) != -1) {
                os.write(data, 0, count);
            }

            resultStream.close();
            os.close();
            result.close();

            logger.d("result:"+Utils.convertFileToString(fileName));

            if (status_code == 200) {
                succeed = true;
            }
        } catch (Exception e) {
            logger.e("Error when downloading " + fileURL, e);
        }


        // Reached after success and after any caught exception, so the URL is released and the
        // requester hears back either way, with succeed false on failure.
        synchronized (_downloadingUrls) {
            // ENFIN ON PEUT ENSUITE DOWNLOADER LES AUTRES (!)
            _downloadingUrls.remove(fileURL);
        }
        transmitCallbackToRequester(callbackName,
                status_code, fileURL, succeed);
    }

    /**
     * Sends CALLBACK_KEY, STATUSCODE_KEY, the URL under "downloaded" and the result under "succes"
     * to each Messenger registered for the name, then forgets them. A requester therefore hears
     * back once per registration.
     */
    private void transmitCallbackToRequester(String callbackName,
                                             int status_code, String fileURL, boolean succeed) {

        if (callbackName != null) {
            Message mess = Message.obtain();
            mess.getData().putString(CALLBACK_KEY, callbackName);
            mess.getData().putInt(STATUSCODE_KEY, status_code);
            mess.getData().putString("downloaded", fileURL);
            mess.getData().putBoolean("succes", succeed);
            try {
                synchronized(DownloadService.lock){
                    ArrayList<Messenger> messengers = _consumerMessengers.get(callbackName);
                    if(messengers != null){
                        for (Messenger messenger : messengers) {
                            try {
                                // Each send gets its own copy, since one Message object can be
                                // queued only once. A failed send is printed and the loop goes on
                                // to the next Messenger.
                                messenger.send(Message.obtain(mess));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    _consumerMessengers.remove(callbackName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // each download runs on its own HandlerThread, stopped once done
        HandlerThread currentThread = (HandlerThread) Thread.currentThread();
        // The cast holds because this runs on a ServiceHandler's HandlerThread. Quitting here,
        // even when callbackName is null, ends that thread once its single download is done.
        currentThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startIds) {

        // Intents without extras are ignored, and the method still returns START_STICKY.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String callback_name = null;
            if (bundle.containsKey(CALLBACK_KEY)) {
                callback_name = bundle.getString(CALLBACK_KEY);
            }
            String action = null;
            if (bundle.containsKey(ACTION_KEY)) {
                action = bundle.getString(ACTION_KEY);
            }
            // A callback name together with an action posts a message that only unregisters that
            // callback's Messengers, on a new thread.
            if (callback_name != null && action != null) {
                synchronized (DownloadService.lock) {
                    ServiceHandler handler = getAvailableServiceHandler();
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString(CALLBACK_KEY, callback_name);
                    data.putString(ACTION_KEY, action);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            } else {
                // A Messenger under "MESSENGER_NAME" is registered before the download is queued,
                // so it is in place when the result arrives. Several requesters may share one
                // callback name.
                if(callback_name != null){
                    if (intent.getParcelableExtra("MESSENGER_NAME") != null) {
                        synchronized (DownloadService.lock) {
                            if(!_consumerMessengers.containsKey(callback_name)){
                                _consumerMessengers.put(callback_name, new ArrayList<Messenger>());
                            }
                            _consumerMessengers.get(callback_name).add((Messenger) intent.getParcelableExtra("MESSENGER_NAME"));
                        }
                    }
                }

                // on recupere le statut du chargement
                boolean urlDownloading;
                synchronized(_downloadingUrls){
                    urlDownloading = _downloadingUrls.contains(bundle.getString(URL_KEY));
                }

                // Si je dl ou si je veux envoyer des données !
                if (!urlDownloading || !METHOD_GET.equals(bundle.getString(METHOD_KEY))) {
                    synchronized(_downloadingUrls){
                        // A list, not a set: a call sending data on an in-flight url adds a second entry, and
                        // each finished download removes one.
                        _downloadingUrls.add(bundle.getString(URL_KEY));
                    }
                    ServiceHandler handler = getAvailableServiceHandler();
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString(URL_KEY, bundle.getString(URL_KEY));
                    data.putString(PATH_KEY, bundle.getString(PATH_KEY));
                    data.putString(METHOD_KEY, bundle.getString(METHOD_KEY));
                    data.putString(POST_DATA_KEY, bundle.getString(POST_DATA_KEY));
                    data.putSerializable(EXTRA_HEADERS_KEY, bundle.getSerializable(EXTRA_HEADERS_KEY));

                    if(callback_name != null){
                        data.putString(CALLBACK_KEY, bundle.getString(CALLBACK_KEY));
                    }
                    // Without LASTDLDATE_KEY, handleMessage uses 0 for the If-Modified-Since date.
                    if(bundle.containsKey(LASTDLDATE_KEY)){
                        data.putLong(LASTDLDATE_KEY, bundle.getLong(LASTDLDATE_KEY));
                    }

                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    private ServiceHandler getAvailableServiceHandler(){
        // Each call starts a new thread whose Looper the returned handler uses. The thread quits
        // itself after its one message, while the handler stays in _serviceHandlers.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        ServiceHandler handler = new ServiceHandler(thread.getLooper());
        _serviceHandlers.add(handler);
        return handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // pas de bindService
        return null;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // callback name
            String callbackName = null;
            if(msg.getData().containsKey(CALLBACK_KEY))
                callbackName = msg.getData().getString(CALLBACK_KEY);
            // Action messages carry no URL, so nothing is downloaded, and this thread quits right
            // after removing the subscribers.
            if(msg.getData().containsKey(ACTION_KEY)){
                // une action : on retire seulement les abonnés du callback
                _consumerMessengers.remove(callbackName);
                getLooper().quit();
            }else{
                String url = null;
                if(msg.getData().containsKey(URL_KEY))
                    url = msg.getData().getString(URL_KEY);
                String path = null;
                if(msg.getData().containsKey(PATH_KEY))
                    path = msg.getData().getString(PATH_KEY);
                long lastDL = 0;
                if(msg.getData().containsKey(LASTDLDATE_KEY))
                    lastDL = msg.getData().getLong(LASTDLDATE_KEY);
                String method = METHOD_GET;
                if(msg.getData().containsKey(METHOD_KEY))
                    method = msg.getData().getString(METHOD_KEY);
                String requestBody = null;
                if(msg.getData().containsKey(POST_DATA_KEY))
                    requestBody = msg.getData().getString(POST_DATA_KEY);
                Map extraHeaders = null;
                if(msg.getData().containsKey(EXTRA_HEADERS_KEY))
                    extraHeaders = (Map) msg.getData().getSerializable(EXTRA_HEADERS_KEY);
                // Both a URL and a path are needed to run the download.
                if (url != null && path != null) {
                    DownloadService.this.downloadFile(url, path, callbackName, lastDL, method, requestBody, extraHeaders);
                }
            }
        }
    }

    /**
     * Form-encodes the text after the last slash when the URL contains .jpg, .jpeg or .png
     * anywhere, e.g. ".../img/my photo.png" gives ".../img/my+photo.png". A URL ending in a slash,
     * or any other URL, comes back as given.
     */
    private String getEncodedUrl(String url) {
        if(url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")){
            // url a décomposé
            int index = url.lastIndexOf("/");
            if(index != url.length() - 1){
                String partToEncode = url.substring(index+1);
                try {
                    return url.replace(partToEncode, URLEncoder.encode(partToEncode, "UTF-8"));
                } catch (Exception e) {
                    return url;
                }
            }else{
                return url;
            }
        }else{
            return url;
        }
    }


}
