/*
 * Sends HTTP requests through one shared Apache DefaultHttpClient and turns each response into a
 * typed value. newGet/newPost build the request, and the REQUEST/STREAM/GET/POST overloads funnel
 * it into EXECUTE. EXECUTE lets the mapper's beforeRequest adjust or veto the request, follows
 * 301/302 itself, rejects any status other than 200/206, hands the response to mapper.mapEntity
 * and always aborts the request afterwards. The asynchronous overloads run on a single-worker pool
 * shared by all instances, and their callbacks are posted to the optional Handler. Mappers do the
 * decoding: FileHttpMapper writes a resumable download to disk, and
 * getString/getJSONObject/getJsonArray read text bodies.
 */
package com.sohu.android.plugin.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.FrameworkBuild;
import com.sohu.android.plugin.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpClient {
    public static final int CONNECTION_TIMEOUT = 60 * 1000;
    public static final int SOCKET_TIMEOUT = 180 * 1000;

    /**
     * Core size 0 and maximum 1 mean at most one worker exists, so queued requests from every
     * instance run one after another in submission order; an idle worker exits after 60 seconds.
     * The queue bound is Integer.MAX_VALUE, so CallerRunsPolicy, which would run the task on the
     * submitting thread, is practically never reached.
     */
    private static Executor backgroundExecutor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE),
            new ThreadFactory() {
                // Counter that gives each worker thread its own name suffix, starting at 0.
                private final AtomicInteger integer = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "HttpClientThread." + integer.getAndIncrement());
                }
            },
            new ThreadPoolExecutor.CallerRunsPolicy());
    /**
     * Used by the callback-style overloads that take no executor; setExecutor swaps it for this
     * instance only.
     */
    private Executor executor = backgroundExecutor;
    /**
     * When set, success and error callbacks are posted to this handler's thread; when null they
     * run on the executor thread.
     */
    private Handler mHandler;
    private HttpClient httpClient;
    private List<NameValuePair> commonParams;

    public BaseHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        // Redirects are turned off in the client so EXECUTE sees 301/302 responses and follows
        // them itself.
        params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        String ua = System.getProperty("http.agent");
        // The SDK suffix is always appended, so ua is never empty and the isEmpty check below
        // always lets the header through.
        ua = (ua == null ? "" : ua) + " PluginSDK/" + FrameworkBuild.FRAMEWORK_VERSION;
        if (!TextUtils.isEmpty(ua)) {
            HttpProtocolParams.setUserAgent(params, ua);
        }
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        // Limits how long to wait for a free connection from the connection manager, separately
        // from the connect timeout.
        ConnManagerParams.setTimeout(params, CONNECTION_TIMEOUT);
        httpClient = new DefaultHttpClient(params);

        // Base parameter list that every request built by a subclass starts from. getCommonParams
        // hands out this live list, so anything a caller adds shows up in every later
        // commonNameValuePairs copy.
        commonParams = new ArrayList<NameValuePair>();
        commonParams.add(new BasicNameValuePair("rt", "json"));
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public List<NameValuePair> getCommonParams() {
        return commonParams;
    }

    /**
     * Returns a fresh copy, so parameters added for one request never leak into the shared
     * commonParams.
     */
    protected List<NameValuePair> commonNameValuePairs() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.addAll(commonParams);
        return nameValuePairs;
    }

    /**
     * Form-encodes the pairs as UTF-8 into the body; returns null instead of a request if that
     * encoding cannot be created.
     */
    public HttpPost newPost(String url, List<NameValuePair> nameValuePairs) {
        HttpPost request = new HttpPost(url);
        try {
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            request.setEntity(urlEncodedFormEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }

    /**
     * Same as newPost(url, pairs), but adds every header first; headerMap must not be null.
     */
    public HttpPost newPost(String url, List<NameValuePair> nameValuePairs, Map<String, String> headerMap) {
        HttpPost request = new HttpPost(url);
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        try {
            UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            request.setEntity(urlEncodedFormEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            request = null;
        }
        return request;
    }

    public HttpGet newGet(String url, List<NameValuePair> nameValuePairs) {
        String queryString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        if (!TextUtils.isEmpty(queryString) && !url.endsWith("?") && !url.endsWith("&")) {
            url += url.contains("?") ? "&" : "?";
        }
        return new HttpGet(url + queryString);
    }

    /**
     * Runs one request and returns the mapper's result, or null when beforeRequest returns false;
     * network, status and mapper exceptions all propagate. uriSet is null on the first call and
     * collects the URIs already requested along a redirect chain.
     */
    private <T> T EXECUTE(HttpUriRequest request, HttpResponseMapper<T> responseMapper, Set<URI> uriSet) throws Exception {
        try {
            T t = null;
            if (!responseMapper.beforeRequest(request)) {
                return t;
            }
            HttpResponse response = httpClient.execute(request);
            int httpStatus = response.getStatusLine().getStatusCode();
            // A 301/302 that has a Location header is re-issued as a GET to that location by a
            // recursive call, so a redirected POST loses its body. Example: A redirects to B,
            // which redirects back to A; when B's response arrives, A is already in the set and
            // the loop exception is thrown. A redirect without Location falls through to
            // mapEntity.
            if (httpStatus == 302 || httpStatus == 301) {
                // Redirects are followed manually; already visited URIs are tracked to detect loops
                Header[] headers = response.getHeaders("Location");
                if (headers != null && headers.length > 0) {
                    String locaionUrl = headers[0].getValue();
                    if (uriSet != null && uriSet.contains(URI.create(locaionUrl))) {
                        throw new HttpException("HttpResponse status error,this is a loop redirectUrl");
                    }
                    if (uriSet == null) {
                        uriSet = new HashSet<URI>();
                    }
                    // Records the URI just requested, so a later Location pointing back to it is
                    // caught as a loop.
                    uriSet.add(request.getURI());
                    // Drains the redirect body before the next request goes out on the same
                    // client.
                    EntityUtils.consumeQuietly(response.getEntity());
                    request = new HttpGet(locaionUrl);
                    return EXECUTE(request, responseMapper, uriSet);
                }
            } else if (httpStatus != 200 && httpStatus != 206) {
                Log.e("SHPlugin", "HttpRespose status code:" + httpStatus);
                throw new HttpException("HttpResponse status error.http status code is:" + httpStatus);
            }
            if (responseMapper != null)
                t = responseMapper.mapEntity(request, response);
            return t;
        } finally {
            // Runs after mapEntity, or after the recursive redirect call returns, and releases the
            // connection; a mapper that returned the raw stream would find it closed.
            request.abort();
        }
    }

    /**
     * Synchronous; blocks the calling thread and starts a redirect chain with no visited URIs.
     */
    public <T> T REQUEST(HttpUriRequest request, HttpResponseMapper<T> responseMapper) throws Exception {
        return EXECUTE(request, responseMapper, null);
    }

    /**
     * Submits the blocking REQUEST to the given executor and reports the outcome through exactly
     * one of the callbacks. Mapper exceptions reach errorCallBack too, and a null callback
     * silently drops its outcome.
     */
    public <T> void REQUEST(Executor executor,
                            final HttpUriRequest httpRequest, final HttpResponseMapper<T> responseMapper,
                            final HttpSuccessCallBack<T> successCallBack,
                            final HttpErrorCallBack errorCallBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // t is null when the mapper's beforeRequest declined the request.
                    final T t = REQUEST(httpRequest, responseMapper);
                    if (successCallBack != null) {
                        // mHandler is read when the request finishes, not when it was submitted.
                        if (mHandler == null)
                            successCallBack.onResponse(httpRequest, t);
                        else
                            mHandler.post(new Runnable() {
                                public void run() {
                                    successCallBack.onResponse(httpRequest, t);
                                }
                            });
                    }
                } catch (final Exception e) {
                    if (errorCallBack != null) {
                        if (mHandler == null)
                            errorCallBack.onException(httpRequest, e);
                        else
                            mHandler.post(new Runnable() {
                                public void run() {
                                    errorCallBack.onException(httpRequest, e);
                                }
                            });
                    }
                }
            }
        });
    }

    /**
     * Uses the instance executor, which is the shared single-worker pool unless setExecutor
     * replaced it.
     */
    public <T> void REQUEST(HttpUriRequest httpRequest, HttpResponseMapper<T> responseMapper,
            HttpSuccessCallBack<T> successCallBack, HttpErrorCallBack errorCallBack) {
        REQUEST(executor, httpRequest, responseMapper, successCallBack, errorCallBack);
    }

    /**
     * Same dispatch as REQUEST; used where the mapper consumes the body as a stream.
     */
    public <T> void STREAM(HttpUriRequest httpRequest, HttpResponseMapper<T> responseMapper,
            HttpSuccessCallBack<T> successCallBack, HttpErrorCallBack errorCallBack) {
        REQUEST(executor, httpRequest, responseMapper, successCallBack, errorCallBack);
    }

    public <T> T STREAM(HttpUriRequest httpRequest, HttpResponseMapper<T> responseMapper) throws Exception {
        return REQUEST(httpRequest, responseMapper);
    }

    public <T> void POST(String url, List<NameValuePair> nameValuePairs, HttpResponseMapper<T> responseMapper,
            HttpSuccessCallBack<T> successCallBack, HttpErrorCallBack errorCallBack) {
        HttpPost post = newPost(url, nameValuePairs);
        REQUEST(post, responseMapper, successCallBack, errorCallBack);
    }

    public <T> void GET(String url, List<NameValuePair> nameValuePairs, HttpResponseMapper<T> responseMapper,
            HttpSuccessCallBack<T> successCallBack, HttpErrorCallBack errorCallBack) {
        HttpGet get = newGet(url, nameValuePairs);
        REQUEST(get, responseMapper, successCallBack, errorCallBack);
    }

    public <T> T GET(String url, List<NameValuePair> nameValuePairs, HttpResponseMapper<T> responseMapper) throws Exception {
        HttpGet get = newGet(url, nameValuePairs);
        return REQUEST(get, responseMapper);
    }

    /**
     * Fetches an image and decodes it on the executor thread. A declared length over 8 MiB
     * (8,388,608 bytes) is rejected before any decoding, while an unknown length (-1) passes.
     * BitmapFactory returns null for data it cannot decode, and that null is given to the success
     * callback.
     */
    public void getBitmap(String url, HttpSuccessCallBack<Bitmap> successCallBack, HttpErrorCallBack errorCallBack) {
        HttpGet get = new HttpGet(url);
        STREAM(get, new HttpResponseMapper<Bitmap>() {
                    @Override
                    public boolean beforeRequest(HttpUriRequest request) {
                        // the body is decoded as it comes, so no compressed answer is asked for
                        return true;
                    }

                    @Override
                    public Bitmap mapEntity(HttpUriRequest httpRequest, HttpResponse httpResponse) throws Exception {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity.getContentLength() > 1024 * 1024 * 8) {
                            throw new RuntimeException("img file size is too large." +
                                    "suppurting max size is 8M");
                        }
                        return BitmapFactory.decodeStream(httpEntity.getContent());
                    }
                }
                , successCallBack, errorCallBack);
    }

    /**
     * Saves the URL's body under path/host/urlpath with no progress reporting and delivers the
     * File on success.
     */
    public void downloadFileToPath(String url, String path, HttpSuccessCallBack<File> successCallBack, HttpErrorCallBack errorCallBack) {
        STREAM(new HttpGet(url), new FileHttpMapper(path, null), successCallBack, errorCallBack);
    }

    /**
     * Writes a response body into a file whose location comes from the request URI. It starts
     * writing at the offset given by Content-Range, so a server answering a ranged request resumes
     * into the existing file.
     */
    public static class FileHttpMapper extends HttpResponseMapper<File> {
        String storageDir;
        HttpProgressCallBack progressCallBack;

        public FileHttpMapper(String storageDir, HttpProgressCallBack progressCallBack) {
            this.storageDir = storageDir;
            this.progressCallBack = progressCallBack;
        }

        @Override
        public boolean beforeRequest(HttpUriRequest request) {
            // the body is written to the file as it comes, so no compressed answer is asked for
            return true;
        }

        /**
         * Example: storageDir "/data/x" with host "h" and path "/a/b.apk" gives
         * "/data/x/h//a/b.apk", because the URI path keeps its leading slash. The canonical-path
         * comparison throws IllegalArgumentException when ".." segments resolve outside
         * storageDir/host, and an IOException from canonicalisation is rethrown the same way.
         */
        protected String getStoragePath(HttpUriRequest request) {
            URI uri = request.getURI();
            String baseDir = storageDir + File.separator + uri.getHost();
            String storagePath = baseDir + File.separator + uri.getPath();
            try {
                String basePath = new File(baseDir).getCanonicalPath();
                String targetPath = new File(storagePath).getCanonicalPath();
                if (!targetPath.startsWith(basePath + File.separator)) {
                    throw new IllegalArgumentException("storage path is outside of " + baseDir);
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            return storagePath;
        }

        @Override
        public File mapEntity(HttpUriRequest httpRequest, HttpResponse httpResponse) throws Exception {
            File file = null;
            RandomAccessFile raf = null;
            try {
                HttpEntity entity = httpResponse.getEntity();
                // -1 when the server sends no length, for example a chunked answer.
                long totalSize = entity.getContentLength();
                long alreadySize = 0;
                // an answer without a type is saved with an empty one
                Header typeHeader = entity.getContentType();
                String contentType = typeHeader != null ? typeHeader.getValue() : "";
                // Resumed download: "bytes <start>-<end>/<total>"
                Header rangeHeader = httpResponse.getFirstHeader("Content-Range");
                if (rangeHeader != null) {
                    String rangeValue = rangeHeader.getValue();
                    if (!TextUtils.isEmpty(rangeValue)) {
                        // Example: "bytes 100-199/500" splits into "" and "100-199/500", then into
                        // "100" and "199/500", giving alreadySize 100 and totalSize 500.
                        String[] rangeStrings = rangeValue.trim().split("bytes ");
                        String[] range = rangeStrings[1].split("-");
                        alreadySize = Long.valueOf(range[0]);
                        totalSize = Long.valueOf(range[1].split("/")[1]);
                    }
                }
                file = new File(getStoragePath(httpRequest));
                // If the parent path exists but is not a directory, it is deleted first so mkdirs
                // can create the directory chain.
                if (!file.getParentFile().isDirectory()) {
                    file.getParentFile().delete();
                    file.getParentFile().mkdirs();
                }
                // "rws" makes each write reach storage together with the file metadata, so an
                // interrupted download keeps what was written.
                raf = new RandomAccessFile(file, "rws");
                // Free space is checked only when the file still has to grow, and at least three
                // times the total size must be free; for example a 10 MB total needs 30 MB free.
                // With an unknown length (-1) the check is skipped.
                if (raf.length() < totalSize) {
                    if (FileUtils.getAvailableSpace(storageDir) < totalSize*3) {
                        throw new RuntimeException("no enough space in path. need "
                                + entity.getContentLength()
                                + " bytes but only free "
                                + FileUtils.getExternalAvailableSpace()
                                + " bytes");
                    }
                }
                // a chunked answer has no length: the file is cut where this transfer starts writing
                raf.setLength(totalSize < 0 ? alreadySize : totalSize);
                // Without a Content-Range header the offset stays 0, so a plain 200 answer
                // overwrites from the start.
                raf.seek(alreadySize);
                InputStream is = entity.getContent();
                byte[] buffer = new byte[4096];
                int count = 0;
                // onBegin comes before any byte is written, followed by one progress report with
                // the starting counts so listeners can show the resumed position.
                if (progressCallBack != null) {
                    progressCallBack.onBegin(httpRequest, file, contentType);
                    progressCallBack.onProgress(totalSize, alreadySize);
                }
                // read returns -1 only at the end of the stream, so zero-length reads keep the
                // loop going.
                while ((count = is.read(buffer)) >= 0) {
                    raf.write(buffer, 0, count);
                    alreadySize += count;
                    if (progressCallBack != null) {
                        progressCallBack.onProgress(totalSize, alreadySize);
                    }
                }
                // With an unknown length, a final report uses the bytes written as the total,
                // giving listeners a completed state.
                if (totalSize < 0 && progressCallBack != null) {
                    progressCallBack.onProgress(alreadySize, alreadySize);
                }
            } catch (IOException e) {
                // The file is closed in finally and the partly written file stays on disk.
                throw e;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                    }
                }
            }
            return file;
        }
    }

    /**
     * Base for all mappers. The default beforeRequest asks for a compressed answer; returning
     * false skips the request and makes EXECUTE return null. mapEntity must consume the body
     * before returning because EXECUTE aborts the request right afterwards.
     */
    public static abstract class HttpResponseMapper<T> {
        public boolean beforeRequest(HttpUriRequest request) {
            request.addHeader("Accept-Encoding", "gzip, deflate");
            return true;
        }

        public abstract T mapEntity(HttpUriRequest httpRequest, HttpResponse httpResponse) throws Exception;
    }

    public static interface HttpSuccessCallBack<T> {
        void onResponse(HttpUriRequest httpRequest, T t);
    }

    public static interface HttpProgressCallBack {
        void onBegin(HttpUriRequest httpRequest, File file, String contentType);
        void onProgress(long totalSize, long completedSize);
    }

    public static interface HttpErrorCallBack {
        void onException(HttpUriRequest httpRequest, Exception e);
    }

    /**
     * A gzip Content-Encoding is unwrapped by hand and the bytes are decoded with the platform
     * default charset. Any other body goes to EntityUtils, which uses the entity's declared
     * charset and falls back to UTF-8.
     */
    protected String getString(HttpResponse response) throws IOException {
        String jsonStringData = null;
        HttpEntity entity = response.getEntity();
        Header encoding = entity.getContentEncoding();
        if (encoding != null && encoding.getValue().contains("gzip")) {
            InputStream inputStream = new GZIPInputStream(entity.getContent());
            ByteArrayOutputStream out = new ByteArrayOutputStream(512);
            byte[] bytes = new byte[1024 * 8];
            int len = 0;
            // Stops when read returns -1 at the end of the gzip stream.
            while ((len = inputStream.read(bytes)) > 0) {
                out.write(bytes, 0, len);
            }
            jsonStringData = new String(out.toByteArray());
        } else {
            jsonStringData = EntityUtils.toString(entity, "UTF-8");
        }
        return jsonStringData;
    }
    /**
     * Throws JSONException when the body is not a JSON object; getJsonArray below does the same
     * for arrays.
     */
    protected JSONObject getJSONObject(HttpResponse response) throws IOException, JSONException {
        return new JSONObject(getString(response));
    }
    protected JSONArray getJsonArray(HttpResponse response) throws JSONException, IOException {
        return new JSONArray(getString(response));
    }
}
