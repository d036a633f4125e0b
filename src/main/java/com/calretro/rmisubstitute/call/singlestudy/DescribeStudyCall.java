/*
 * Sends a request for a study's description to a peer. run passes the study, the client's IP and
 * the study key unchanged to the phonebook's describeStudy and returns its string result.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

/**
 * Call that returns the XML description of one study for a client.
 */
public class DescribeStudyCall extends AbstractSingleStudyCall<String> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.DescribeStudyCall"; //$NON-NLS-1$

	private final String m_clientIp;
	private final String m_studyKey;

	public DescribeStudyCall(String study, String clientIp, String studyKey) {
		super(study);
		m_clientIp = clientIp;
		m_studyKey = studyKey;
	}

	public String run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().describeStudy(context, m_study, m_clientIp, m_studyKey);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
