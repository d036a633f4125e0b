/*
 * Keeps the rows of the progress table named by the MCSPROGRESSTBL setting in step with stored
 * objects for one study, and starts child tasks for media jobs that wait on a fetch. Each insert
 * marks fetch waits with an empty flag as 'F' and sets STARTED FETCH_OBJECT rows for that object
 * to DONE. A single insert notifies at once, while a batch defers notification to onBatchEnd.
 * Aggregate updates either flag open waits 'D' or reset 'F' to empty; onStudyUpdate resets 'D' to
 * empty. notifyMcs turns every open wait into a child task through taskContext.
 */
package mellevex.dicom;

import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskCollapseType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskType;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TimeType;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class McsNotifier implements DcregNotifier
{
    /**
     * Used only by notifyMcs to create child tasks; onAggregateStudyUpdate takes the clearing path
     * only when it is non-null.
     */
    IMScriptContext taskContext;
    /**
     * Study UID bound as STEPID in every statement, so each instance touches only that study's
     * rows.
     */
    String study;
    
    public McsNotifier(IMScriptContext taskContext, String study)
    {
        this.taskContext = taskContext;
        this.study = study;
    }
    
    @Override
    public void onSingleObjectInserted(String sopInstanceUid)
    {
        try
        {
            Connection dbConn =  IMEnv.getDB();
            // The media job is notified only if at least one STARTED FETCH_OBJECT row for this
            // object became DONE, so an object no job waited for triggers nothing.
            if ( 0 != updateObjectStatus(dbConn, sopInstanceUid) )
            {
                notifyMcs(dbConn);
            }
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("McsNotifier.onSingleObjectInserted(): SqlException: " + Helper.throwable2String(sqlEx) );
        }
    }

    @Override
    public void onBatchObjectInserted(String sopInstanceUid)
    {
        try
        {
            Connection dbConn =  IMEnv.getDB();
            // The count is ignored here, so a batch yields one round of child tasks at onBatchEnd
            // rather than one per object.
            updateObjectStatus(dbConn, sopInstanceUid);
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("McsNotifier.onBatchObjectInserted(): SqlException: " + Helper.throwable2String(sqlEx) );
        }
    }

    @Override
    public void onBatchEnd()
    {
        try
        {
            Connection dbConn = IMEnv.getDB();
            // Notifies even if no object in the batch matched a row; notifyMcs creates tasks only
            // for waits still not DONE.
            notifyMcs(dbConn);
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("McsNotifier.onBatchEnd(): SqlException: " + Helper.throwable2String(sqlEx) );
        }
    }

    @Override
    public void onAggregateStudyUpdate(boolean isMinSopiChanged)
    {
        // A changed minimum SOP instance flags open waits 'D' with no notification; otherwise 'F'
        // flags are cleared and jobs are notified.
        if (isMinSopiChanged)
        {
            invalidateMediaStudy();
        }
        else if (taskContext != null)
        {
            clerMediaStudy();
        }
    }

    @Override
    public void onStudyUpdate()
    {
        Helper.DEBUG("McsNotifier.onStudyUpdate(" + study+ ")");
        try
        {
            Connection dbConn = IMEnv.getDB();
            // Only waits flagged 'D' by invalidateMediaStudy go back to the empty flag, which lets
            // updateObjectStatus mark them 'F' again.
            String updateFetch = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL")
                + " set FLAG=\'\' where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE' AND FLAG='D'";
            PreparedStatement ps = dbConn.prepareStatement(updateFetch);
            ps.setString(1, study);
            int nUpdates = ps.executeUpdate();
            Helper.DEBUG("McsNotifier.onStudyUpdate(" + study+ ") updated " + nUpdates + " records");
            if (nUpdates > 0)
            {
                notifyMcs(dbConn);
            }
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("McsNotifier.onStudyUpdate(): SqlException: " + Helper.throwable2String(sqlEx) );
        }
    }    
    
    
    private int updateObjectStatus(Connection dbConn, String sopInstanceUid) 
        throws SQLException
    {
        // Mark the pending fetch waits of the study as fetched if they carry no flag yet.
        String updateFetch = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL") 
            + " set FLAG='F' where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE' AND FLAG=''";
        // Waits flagged 'D' keep that flag because the condition needs FLAG=''; this count is
        // discarded, so the method returns only the FETCH_OBJECT count.
        PreparedStatement psFetch = dbConn.prepareStatement(updateFetch);
        psFetch.setString(1, study);
        psFetch.executeUpdate();

        // single object update sopi for the record
        String update = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL") 
            + " set PSTATUS='DONE' where STEPNAME='FETCH_OBJECT'"
            + " AND STEPID=?" + " AND SUBSTEPID=? AND PSTATUS='STARTED'";
        PreparedStatement ps = dbConn.prepareStatement(update);
        ps.setString(1, study);
        // SUBSTEPID holds the SOP instance UID; because only STARTED rows change, a second insert
        // of the same object updates 0 rows.
        ps.setString(2, sopInstanceUid);
        int res = ps.executeUpdate();
        Helper.DEBUG("McsNotifier.updateObjectStatus(): " + res + " record(s) were updated for " 
            + study + "/" + sopInstanceUid);
        return res;
    }

	private void invalidateMediaStudy()
	{
        Helper.DEBUG("McsNotifier.invalidateMediaStudy(" + study+ ")");
        try
        {
            Connection dbConn = IMEnv.getDB();
            // Sets 'D' whatever the current flag is, so 'F' and empty flags are both overwritten.
            String updateFetch = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL")
                + " set FLAG='D' where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE'";
            PreparedStatement ps = dbConn.prepareStatement(updateFetch);
            ps.setString(1, study);
            ps.executeUpdate();
        }
        catch (SQLException sqlEx)
        {
            Helper.ERRORLOG("McsNotifier.invalidateMediaStudy(): SqlException: " + Helper.throwable2String(sqlEx) );
        }
    }

    private void clerMediaStudy()
    {
        Helper.DEBUG("McsNotifier.clearMediaStudy(" + study+ ")");
            try
            {
                Connection dbConn = IMEnv.getDB();
                String updateFetch = "update " + IMEnvBase.getEnv("MCSPROGRESSTBL")
                    + " set FLAG=\'\' where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE' AND FLAG='F'";
                PreparedStatement ps = dbConn.prepareStatement(updateFetch);
                ps.setString(1, study);
                int nUpdates = ps.executeUpdate();
                Helper.DEBUG("McsNotifier.clearMediaStudy(" + study+ ") updated " + nUpdates + " records");
                // Notifies only if some 'F' flag was reset; with none, no child task is created.
                if (nUpdates > 0)
                {
                    notifyMcs(dbConn);
                }
            }
            catch (SQLException sqlEx)
            {
                Helper.ERRORLOG("McsNotifier.clearMediaStudy(): SqlException: " + Helper.throwable2String(sqlEx) );
            }
    }
	
	private void notifyMcs(Connection dbConn) throws SQLException
	{
        // DISTINCT makes one task per program and media pair: three open waits sharing one
        // MCSPROGID/MCSMEDIAID pair give one task.
        String select = "select distinct MCSPROGID,MCSMEDIAID from " + IMEnvBase.getEnv("MCSPROGRESSTBL")
            + " where STEPNAME='WAIT_FOR_FETCH' AND STEPID=? AND PSTATUS<>'DONE'";
        PreparedStatement ps = dbConn.prepareStatement(select);
        ps.setString(1, study);
        try (ResultSet rs = ps.executeQuery())
        {
            // the query can yield many records, each one referencing
            // media that needs reprocessing
            while (rs.next()) {            
                StringBuffer command = new StringBuffer();
                command.append("com.calretro.pacs.mcs.task.WaitForFetch -p ").append(rs.getString("MCSPROGID"))
                        .append(" -m ").append(rs.getString("MCSMEDIAID")).append(" -S ").append(study);
                Helper.DEBUG("McsNotifier.notifyMcs() notifies Media job: " + command.toString());
                // Each task runs the WaitForFetch class with the program id, media id and study as
                // -p, -m and -S arguments.
                taskContext.createChildTask("MCS_WAITFETCH", command.toString(), TaskType.JavaClass, 
                    new TimeType(TimeType.TimeMode.delay), TaskCollapseType.Post);
            }
        }
    }

}
