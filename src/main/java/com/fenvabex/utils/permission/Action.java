package com.fenvabex.utils.permission;

/**
 * The answer to a request: the permissions granted or denied.
 */
public interface Action<T> {
    void onAction(T data);
}
