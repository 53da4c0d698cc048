// Stand-in for xUtils (com.lidroid.xutils), written for this project: one request run through
// java.net.HttpURLConnection on a background thread, its events posted to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, LOADING, SUCCESS, FAILURE, CANCELLED
    }

    private static final int TIMEOUT = 15000;
    /**
     * Progress is posted at most every 300 ms, and this interval is fixed. xUtils instead takes
     * the interval from the callback's rate, which it lets callers set and which defaults to 1000
     * ms.
     */
    private static final long LOADING_RATE = 300;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final RequestCallBack<T> callback;
    private volatile State state = State.WAITING;
    private volatile HttpURLConnection connection;

    /** target null: the answer is read as text; else it is written to that file. */
    public HttpHandler(HttpMethod method, String url, RequestParams params, String target,
                       RequestCallBack<T> callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    public void cancel() {
        cancel(true);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (state != State.WAITING && state != State.LOADING) {
                return;
            }
            state = State.CANCELLED;
        }
        HttpURLConnection conn = connection;
        if (mayInterruptIfRunning && conn != null) {
            conn.disconnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        synchronized (this) {
            if (state != State.WAITING) {
                return;
            }
            state = State.LOADING;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            File file = target == null ? null : new File(target);
            MultipartEntity entity = params == null ? null : params.getBodyEntity();
            if (entity != null && method != HttpMethod.GET) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", entity.getContentType());
                OutputStream out = conn.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String msg = conn.getResponseMessage();
                finish(State.FAILURE, null, new HttpException(code + " " + msg), msg);
                return;
            }
            long length = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            Object result;
            try {
                if (file == null) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(in, body, 0, length);
                    result = new String(body.toByteArray(), charsetOf(conn.getContentType()));
                } else {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, 0, length);
                    } finally {
                        out.close();
                    }
                    result = file;
                }
            } finally {
                in.close();
            }
            finish(State.SUCCESS, result, null, null);
        } catch (Exception e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            finish(State.FAILURE, null, new HttpException(e), msg);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void copy(InputStream in, OutputStream out, long current, final long total) throws IOException {
        byte[] buffer = new byte[8192];
        long lastPost = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            current += len;
            long now = System.currentTimeMillis();
            if (now - lastPost >= LOADING_RATE) {
                lastPost = now;
                postLoading(total, current);
            }
        }
        postLoading(total, current);
    }

    private void postLoading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                // onLoading only fires while the response is read, so isUploading is always false.
                // xUtils also reports progress, with isUploading true, while a multipart body is
                // uploaded.
                callback.onLoading(total, current, false);
            }
        });
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "UTF-8";
    }

    @SuppressWarnings("unchecked")
    private void finish(final State end, final Object result, final HttpException error, final String msg) {
        synchronized (this) {
            if (state == State.CANCELLED) {
                return;
            }
            state = end;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (end == State.SUCCESS) {
                    callback.onSuccess(new ResponseInfo<T>((T) result));
                } else {
                    callback.onFailure(error, msg);
                }
            }
        });
    }

    /** Posts an event that is dropped once the request is cancelled. */
    private void post(final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.CANCELLED) {
                    event.run();
                }
            }
        });
    }
}
