/*
 * Moves orders into or out of a shared group by rewriting the PSYU value of their studies. Both
 * public methods first look up the affected studies in the study table and reject any whose MAINST
 * does not start with "-". They then lock every study, retrying until each lock is granted, and
 * commit the new value study by study. Finally they release all acquired locks, even if a step
 * threw. groupOrders gives the studies the first order's UID, while ungroupOrders gives them one
 * or several newly generated UIDs.
 */
package mellevex.dcprocessing;

import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;

import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupOrders {
    public static boolean groupOrders(Session is, List<String> orderPUIDs) throws SQLException, EPException{
        if(orderPUIDs == null){
            Helper.DEBUG("GroupOrders.groupOrders", "Grouping failed because a needed parameter (orderPUIDs) is null.");
            return false;
        }
        // With zero or one order there is nothing to merge, so this counts as success without
        // touching the database.
        if(orderPUIDs.size() < 2){
            return true;
        }
        List<String> studyUids = new LinkedList<>();
        // The first order is the target and is never queried; for orders A, B and C, the studies
        // found for B and C get PSYU set to A.
        String mainPUID = orderPUIDs.get(0);
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                "select STYIUID, MAINST from " + IMEnvBase.getEnv("STUDYTBL") +
                " where PSTYIUID=? AND SRCSTUDY=STYIUID")){
            for(int i=1; i<orderPUIDs.size(); i++){
                sps.setStringArg(1, orderPUIDs.get(i));
                try(ResultSet rs = sps.executeQuery()){
                    while(rs.next()){
                        String study = rs.getString("STYIUID");
                        String mainst = rs.getString("MAINST");
                        // This check runs before any lock is taken, so one non-order row aborts
                        // the whole call with false and nothing is changed.
                        if ((mainst==null) || (!mainst.startsWith("-"))){
                            //
                            // That is the case if a STUDY was not created through
                            // an order anytime before.
                            //
                            Helper.DEBUG("GroupOrders.groupOrders", "failed, because the STYIUID " + study +
                                                        " is not an order.");
                            return false;
                        }
                        studyUids.add(study);
                    }
                }
            }
        }
        String p_studyUID;
        String lockID;
        Map<String,String> PSUIDLockIDs = new HashMap<>();
        try {
            for(int i=0; i<studyUids.size(); i++){
                p_studyUID = studyUids.get(i);
                // retry until the study is locked
                lockID = AkacFacade.lockStudy(is, p_studyUID);
                while( lockID==null ){
                    lockID = AkacFacade.lockStudy(is, p_studyUID);
                }
                PSUIDLockIDs.put(p_studyUID, lockID);
            }
            // If no rows were found, the map is empty and this returns true, because
            // editPStudyUIDs treats an empty map as success.
            boolean returnValue = editPStudyUIDs(is, PSUIDLockIDs, mainPUID);
            return returnValue;
        }
        finally {
            try {
                // Releases whatever locks were taken, including a partial set if locking or
                // editing threw; a failure here is only printed and does not replace the method's
                // result or exception.
                AkacFacade.unlockStudies(is, PSUIDLockIDs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike groupOrders, a list of any size is processed, and a non-order row throws
     * UserlandException instead of returning false.
     */
    public static boolean ungroupOrders(Session is, List<String> orderUIDs, boolean bSameGroup) throws SQLException, EPException{
        if(orderUIDs == null){
            Helper.DEBUG("GroupOrders.ungroupOrders", "failed, because orderUIDs is null.");
            return false;
        }
        List<String> studyUids = new LinkedList<>();
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(
                "select STYIUID, MAINST from " +  IMEnvBase.getEnv("STUDYTBL") +
                " where STYIUID=? AND SRCSTUDY=STYIUID");
             SmartPreparedStatement sps2 = EPDBConnector.getCachedSps(
                "select STYIUID, MAINST from " +  IMEnvBase.getEnv("STUDYTBL") +
                " where PSTYIUID=?");){
            for(int i=0; i<orderUIDs.size(); i++){
                sps.setStringArg(1, orderUIDs.get(i));
                sps2.setStringArg(1, orderUIDs.get(i));
                try(
                    ResultSet rs0 = sps.executeQuery();
                    ResultSet rs = rs0.isBeforeFirst() ? rs0 : sps2.executeQuery();
                    ){
                    while(rs.next()){
                        String study = rs.getString("STYIUID");
                        String mainst = rs.getString("MAINST");
                        if ((mainst==null) || (!mainst.startsWith("-"))){
                            //
                            // That is the case if a STUDY was not created through
                            // an order anytime before.
                            //
                            Helper.DEBUG("GroupOrders.ungroupOrders", "failed, because " + study + " is not an order.");
                            throw new UserlandException("Ungrouping orders failed, because " + study + " is not an order.");
                        }
                        studyUids.add(study);
                    }
                }
            }
        }
        String p_studyUID;
        String lockID;
        Map<String,String> PSUIDLockIDs = new HashMap<>();
        try {
            for(int i=0; i<studyUids.size(); i++){
                p_studyUID = studyUids.get(i);
                // retry until the study is locked
                lockID = AkacFacade.lockStudy(is, p_studyUID);
                while( lockID==null ){
                    lockID = AkacFacade.lockStudy(is, p_studyUID);
                }
                PSUIDLockIDs.put(p_studyUID, lockID);
            }
            // With bSameGroup all studies share one new UID; otherwise each study gets its own, so
            // three studies lead to three runs of the UID command.
            if(bSameGroup){
                String newPStudyUID = generatePStudyUID();
                return editPStudyUIDs(is, PSUIDLockIDs, newPStudyUID);
            }
            else {
                boolean result = true;
                for(int i=0; i<studyUids.size(); i++){
                    String newPStudyUID = generatePStudyUID();
                    // The && stops calling editPStudyUID after the first failure, so with three
                    // studies where the second fails, the third keeps its old value and the result
                    // is false.
                    result = result &&
                                editPStudyUID(is, studyUids.get(i), PSUIDLockIDs.get(studyUids.get(i)), newPStudyUID);
                }
                return result;
            }
        }
        finally {
            try {
                AkacFacade.unlockStudies(is, PSUIDLockIDs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static boolean editPStudyUIDs(Session is, Map<String,String> PSUIDLockIDs, String pStudyUID) throws EPException{
        if(PSUIDLockIDs == null || PSUIDLockIDs.isEmpty())
            return true;
        boolean result = true;
        for(Map.Entry<String, String> entry : PSUIDLockIDs.entrySet()){
            // The same short-circuit applies here; because HashMap iteration order is unspecified,
            // which studies are skipped after a failure is not fixed.
            result = result &&
                        editPStudyUID(is, entry.getKey(), entry.getValue(), pStudyUID);
        }
        return result;
    }

    static boolean editPStudyUID(Session session, String orderUID, String lockID, String pStudyUID) throws EPException{
        // A null lock ID makes this method take its own lock with the same unbounded retry; the
        // callers in this class pass the lock IDs they already obtained.
        if( lockID == null ){
            lockID = AkacFacade.lockStudy(session, orderUID);
            while( lockID==null ){
                lockID = AkacFacade.lockStudy(session, orderUID);
            }
        }

        HashMap<String, String> newValues = new HashMap<>();
        newValues.put("PSYU", pStudyUID);
        CommitStudyCall.CommitRequest cr = new CommitStudyCall.CommitRequest(
                orderUID, CommitStudyCall.EditMode.DEFAULT, null,
                newValues);
        // The request carries the held lock ID and sets its unlock flag; PSYU is the only value
        // being edited.
        cr.setLockId(lockID);
        cr.setUnlock(true);
        CommitStudyCall csc = new CommitStudyCall(cr);

        try {
            CommitStudyCall.CommitResult cRes =
                RMISubstitute.invoke(session, csc);

            if(cRes.m_error != null){
            }
            if(cRes.m_rmiException != null){
            }
            // Success depends only on a non-null result property set; any exception from the
            // remote call yields false, while an exception from lockStudy above propagates to the
            // caller.
            if(cRes.m_resultPrp == null){
                Helper.DEBUG("GroupOrders.editPStudyUID", "EditStudy for order " + orderUID
                                     + " failed.");
            }
            return cRes.m_resultPrp != null;
        } catch (Exception e) {
            return false;
        }
    }

    static String generatePStudyUID(){
        // invoke createUID to generate a unique UID
        String[] cmd = new String[1];
        String[] env = new String[1];
        // Runs the createUID program under UTILS_HOME with an environment holding only HOME, and
        // returns its output with surrounding whitespace trimmed.
        cmd[0] = IMEnvBase.getEnv("UTILS_HOME") + "/bin/createUID";
        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        return Helper.runCommand(cmd, env).trim();
    }
}
