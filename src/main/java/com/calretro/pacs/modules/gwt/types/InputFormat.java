/*
 * Holds the characters a list name may not contain.
 */
package com.calretro.pacs.modules.gwt.types;

public class InputFormat {

    public final static char[] LISTNAME_INVALID_CHARACTERS = { '\'', '\t', '\r', '\n', '/', ';', '"', '\\', '?' };

}
