package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.io.Serializable;

/**
 * Call that links (or copies) one study into a folder on the device that owns it; the result is
 * the UID of the new study, or null.
 */
public class CopyStudyCall extends AbstractSingleStudyCall<String> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.CopyStudyCall"; //$NON-NLS-1$

	public static class Attributes implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String m_folderName;
		private final boolean m_copy;
		private final String m_coercionFile;

		public Attributes(String folderName, boolean copy, String coercionFile) {
			m_folderName = folderName;
			m_copy = copy;
			m_coercionFile = coercionFile;
		}

		public String getFolderName() {
			return m_folderName;
		}

		public boolean isCopy() {
			return m_copy;
		}

		public String getCoercionFile() {
			return m_coercionFile;
		}
	}

	private final Attributes m_attributes;

	public CopyStudyCall(String study, Attributes attributes) {
		super(study);
		m_attributes = attributes;
	}

	public String run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().doCopyStudy(context, m_study, m_attributes);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
