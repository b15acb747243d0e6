/* Stand-in for OkGo's StringCallback: onSuccess for a 2xx answer, else onError. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public abstract void onError(Response<String> response);
}
