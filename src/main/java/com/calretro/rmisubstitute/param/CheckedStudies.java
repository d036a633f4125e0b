/*
 * Two lists of study strings, one "good" and one "bad", grow through single or bulk adds, or by
 * merging another instance with addAll. Duplicates are kept in both lists.
 */
package com.calretro.rmisubstitute.param;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

/**
 * This class is used for returning the studies to be deleted/kept
 *
 */
public class CheckedStudies implements Serializable {

	private static final long serialVersionUID = 1L;

	private Vector<String> m_goodStudies = new Vector<String>();


	private Vector<String> m_badStudies = new Vector<String>();

	public void addBadStudy(String study) {
		m_badStudies.add(study);
	}

	public void addBadStudies(Collection<String> studies) {
		m_badStudies.addAll(studies);
	}

	public void addGoodStudy(String study) {
		m_goodStudies.add(study);
	}

	public void addGoodStudies(Collection<String> studies) {
		m_goodStudies.addAll(studies);
	}

	public boolean hasBadStudy() {
		return !m_badStudies.isEmpty();
	}

	public boolean hasGoodStudy() {
		return !m_goodStudies.isEmpty();
	}

	/**
	 * Returns the backing Vector itself, not a copy, so adding to or clearing the result changes
	 * this object.
	 */
	public Collection<String> getBadStudies() {
		return m_badStudies;
	}

	public Collection<String> getGoodStudies() {
		return m_goodStudies;
	}

	/**
	 * True if the string is in either list. Vector.contains compares with equals, so a null
	 * argument matches a stored null.
	 */
	public boolean contains(String study) {
		return m_badStudies.contains(study) || m_goodStudies.contains(study);
	}

	public void addAll(CheckedStudies other) {
		m_goodStudies.addAll(other.getGoodStudies());
		m_badStudies.addAll(other.getBadStudies());
	}

}
