// Stand-in for the OkGo library (not served): starts GET requests and cancels them by tag.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private final List<GetRequest<?>> running = new ArrayList<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public synchronized void started(GetRequest<?> request) {
        running.add(request);
    }

    public synchronized void finished(GetRequest<?> request) {
        running.remove(request);
    }

    public synchronized void cancelTag(Object tag) {
        for (GetRequest<?> request : new ArrayList<>(running)) {
            if (tag != null && tag.equals(request.getTag())) {
                request.cancel();
                running.remove(request);
            }
        }
    }
}
