/*
 * Serializable note holding content, a user id, a date string and an id, all set only by the
 * four-argument constructor. The one change allowed after that rewrites the leading digit of the
 * id through decreaseIndex, which reads the current value with getIndex.
 */
package com.calretro.pacs.modules.gwt.descriptors.prior;

import java.io.Serializable;

public class Note implements Serializable {
    private static final long serialVersionUID = 1L;
    private String content;
    private String userId;
    private String date;
    // The first character of the id is the note's order among all notes
    private String id;

    public Note() {

    }

    public Note(String id, String date, String userId, String content) {
        this.id = id;
        this.date = date;
        this.userId = userId;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    /**
     * Replaces the first character with the index minus one, so "3x" becomes "2x". The index must
     * be above 0, because from 0 the id would start with "-1", which getIndex cannot parse.
     */
    public void decreaseIndex() {
        id = (getIndex() - 1) + id.substring(1);
    }

    /**
     * Reads only the first character, so indexes run from 0 to 9. An id that is null, empty or
     * starts with a non-digit throws here.
     */
    public int getIndex() {
        return Integer.parseInt(id.substring(0, 1));
    }
}
