// Stand-in for xUtils (com.lidroid.xutils), written for this project: the body of a request.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

public class RequestParams {

    private MultipartEntity bodyEntity;

    public void setBodyEntity(MultipartEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    MultipartEntity getBodyEntity() {
        return bodyEntity;
    }
}
