// Stand-in for UMP's FormError: why a consent step failed.
package com.google.android.ump;

public final class FormError {
    /** The step is not allowed in the current consent state. */
    static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
