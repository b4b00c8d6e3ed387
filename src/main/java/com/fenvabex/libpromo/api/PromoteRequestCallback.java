package com.fenvabex.libpromo.api;

/**
 * Result of a promote data request: exactly one of the two is called.
 */
public interface PromoteRequestCallback<T> {
    void onSuccess(T data);

    void onFailed(String error);
}
