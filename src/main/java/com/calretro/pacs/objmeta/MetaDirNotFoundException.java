package com.calretro.pacs.objmeta;

/**
 * Represents an exception that indicates that a meta directory cannot be found
 *
 */
public class MetaDirNotFoundException extends Exception {
    private static final long	serialVersionUID	= 1L;

    /**
     * Thrown when the study's meta location is null, so no objectdb.meta path can be built.
     */
    public MetaDirNotFoundException(String msg) { super(msg); }
}
