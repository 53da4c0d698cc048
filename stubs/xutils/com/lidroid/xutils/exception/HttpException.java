// Stand-in for xUtils (com.lidroid.xutils), written for this project: an HTTP failure (its status and message,
// or the I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
