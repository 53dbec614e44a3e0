package com.zendeno.integrations.protocol;

/**
 * Told when ZendeNo cancels the request it was sent.
 */
public interface CancelHandler {
    void canceled(String message);
}
