/* Stand-in for OkGo 3.x, which no registry serves. */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
