/*
 * Requests a parsed report for one study. The constructor fixes the processing mode and whether
 * all externals are included. checkModified and setIncludeDictation adjust further settings and
 * only have effect if they are called before run. run passes all seven values to the phonebook's
 * parseReport, whose Result carries an exit code, an optional lock result, unprocessed report
 * text, and property sets for results, interpretations and externals.
 */
package com.calretro.rmisubstitute.call.singlestudy;

import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.StudyLockMode;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

public class ParseReportCall extends AbstractSingleStudyCall<ParseReportCall.Result> {
	private static final long serialVersionUID = 1L;
	public static final String CALLNAME = "SingleStudy.ParseReportCall"; //$NON-NLS-1$

	public enum Mode {
		AS_IS, PROCESSED
	}
	
	/**
	 * Each constant carries a fixed integer from 0 to 3, read through getErrorCode. For example,
	 * MODIFIED yields 3 and NONE yields 0.
	 */
	public enum ErrorCode {
		NONE(0), INVALID_VERSION(1), ERROR(2), MODIFIED(3);
		
		int errorCode;
		ErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
		
		public int getErrorCode() {
			return errorCode;
		}
		
	}
	
	private final boolean m_includeAllExternals;
	private final Mode m_processMode;
	/**
	 * Defaults to -1, with m_lockMode null, until checkModified is called. These defaults are what
	 * parseReport receives when no modification check was set up.
	 */
	private int m_waitForModified;
	private StudyLockMode m_lockMode;
	private boolean m_includeDictation;

	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Starts at ERROR, so a Result whose exit code is never set reports failure rather than
		 * NONE.
		 */
		ErrorCode exitCode = ErrorCode.ERROR;
		RmiLockResult lockResult;
		String unprocessedReport;
		/**
		 * The three collections start empty and the getters return these same objects. Callers
		 * therefore get non-null containers and fill them in place.
		 */
		Properties results = new Properties();
		Vector<Properties> interpretations = new Vector<Properties>();
		Vector<Properties> externals = new Vector<Properties>();

		public Result() {
			lockResult = null;
			unprocessedReport = null;
		}
		public void setExitCode(ErrorCode exitCode) {this.exitCode = exitCode;}
		public void setLockResult(RmiLockResult lockResult) {this.lockResult = lockResult;}
		public ErrorCode getExitCode() {return exitCode;}
		public RmiLockResult getLockResult() {return lockResult;}
		public Properties getResults() {return results;}
		public Vector<Properties> getInterpretations() {return interpretations;}
		public Vector<Properties> getExternals() {return externals;}
		public void setUnprocessedReport(String unprocessedReport) { this.unprocessedReport = unprocessedReport; }
		public String getUnprocessedReport() { return unprocessedReport; }
	}

	public ParseReportCall(Mode processMode, String sourceStudy, boolean includeAllExternals) {
		super(sourceStudy);
		m_processMode = processMode;
		m_includeAllExternals = includeAllExternals;
		m_waitForModified = -1;
		m_lockMode = null;
		m_includeDictation = false;
	}
	
	/**
	 * Only stores the two values for a later run. waitMillis is not range-checked, and mode may be
	 * null.
	 */
	public void checkModified(int waitMillis, StudyLockMode mode) {
		m_waitForModified = waitMillis;
		m_lockMode = mode;
	}
	
	public void setIncludeDictation(boolean isIncl) {
		m_includeDictation = isIncl;
	}

	public Result run(RMIContext context) throws Exception {
		return RmiSubstituteStub.getPhonebook().parseReport(context, m_processMode, m_study, m_includeAllExternals, m_waitForModified, m_lockMode, m_includeDictation);
	}

	public String getCallName() {
		return CALLNAME;
	}

}
