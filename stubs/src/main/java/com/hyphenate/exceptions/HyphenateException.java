// Stand-in for the Hyphenate chat SDK (not served): an error answer of the chat service.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public static final int USER_NOT_LOGIN = 201;

    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
