// Stand-in for the OkGo library (not served): a GET request run on its own thread over
// HttpURLConnection; the result and the progress (at most every 300 ms) go to the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetRequest<T> {
    private static final long REFRESH_MS = 300;

    private final String url;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Object tag;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public void execute(final Callback<T> callback) {
        OkGo.getInstance().started(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    // The code is fixed at 200 on success and -1 on any failure, HTTP errors
                    // included, unlike OkGo, whose Response carries the server's status code.
                    response = new Response<>(200, fetch(callback), null);
                } catch (Exception e) {
                    response = new Response<>(-1, null, e);
                }
                final Response<T> result = response;
                OkGo.getInstance().finished(GetRequest.this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccessful()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        }).start();
    }

    private T fetch(final Callback<T> callback) throws Exception {
        connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            final Progress progress = new Progress();
            progress.url = url;
            progress.totalSize = connection.getContentLengthLong();
            progress.listener = new Progress.Listener() {
                long last;

                @Override
                public void onProgress(Progress p) {
                    long now = SystemClock.uptimeMillis();
                    if (now - last >= REFRESH_MS || p.currentSize == p.totalSize) {
                        last = now;
                        report(callback, p);
                    }
                }
            };
            InputStream in = connection.getInputStream();
            try {
                return callback.convertResponse(in, progress);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void report(final Callback<T> callback, final Progress progress) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.downloadProgress(progress);
            }
        });
    }

    private void post(final Runnable runnable) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    runnable.run();
                }
            }
        });
    }
}
