/*
 * Carries a study's type, final flag, m_ATNO number and note IDs in final fields, and always holds
 * the note IDs as a Vector or null.
 */
package com.calretro.rmisubstitute.param;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

public class RmiStudyState implements Serializable {

	public final String m_type;
	public final Boolean m_isFinal;
	public final Integer m_ATNO;
	public final Vector<String> m_noteIDs;

	public RmiStudyState(String type, Boolean isFinal, Integer atno, Collection<String> noteIDs) {
		this.m_type = type;
		this.m_isFinal = isFinal;
		this.m_ATNO = atno;
		Vector<String> notesTmp = null;
		if (noteIDs != null) {
			// A Vector argument is stored itself, so the caller's later changes to it show here.
			// Any other collection is copied in its iteration order, and null stays null.
			if (noteIDs instanceof Vector) {
				notesTmp = (Vector<String>)noteIDs;
			} else {
				notesTmp = new Vector<>();
				notesTmp.addAll(noteIDs);
			}
		}
		this.m_noteIDs = notesTmp;
	}

}
