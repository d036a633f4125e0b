/*
 * Immutable, serializable value of five fields set once by the constructor: two identifier
 * strings, an image flag, and date and time strings kept exactly as given, with no parsing or
 * checks.
 */
package com.calretro.rmisubstitute.param;

import java.io.Serializable;

public class RmiObjectFingerprint implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String m_sopiuid;
	public final String m_sopcluid;
	public final boolean m_isImage;
	public final String m_date;
	public final String m_time;
	/**
	 * Default constructor.
	 * @param sopiuid
	 * @param sopcluid
	 * @param isImage
	 * @param date
	 * @param time
	 */
	public RmiObjectFingerprint (final String sopiuid,
	final String sopcluid,
	final boolean isImage,
	final String date,
	final String time) {
		m_sopiuid = sopiuid;
		m_sopcluid = sopcluid;
		m_isImage = isImage;
		m_date = date;
		m_time = time;
	}
}
