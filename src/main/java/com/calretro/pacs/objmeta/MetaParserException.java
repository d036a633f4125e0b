package com.calretro.pacs.objmeta;

/**
 * Base exception class for meta file parsing (generic)
 *
 */
public class MetaParserException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private constructors keep parser failures raised only from within this package.
     */
    MetaParserException(String message) { super(message); }

    /**
     * Used to wrap any non-parser failure, such as a bad number or a missing line.
     */
    MetaParserException(String message, Throwable t) { super(message, t); }
}
