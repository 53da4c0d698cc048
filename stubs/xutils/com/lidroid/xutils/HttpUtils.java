// Stand-in for xUtils (com.lidroid.xutils), written for this project: starts HTTP requests and
// downloads on background threads (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Sends the request; the callback's result is the answer's text. */
    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }

    /** GETs url into the file target; the callback's result is that file. The callers pass false for
     *  autoResume and autoRename: a download always starts anew under the name target. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpMethod.GET, url, null, target, callback);
        EXECUTOR.execute(handler);
        return handler;
    }
}
