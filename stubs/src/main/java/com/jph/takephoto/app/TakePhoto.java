// Stand-in for the TakePhoto library (not served): the picture sources a TakePhotoActivity offers.
package com.jph.takephoto.app;

import android.net.Uri;

public interface TakePhoto {
    void onPickMultiple(int limit);

    void onPickFromGallery();

    void onPickFromCapture(Uri outPutUri);
}
