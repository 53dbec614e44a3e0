package com.zendeno.integrations.protocol;

/**
 * Shows the source that ZendeNo asks for; the result goes back to ZendeNo.
 */
public interface NavigationHandler {
    boolean navigateTo(NavigationRequest navigationRequest);
}
