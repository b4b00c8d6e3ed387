package com.fenvabex.network.callback;

/**
 * The answer of one request, on the main thread: the body of a 2xx answer, or the failure (a
 * non-2xx answer arrives as retrofit2.HttpException).
 */
public abstract class StringCallback {

    public abstract void onSuccess(String response);

    public abstract void onFailure(Throwable throwable);
}
