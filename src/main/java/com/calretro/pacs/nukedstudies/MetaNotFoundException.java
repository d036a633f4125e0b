/*
 * Signals a missing meta file; as a FileNotFoundException subtype, it is caught by IOException
 * handlers.
 */
package com.calretro.pacs.nukedstudies;

import java.io.FileNotFoundException;

public class MetaNotFoundException extends FileNotFoundException {

    private static final long serialVersionUID = 1L;

    public MetaNotFoundException() {
    }

    public MetaNotFoundException(String message) {
        super(message);
    }

}
