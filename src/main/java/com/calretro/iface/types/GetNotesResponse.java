package com.calretro.iface.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "noteList"
})
@XmlRootElement(name = "GetNotesResponse")
public class GetNotesResponse
        extends GenericResponse {

    // NoteList is required by the schema, but nothing here enforces it, so it can be null, for
    // example in an error reply.
    @XmlElement(name = "NoteList", required = true)
    protected NoteList noteList;

    /**
     * Gets the value of the noteList property.
     *
     * @return possible object is
     * {@link NoteList }
     */
    public NoteList getNoteList() {
        return noteList;
    }

    /**
     * Sets the value of the noteList property.
     *
     * @param value allowed object is
     *              {@link NoteList }
     */
    public void setNoteList(NoteList value) {
        this.noteList = value;
    }

}
