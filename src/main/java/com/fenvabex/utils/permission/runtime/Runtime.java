package com.fenvabex.utils.permission.runtime;

import com.fenvabex.utils.permission.Source;

/**
 * Runtime permissions: a request for some, or the app's settings page.
 */
public class Runtime {

    private final Source mSource;

    public Runtime(Source source) {
        mSource = source;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(mSource).permission(permissions);
    }

    /**
     * Permission groups, asked for together.
     */
    public PermissionRequest permission(String[]... groups) {
        PermissionRequest request = new PermissionRequest(mSource);
        for (String[] group : groups) {
            request.permission(group);
        }
        return request;
    }

    public Setting setting() {
        return new Setting(mSource);
    }
}
