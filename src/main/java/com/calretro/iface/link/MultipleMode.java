package com.calretro.iface.link;

enum MultipleMode {
    ERROR, // default, client wants a single matching study
    OPEN,  // client wants to open the multiple studies
    LIST;  // client wants to display the list of multiple studies

    public static MultipleMode fromString(String value) {
        // A missing or unknown value falls back to ERROR; matching ignores case, so "list" and
        // "LIST" both give LIST.
        if (value == null) return ERROR;
        for (MultipleMode v : values()) {
            if (v.name().compareToIgnoreCase(value) == 0)
                return v;
        }
        return ERROR;
    }
}
