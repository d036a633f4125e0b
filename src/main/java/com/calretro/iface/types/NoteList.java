package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for NoteList complex type: the notes of a study, one Note element each.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NoteList", propOrder = {
    "notes"
})
public class NoteList {

    @XmlElement(name = "Note")
    protected List<Note> notes;

    // Returns the live list, created lazily, so it is never null.
    public List<Note> getNote() {
        if (notes == null) {
            notes = new ArrayList<Note>();
        }
        return this.notes;
    }

}
