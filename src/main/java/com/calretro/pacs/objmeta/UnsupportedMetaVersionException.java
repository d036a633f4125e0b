package com.calretro.pacs.objmeta;

/**
 * Indicates that the specified meta version is not supported.
 * It is an indication of that the new format needs to be read.
 *
 */
public class UnsupportedMetaVersionException extends MetaParserException {
    private static final long serialVersionUID = 1L;

    UnsupportedMetaVersionException(String message) {
        super(message);
    }
}
