package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RmiSubstituteStub;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Properties;

/**
 * Call that commits an edit of one study on the device that owns it.
 */
public class CommitStudyCall extends AbstractSingleStudyCall<CommitStudyCall.CommitResult> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.CommitStudyCall"; //$NON-NLS-1$

	/**
	 * DEFAULT follows the configured edit mode; SOFT keeps the old values, HARD overwrites them.
	 */
	public enum EditMode {
		DEFAULT, SOFT, HARD
	}

	/**
	 * How an edit of a derived study (a shortcut) is applied: NONE for a plain study, SHORTCUT to
	 * the shortcut itself, SHORTCUT_DETACH detaching it from its source, STUDY to the source study.
	 */
	public enum ShortcutMode {
		NONE, SHORTCUT, SHORTCUT_DETACH, STUDY;

		/** The edit goes to the shortcut itself (not NONE, nor STUDY, which edits the study it points at). */
		public boolean isEditShortcut() {
			return this == SHORTCUT || this == SHORTCUT_DETACH;
		}
	}

	/**
	 * What to change in a study and how; sent with the call.
	 */
	public static class CommitRequest implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String m_study;
		public final String m_series;
		public final String m_shortcut;
		public final ShortcutMode m_shortcutEditMode;
		public final EditMode m_editMode;
		public final boolean m_checkLock;

		private Properties m_logPrp;
		private HashMap<String, String> m_newValues;
		private String m_lockId;
		private boolean m_unlock;
		private boolean m_mkStudy;
		private int m_status;

		public CommitRequest(String study, String series, String shortcut, ShortcutMode shortcutEditMode,
				EditMode editMode, boolean checkLock) {
			m_study = study;
			m_series = series;
			m_shortcut = shortcut;
			m_shortcutEditMode = shortcutEditMode;
			m_editMode = editMode;
			m_checkLock = checkLock;
		}

		public CommitRequest(String study, EditMode editMode, String series, HashMap<String, String> newValues) {
			this(study, series, null, ShortcutMode.NONE, editMode, true);
			m_newValues = newValues;
		}

		public Properties getLogPrp() {
			return m_logPrp;
		}

		public void setLogPrp(Properties logPrp) {
			m_logPrp = logPrp;
		}

		public HashMap<String, String> getNewValues() {
			return m_newValues;
		}

		public void setNewValues(HashMap<String, String> newValues) {
			m_newValues = newValues;
		}

		public String getLockId() {
			return m_lockId;
		}

		public void setLockId(String lockId) {
			m_lockId = lockId;
		}

		public boolean isUnlock() {
			return m_unlock;
		}

		public void setUnlock(boolean unlock) {
			m_unlock = unlock;
		}

		/**
		 * The order is to be made a study with the given status once the edit is committed.
		 */
		public void setMkStudy(int status) {
			m_mkStudy = true;
			m_status = status;
		}

		public boolean isMkStudy() {
			return m_mkStudy;
		}

		public int getStatus() {
			return m_status;
		}
	}

	/**
	 * The outcome: the resulting properties, or the remote exception, or an error text.
	 */
	public static class CommitResult implements Serializable {
		private static final long serialVersionUID = 1L;

		public final Properties m_resultPrp;
		public final RMIException m_rmiException;
		public final String m_error;

		public CommitResult(Properties resultPrp) {
			m_resultPrp = resultPrp;
			m_rmiException = null;
			m_error = null;
		}

		public CommitResult(RMIException rmiException) {
			m_resultPrp = null;
			m_rmiException = rmiException;
			m_error = null;
		}

		public CommitResult(String error) {
			m_resultPrp = null;
			m_rmiException = null;
			m_error = error;
		}
	}

	private final CommitRequest m_commitRequest;

	public CommitStudyCall(CommitRequest commitRequest) {
		super(commitRequest.m_study);
		m_commitRequest = commitRequest;
	}

	public CommitResult run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().commitStudy(context, m_commitRequest);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
