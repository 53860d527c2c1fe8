/*
 * Serializable holder for one content item with a type, text content, a video path and an
 * in-memory Bitmap.
 */
package com.fenrilio.young.model;

import android.graphics.Bitmap;
import java.io.Serializable;

public class ContentInfo implements Serializable {
    private String type;
    private String content;
    private String videoPath;
    /**
     * Transient because Bitmap is not Serializable; after deserialization this field is null and
     * has to be set again.
     */
    private transient Bitmap bitmap;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
