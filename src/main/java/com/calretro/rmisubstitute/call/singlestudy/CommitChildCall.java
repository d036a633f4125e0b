package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

/**
 * Call that asks a device to commit an object of one study that a child device sent in the given
 * transaction.
 */
public class CommitChildCall extends AbstractSingleStudyCall<Boolean> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.CommitChildCall"; //$NON-NLS-1$

	private final String m_object;
	private final String m_transaction;

	public CommitChildCall(String study, String object, String transaction) {
		super(study);
		m_object = object;
		m_transaction = transaction;
	}

	public Boolean run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().commitChild(context, m_study, m_object, m_transaction);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
