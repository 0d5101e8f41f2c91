package com.melberio.estimationpro.responsemodel;

/**
 * The JSON body the server sends with an error status.
 */
public class APIError {
    private String errors;

    public APIError() {
    }

    public APIError(String errors) {
        this.errors = errors;
    }

    public String errors() {
        return errors;
    }
}
