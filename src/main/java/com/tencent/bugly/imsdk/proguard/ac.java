/*
 * Same in-memory compress and decompress pair as the gzip version, but using the zip container.
 * Method a stores the input as a single entry named "zip", and b reads entries back. For input
 * made by a, there is one entry, so b(a(x)) returns x.
 */
package com.tencent.bugly.imsdk.proguard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ac implements aa_2 {
    @Override
    public final byte[] a(byte[] input) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
        ZipEntry zipEntry = new ZipEntry("zip");
        // With the size set, closeEntry checks that exactly input.length bytes were written and
        // throws a ZipException otherwise.
        zipEntry.setSize(input.length);
        zipOutputStream.putNextEntry(zipEntry);
        zipOutputStream.write(input);
        zipOutputStream.closeEntry();
        zipOutputStream.close();
        byte[] result = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return result;
    }

    @Override
    public final byte[] b(byte[] input) throws Exception {
        // Stays null when the archive has no entries, so callers get null rather than an empty
        // array.
        byte[] result = null;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(input);
        ZipInputStream zipInputStream = new ZipInputStream(byteArrayInputStream);
        // Each entry overwrites the result, so the last entry's content is returned
        while (zipInputStream.getNextEntry() != null) {
            // A fresh buffer per entry keeps one entry's bytes from mixing into the next.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                // Here -1 marks the end of the current entry, not the whole archive, which ends
                // only this inner loop.
                int read = zipInputStream.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            result = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
        }
        zipInputStream.close();
        byteArrayInputStream.close();
        return result;
    }
}
