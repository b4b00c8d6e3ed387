package com.fenvabex.statistics.exception;

/**
 * Thrown when tracking is set up with invalid parameters, such as an empty appKey.
 */
public class FenvabexTrackException extends RuntimeException {

    public FenvabexTrackException(String message) {
        super(message);
    }
}
