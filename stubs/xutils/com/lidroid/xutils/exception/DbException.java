// Stand-in for xUtils (com.lidroid.xutils), written for this project: wraps database errors of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
