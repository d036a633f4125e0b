/*
 * Sends a request to delete one series of a study to a peer and runs it there. The constructor
 * stores the study through the superclass, along with an Attributes bundle. run passes both, with
 * the caller's context, to the phonebook's doDeleteSeries and returns that method's string result
 * unchanged. Nothing is checked or altered here before that hand-off.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.io.Serializable;

/**
 * Call that deletes one series of a study on the device that owns the study.
 */
public class DeleteSeriesCall extends AbstractSingleStudyCall<String> {
	/**
	 * This value is kept fixed so that a peer reading the serialized call accepts it; if the two
	 * sides disagree, deserialization fails.
	 */
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.DeleteSeriesCall"; //$NON-NLS-1$

	/**
	 * Holds the delete's parameters as final fields, set once in the constructor, and goes to the
	 * peer with the call.
	 */
	public static class Attributes implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String m_seriesUid;
		private final String m_objUid;
		private final String m_patientName;
		private final String m_serModality;
		private final String m_studyDate;
		private final int m_objSum;
		private final int m_serObjs;
		private final boolean m_fromV7;
		private final String m_lockID;
		private final boolean m_invalidate;

		public Attributes(String seriesUid, String objUid, String patientName, String serModality, String studyDate,
				int objSum, int serObjs, boolean fromV7, String lockID, boolean invalidate) {
			m_seriesUid = seriesUid;
			m_objUid = objUid;
			m_patientName = patientName;
			m_serModality = serModality;
			m_studyDate = studyDate;
			m_objSum = objSum;
			m_serObjs = serObjs;
			m_fromV7 = fromV7;
			m_lockID = lockID;
			m_invalidate = invalidate;
		}

		public String getM_seriesUid() {
			return m_seriesUid;
		}

		public String getM_patientName() {
			return m_patientName;
		}

		public String getM_serModality() {
			return m_serModality;
		}

		public String getM_studyDate() {
			return m_studyDate;
		}

		public int getM_objSum() {
			return m_objSum;
		}

		public int getM_serObjs() {
			return m_serObjs;
		}

		public boolean isM_fromV7() {
			return m_fromV7;
		}

		public String getM_lockID() {
			return m_lockID;
		}

		public boolean isInvalidate() {
			return m_invalidate;
		}
	}

	private final Attributes m_attributes;

	public DeleteSeriesCall(String study, Attributes attributes) {
		super(study);
		m_attributes = attributes;
	}

	/**
	 * Any exception from the phonebook passes straight out of run. No redirect toward another
	 * device is tried here, unlike the upload call.
	 */
	public String run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().doDeleteSeries(context, m_study, m_attributes);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
