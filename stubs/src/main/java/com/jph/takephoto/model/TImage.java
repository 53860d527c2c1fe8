// Stand-in for the TakePhoto library (not served): a picked picture; the compressed copy is the file the app uses.
package com.jph.takephoto.model;

import java.io.Serializable;

public class TImage implements Serializable {
    private String compressPath;

    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
