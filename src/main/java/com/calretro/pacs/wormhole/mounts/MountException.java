package com.calretro.pacs.wormhole.mounts;

/**
 * Checked failure raised when an origin device's mount point cannot be translated to a local one.
 */
public class MountException extends Exception {
	private static final long serialVersionUID = 1L;

    public MountException(String msg)
    {
        super(msg);
    }

    public MountException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
