// Stand-in for xUtils (com.lidroid.xutils), written for this project: holds the request method type.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
