package com.sybenor.android.sdk;

/**
 * An error from the Tectonic service or the SDK. Negative codes are the SDK's own errors, after
 * which the SDK reconnects; other codes come from the called method.
 */
public class TectonicException extends Exception {

    private final int errorCode;

    public TectonicException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    private TectonicException(Exception cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.errorCode = 0;
    }

    public static TectonicException create(Exception e) {
        return e instanceof TectonicException ? (TectonicException) e : new TectonicException(e);
    }

    public boolean isSdkError() {
        return errorCode < 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
