// Stand-in for xUtils (com.lidroid.xutils), written for this project: an HTTP failure with its status code.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    /** The HTTP status code, or 0 when no answer came (I/O error). */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
