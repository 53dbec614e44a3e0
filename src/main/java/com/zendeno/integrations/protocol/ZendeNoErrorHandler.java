package com.zendeno.integrations.protocol;

/**
 * Shows an error to the user; the exception may be null.
 */
public interface ZendeNoErrorHandler {
    void showError(String message, Exception e);
}
