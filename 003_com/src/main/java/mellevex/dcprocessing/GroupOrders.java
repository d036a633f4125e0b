/*
 * Regroups order studies by rewriting their PSYU value through a commit call to the study service.
 * groupOrders checks that every study under the later orders is an order (MAINST starting with
 * "-") and moves them all onto the first order's value. ungroupOrders accepts study or parent UIDs
 * and gives the studies either one fresh value together or a fresh value each. Both methods
 * validate first, then lock each study, then edit, and release the collected locks in a finally
 * block. editPStudyUID can also take its own lock when it is given no lock id.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupOrders
{
    /**
     * Group the given orders
     * @param is the session
     * @param orderPUIDs the orders
     * @return true, if successful. Otherwise false
     */
    public static boolean groupOrders(Session is, List<String> orderPUIDs) throws SQLException, EPException
    {
        if (orderPUIDs == null)
        {
            Helper.DEBUG("GroupOrders.groupOrders", "Grouping failed because a needed parameter (orderPUIDs) is null.");
            return false;
        }
        
        // A null list fails, but a list with fewer than two entries succeeds without touching the
        // database, since there is nothing to merge.
        if (orderPUIDs.size() < 2)
            return true;
        
        List<String> studyUids = new LinkedList<String>();
        // The first entry is the target value; only entries from index 1 on are looked up, so
        // studies already under it are neither checked nor locked.
        String mainPUID = orderPUIDs.get(0);
        
        
        for (int i = 1; i < orderPUIDs.size(); i++)
        {
            // Matches studies under this parent UID that are their own source study; a UID that
            // matches no rows adds nothing and is not treated as an error.
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select STYIUID, MAINST from " + IMEnvBase.getEnv("STUDYTBL") + " where PSTYIUID=? AND SRCSTUDY=STYIUID");
            ps.setString(1, orderPUIDs.get(i));
            ResultSet rs = ps.executeQuery();
            
            while (rs.next())
            {
                String study = rs.getString("STYIUID");
                String mainst = rs.getString("MAINST");
                
                //check orders (only source study can be processed)
                if (mainst==null || !mainst.startsWith("-"))
                {
                    Helper.DEBUG("GroupOrders.groupOrders", "failed, because the STYIUID " + study + " is not an order.");
                    return false;
                }
                else 
                    studyUids.add(study);
            }
            rs.close();
        }
        
        // Maps each study to its lock id; the finally block unlocks exactly what was put here,
        // even if locking stopped part-way because of an exception.
        Map<String, String> PSUIDLockIDs = new HashMap<String, String>();
        String lockID = null;
        
        try
        {
            for (int i = 0; i < studyUids.size(); i++)
            {
                final String study = studyUids.get(i);
                lockID = AkacFacade.lockStudy(is, study);
                
                // A null lock id is retried at once, with no delay or limit, so this blocks until
                // the lock is granted.
                while (lockID == null)
                    lockID = AkacFacade.lockStudy(is, study);
                PSUIDLockIDs.put(study, lockID);
            }
            
            // Every locked study gets mainPUID as its new PSYU; the locks are handed over so
            // editPStudyUID does not lock the studies again.
            boolean returnValue = editPStudyUIDs(is, PSUIDLockIDs, mainPUID);
            return returnValue;
        } finally
        {
            try
            {
                // Unlock failures are printed and swallowed, so they cannot replace the method's
                // result or an exception already propagating.
                AkacFacade.unlockStudies(is,  PSUIDLockIDs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Ungroup the groups of the given orders
     * @param is the session
     * @param orderUIDs the orders
     * @param bSameGroup true if ungrouping shall be done within the same group OR false if ungrouping shall be done with new groups
     * @return true if successful
     */
    public static boolean ungroupOrders(Session is, List<String> orderUIDs, boolean bSameGroup) throws SQLException, EPException
    {
        if (orderUIDs == null)
        {
            Helper.DEBUG("GroupOrders.ungroupOrders", "failed, because orderUIDs is null.");
            return false;
        }

        List<String> studyUids = new LinkedList<String>();
        
        // Each UID is tried first as a STYIUID that is its own source study. If that finds
        // nothing, it is tried as a parent UID, which matches all its studies without the
        // source-study filter.
        for (int i=0; i < orderUIDs.size(); i++)
        {
            // first look if the passed UID was a STYIUID
            PreparedStatement ps = IMEnv.getDB().prepareStatement("select STYIUID, MAINST from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? AND SRCSTUDY=STYIUID");
            ps.setString(1, orderUIDs.get(i));
            ResultSet rs = ps.executeQuery();
            // if not STYIUID was found, it has been passed as PSTYIUID
            if (!rs.isBeforeFirst())
            {
                // isBeforeFirst is false for an empty result set, so this fallback query runs only
                // when the first query found no row.
                ps = IMEnv.getDB().prepareStatement("select STYIUID, MAINST from " + IMEnvBase.getEnv("STUDYTBL") + " where PSTYIUID=?");
                ps.setString(1, orderUIDs.get(i));
                rs = ps.executeQuery();
            }

            // now get the study(s)
            while (rs.next())
            {
                String study = rs.getString("STYIUID");
                String mainst = rs.getString("MAINST");
                
                //check orders (only source study can be processed)
                if (mainst==null || !mainst.startsWith("-"))
                {
                    Helper.DEBUG("GroupOrders.ungroupOrders", "failed, because " + study + " is not an order.");
                    rs.close();
                    
                    // Unlike groupOrders, a non-order here throws instead of returning false; no
                    // locks are held at this point.
                    throw new UserlandException("Ungrouping orders failed, because " + study + " is not an order.");
                }
                else 
                    studyUids.add(study);
            }
            rs.close();
        }
        
        Map<String, String> PSUIDLockIDs = new HashMap<String, String>();
        String lockID = null;
        
        try
        {
            for (int i = 0; i < studyUids.size(); i++)
            {
                final String study = studyUids.get(i);
                lockID = AkacFacade.lockStudy(is, study);
                
                while (lockID == null)
                    lockID = AkacFacade.lockStudy(is, study);
                                    
                PSUIDLockIDs.put(study, lockID);
            }     
            
            // With bSameGroup, one new UID is generated and shared by all studies, so they stay
            // together under a new value; otherwise each study gets its own UID.
            if (bSameGroup)
            {
                String newPStudyUID = generatePStudyUID();
                return editPStudyUIDs(is, PSUIDLockIDs, newPStudyUID);
            }
            else
            {
                boolean result = true;

                for (int i = 0; i < studyUids.size(); i++)
                {
                    String newPStudyUID = generatePStudyUID();
                    // Because && short-circuits, no further study is edited after the first failed
                    // edit, though a UID is still generated on each pass.
                    result = result && editPStudyUID(is, studyUids.get(i), PSUIDLockIDs.get(studyUids.get(i)), newPStudyUID);
                }
                
                return result;
            }
        }  finally
        {
            try
            {
                AkacFacade.unlockStudies(is,  PSUIDLockIDs);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Applies the same pStudyUID to every key in HashMap iteration order, passing each stored lock
     * id; a null or empty map counts as success, and after one failure the remaining entries are
     * skipped.
     */
    static boolean editPStudyUIDs(Session is, Map<String, String> PSUIDLockIDs, String pStudyUID) throws EPException
    {
        if (PSUIDLockIDs == null || PSUIDLockIDs.isEmpty())
            return true;
        
        boolean result = true;
        
        for (Map.Entry<String, String> entry : PSUIDLockIDs.entrySet())
        {
            result = result && editPStudyUID(is, entry.getKey(), entry.getValue(), pStudyUID);
        }
        
        return result;
    }
    
    /**
     * Sets PSYU for one study through a CommitStudyCall. With a null lockID it acquires its own
     * lock, retrying without limit; otherwise it reuses the caller's lock. Returns true only when
     * the result carries a non-null m_resultPrp, and false when invoking the call throws.
     */
    static boolean editPStudyUID(Session session, String orderUID, String lockID, String pStudyUID) throws EPException
    {
        String studyLockID = null;
        if (lockID == null)
        {
            studyLockID = AkacFacade.lockStudy(session, orderUID);
            while (studyLockID == null)
                studyLockID = AkacFacade.lockStudy(session, orderUID);
        }
        else
            studyLockID = lockID;

        HashMap<String, String> newValues = new HashMap<String, String>();
        newValues.put("PSYU",  pStudyUID);
        CommitStudyCall.CommitRequest cr = new CommitStudyCall.CommitRequest(orderUID, CommitStudyCall.EditMode.DEFAULT, null, newValues);
        cr.setLockId(studyLockID);
        // The commit is asked to release the lock afterwards; the callers above still pass the
        // same ids to unlockStudies in their finally blocks.
        cr.setUnlock(true);
    
        CommitStudyCall csc = new CommitStudyCall(cr);
        
        try
        {
            CommitStudyCall.CommitResult cRes = RMISubstitute.invoke(session, csc);
            
            if (cRes.m_error != null)
            {
                // TODO: Handle an error
            }
            
            if (cRes.m_rmiException != null)
            {
                // TODO: Handle an error
            }
            
            if (cRes.m_resultPrp == null)
                Helper.DEBUG("GroupOrders.editPStudyUID", "EditStudy for order " + orderUID + " failed.");
            
            return (cRes.m_resultPrp != null);
        } catch (Exception akace)
        {
            return false;
        }
    }   
    
    /**
     * Runs UTILS_HOME/bin/createUID with an environment holding only HOME and returns its output
     * with surrounding whitespace trimmed.
     */
    static String generatePStudyUID()
    {
        String[] cmd = new String[1];
        String[] env = new String[1];
        cmd[0] = IMEnvBase.getEnv("UTILS_HOME") + "/bin/createUID";   
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        return Helper.runCommand(cmd, env).trim();
    }
}
