/*
 * Holds the study id passed up by each subclass constructor and shows it after the call name in
 * the log form, e.g. "SingleStudy.CoerceCall 1.2.3" for study "1.2.3".
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.call.AbstractSingleCall;

import java.io.Serializable;

/**
 * Base of the calls that act on one study.
 */
public abstract class AbstractSingleStudyCall<T extends Serializable> extends AbstractSingleCall<T> {

	private static final long serialVersionUID = 1L;

	protected final String m_study;

	public AbstractSingleStudyCall(String study) {
		m_study = study;
	}

	@Override
	public String getLogForm() {
		return getCallName() + " " + m_study;
	}

}
