// Stand-in for the OkGo library (not served): how far a download has got.
package com.lzy.okgo.model;

public class Progress {
    public String url;
    public String fileName;
    public String filePath;
    public long totalSize = -1;
    public long currentSize;
    public float fraction;
    public Listener listener;

    public interface Listener {
        void onProgress(Progress progress);
    }

    public void add(long bytes) {
        currentSize += bytes;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
        if (listener != null) {
            listener.onProgress(this);
        }
    }
}
