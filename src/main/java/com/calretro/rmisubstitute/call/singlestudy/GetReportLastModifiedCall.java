package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.StudyLockMode;

import java.io.Serializable;

/**
 * Call that reads when the report of one study was last modified, locking the study first when a
 * lock mode is given.
 */
public class GetReportLastModifiedCall extends AbstractSingleStudyCall<GetReportLastModifiedCall.Result> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.GetReportLastModifiedCall"; //$NON-NLS-1$

	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String m_lastModified;
		private final RmiLockResult m_lockResult;

		public Result(String lastModified, RmiLockResult lockResult) {
			m_lastModified = lastModified;
			m_lockResult = lockResult;
		}

		public String getLastModified() {
			return m_lastModified;
		}

		/**
		 * Null when no lock mode was given.
		 */
		public RmiLockResult getLockResult() {
			return m_lockResult;
		}
	}

	private final StudyLockMode m_lockMode;

	public GetReportLastModifiedCall(String study, StudyLockMode lockMode) {
		super(study);
		m_lockMode = lockMode;
	}

	public Result run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().getReportLastModified(context, m_study, m_lockMode);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
