package com.fenvabex.utils.permission;

/**
 * Handed to a {@link Rationale}: the user either goes on with the request or cancels it.
 */
public interface RequestExecutor {
    /** Asks the system for the permissions. */
    void execute();

    /** Asks nothing; the request ends with the permissions still missing. */
    void cancel();
}
