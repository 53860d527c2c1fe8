/*
 * Compresses and decompresses whole byte arrays with GZIP, entirely in memory. Method a writes the
 * input as one gzip stream, and b inflates it back, so b(a(x)) returns x.
 */
package com.tencent.bugly.imsdk.proguard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class ab implements aa_2 {
    @Override
    public final byte[] a(byte[] input) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        gZIPOutputStream.write(input);
        // The trailer is written by finish before the buffer is read, so the returned array holds
        // a complete gzip stream.
        gZIPOutputStream.finish();
        gZIPOutputStream.close();
        byte[] result = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return result;
    }

    @Override
    public final byte[] b(byte[] input) throws Exception {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(input);
        // The constructor reads the header at once and throws if the input is not in gzip format.
        GZIPInputStream gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
        // Reads in 1024-byte chunks until read returns -1. The inflated size has no limit, so all
        // of it is held in memory.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            int read = gZIPInputStream.read(buffer, 0, 1024);
            if (read == -1) {
                break;
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
        byte[] result = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
        gZIPInputStream.close();
        byteArrayInputStream.close();
        return result;
    }
}
