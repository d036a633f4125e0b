package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.FileResource;

/**
 * Call that edits one study on the device that owns it; the modification file, if any, is fetched
 * from the calling device.
 */
public class EditStudyCall extends AbstractSingleStudyCall<CommitStudyCall.CommitResult> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.EditStudyCall"; //$NON-NLS-1$

	private final CommitStudyCall.CommitRequest m_commitRequest;
	private final FileResource m_modFile;
	private final String m_extraMsg;

	public EditStudyCall(CommitStudyCall.CommitRequest commitRequest, FileResource modFile, String extraMsg) {
		super(commitRequest.m_study);
		m_commitRequest = commitRequest;
		m_modFile = modFile;
		m_extraMsg = extraMsg;
	}

	public CommitStudyCall.CommitResult run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().editStudy(context, m_commitRequest, m_extraMsg, m_modFile);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
