/*
 * Relays DICOM registration events for one study into the progress table named by the
 * MCSPROGRESSTBL setting, and queues Media jobs when rows change. The FLAG column of the study's
 * WAIT_FOR_FETCH rows moves from '' to 'F' on each inserted object, to 'D' when the aggregate
 * study's minimum SOP instance changes, and back to '' through clerMediaStudy ('F') or
 * onStudyUpdate ('D'). A single insert notifies at once if it completed a FETCH_OBJECT row. Batch
 * inserts only update rows and leave notification to onBatchEnd. SQL errors are logged, not
 * rethrown.
 */
package mellevex.dicom;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class McsNotifier implements DcregNotifier {

	/**
	 * Used by notifyMcs to create child tasks; when it is null, onAggregateStudyUpdate skips the
	 * 'F' reset.
	 */
	IMScriptContext taskContext;
	/**
	 * Study UID bound as STEPID in every statement.
	 */
	String study;

	public McsNotifier(IMScriptContext taskContext, String study) {
		this.taskContext = taskContext;
		this.study = study;
	}

	@Override
	public void onSingleObjectInserted(String sopInstanceUid) {
		try {
			// res counts FETCH_OBJECT rows moved from STARTED to DONE for this object; zero means
			// nothing was waiting for it, so no job is queued.
			int res = updateObjectStatus(sopInstanceUid);
			if (0 != res) {
				notifyMcs();
			}
		} catch (SQLException sqlEx) {
			Helper.ERRORLOG("McsNotifier.onSingleObjectInserted(): SqlException: " + Helper.throwable2String(sqlEx));
		}
	}

	@Override
	public void onBatchObjectInserted(String sopInstanceUid) {
		try {
			// The count is ignored and notification waits for onBatchEnd, so a batch of N objects
			// queues one round of tasks instead of N.
			updateObjectStatus(sopInstanceUid);
		} catch (SQLException sqlEx) {
			Helper.ERRORLOG("McsNotifier.onBatchObjectInserted(): SqlException: " + Helper.throwable2String(sqlEx));
		}
	}

	@Override
	public void onBatchEnd() {
		try {
			notifyMcs();
		} catch (SQLException sqlEx) {
			Helper.ERRORLOG("McsNotifier.onBatchEnd(): SqlException: " + Helper.throwable2String(sqlEx));
		}
	}

	@Override
	public void onAggregateStudyUpdate(boolean isMinSopiChanged) {
		// A changed minimum SOP instance marks rows 'D' without notifying; otherwise only 'F' rows
		// are reset.
		if (isMinSopiChanged) {
			invalidateMediaStudy();
		} else if (taskContext != null) {
			clerMediaStudy();
		}
	}

	@Override
	public void onStudyUpdate() {
		Helper.DEBUG("McsNotifier.onStudyUpdate(" + study + ")");
		try {
			// Only 'D' rows are reset here, complementing clerMediaStudy, which resets 'F' rows.
			String updateFetch = "update "
					+ IMEnvBase.getEnv("MCSPROGRESSTBL")
					+ " set FLAG='' where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE' AND FLAG='D'";
			int nUpdates = EPDBConnector.executeCachedUpdate(updateFetch, study);
			Helper.DEBUG("McsNotifier.onStudyUpdate(" + study + ") updated " + nUpdates + " records");
			if (nUpdates > 0) {
				notifyMcs();
			}
		} catch (SQLException sqlEx) {
			Helper.ERRORLOG("McsNotifier.onStudyUpdate(): SqlException: " + Helper.throwable2String(sqlEx));
		}
	}

	private int updateObjectStatus(String sopInstanceUid) throws SQLException {
		// mark the study's pending records with 'F'; clerMediaStudy() sets them back to empty
		String updateFetch = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL")
				+ " set FLAG='F' where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE' AND FLAG=''";
		// The FLAG='' condition leaves rows already marked 'D' or 'F' unchanged.
		EPDBConnector.executeCachedUpdate(updateFetch, study);
		
		String update = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL")
				+ " set PSTATUS='DONE' where STEPNAME='FETCH_OBJECT' AND STEPID=? AND SUBSTEPID=? AND PSTATUS='STARTED'";
		// Parameters bind in order: study as STEPID, then the SOP instance UID as SUBSTEPID.
		int res = EPDBConnector.executeCachedUpdate(update, study, sopInstanceUid);
		Helper.DEBUG("McsNotifier.updateObjectStatus(): " + res + " record(s) were updated for " + study + "/" + sopInstanceUid);
		return res;
	}

	private void invalidateMediaStudy() {
		Helper.DEBUG("McsNotifier.invalidateMediaStudy(" + study + ")");
		try {
			String updateFetch = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL")
					+ " set FLAG='D' where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE'";
			EPDBConnector.executeCachedUpdate(updateFetch, study);
		} catch (SQLException sqlEx) {
			Helper.ERRORLOG("McsNotifier.invalidateMediaStudy(): SqlException: " + Helper.throwable2String(sqlEx));
		}
	}

	private void clerMediaStudy() {
		Helper.DEBUG("McsNotifier.clearMediaStudy(" + study + ")");
		try {
			// if some records were set to 'F' - they should be set back to empty
			String updateFetch = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL")
					+ " set FLAG='' where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE' AND FLAG='F'";
			int nUpdates = EPDBConnector.executeCachedUpdate(updateFetch, study);
			Helper.DEBUG("McsNotifier.clearMediaStudy(" + study + ") updated " + nUpdates + " records");
			if (nUpdates > 0) {
				notifyMcs();
			}
		} catch (SQLException sqlEx) {
			Helper.ERRORLOG("McsNotifier.clearMediaStudy(): SqlException: " + Helper.throwable2String(sqlEx));
		}
	}

	private void notifyMcs() throws SQLException {
		// DISTINCT yields one task per program/media pair even when several rows share it; FLAG is
		// not tested, so flagged rows are included.
		String select = "select distinct MCSPROGID,MCSMEDIAID from " + IMEnvBase.getEnv("MCSPROGRESSTBL")
				+ " where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE'";
		try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(select, study); ResultSet rs = sps.executeQuery()) {
			while (rs.next()) {
				StringBuffer command = new StringBuffer();
				command.append("com.calretro.pacs.mcs.task.WaitForFetch -p ").append(rs.getString("MCSPROGID"))
						.append(" -m ").append(rs.getString("MCSMEDIAID")).append(" -S ").append(study);
				Helper.DEBUG("McsNotifier.notifyMcs() notifies Media job: " + command.toString());
				// Each pair gives one delayed child task with Post collapse, e.g. program P1 and
				// media M1 give "... -p P1 -m M1 -S <study>".
				taskContext.createChildTask("MCS_WAITFETCH", command.toString(), TaskType.JavaClass, new TimeType(
						TimeType.TimeMode.delay), TaskCollapseType.Post);
			}
		}
	}
}
