// Stand-in for xUtils (com.lidroid.xutils), written for this project: a successful answer
// (the body text for send, the written file for download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
