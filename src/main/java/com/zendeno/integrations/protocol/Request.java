package com.zendeno.integrations.protocol;

import java.io.Serializable;

/**
 * A message between the IDE and ZendeNo, written to the connection as a serialized object.
 */
public abstract class Request implements Serializable {
    private static final long serialVersionUID = 1L;
}
