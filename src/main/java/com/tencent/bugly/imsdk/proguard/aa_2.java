/*
 * Two byte-array-to-byte-array operations, a and b, either of which may throw any exception.
 */
package com.tencent.bugly.imsdk.proguard;

public interface aa_2 {
    byte[] a(byte[] bArr) throws Exception;

    byte[] b(byte[] bArr) throws Exception;
}
