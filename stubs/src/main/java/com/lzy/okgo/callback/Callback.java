// Stand-in for the OkGo library (not served): what a request reports to; convertResponse runs on the
// request's thread, the other methods on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.InputStream;

public interface Callback<T> {
    T convertResponse(InputStream body, Progress progress) throws Exception;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void downloadProgress(Progress progress);
}
