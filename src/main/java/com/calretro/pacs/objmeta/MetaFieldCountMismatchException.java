package com.calretro.pacs.objmeta;

/**
 * Parsing exception that indicates the specified field header header does not match
 * to the field count.
 *
 */
public class MetaFieldCountMismatchException extends MetaParserException {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private constructor: only parsing code in this package raises it, for both header
     * and data rows.
     */
    MetaFieldCountMismatchException(final String message) { super(message); }
}
