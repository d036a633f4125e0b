/*
 * A checked exception for wormhole failures, thrown either with a message alone or wrapping a
 * cause.
 */
package com.calretro.pacs.wormhole;

public class WormholeException extends Exception {
	private static final long serialVersionUID = 1L;

    public WormholeException(String msg)
    {
        super(msg);
    }

    public WormholeException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
