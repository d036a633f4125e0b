/*
 * Declares the contract for the RMI substitute's operations (study locking, forwarding, deletion,
 * archive retrieval, multi-hub moves, lists, users and purging), which a concrete phonebook
 * subclass implements, and keeps static bookkeeping of call versions next to it. The local side
 * builds its own version map lazily: every known call name is given version 0, the names the
 * concrete phonebook reports as unimplemented are removed, and the result is frozen. Versions for
 * remote peers are cached per peer id and filled on first lookup by querying RMISubstituteCore.
 * Invalidating a peer drops its cache entry and re-queries it straight away; in a Tomcat VM the
 * invalidation is also passed over the local RMI registry.
 */
package com.calretro.rmisubstitute.iface;

import com.calretro.pacs.modules.gwt.descriptors.action.ActionType;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.RMISubstituteCore;
import com.calretro.rmisubstitute.RedirectCallException;
import com.calretro.rmisubstitute.RmiSubstituteStub;
import com.calretro.rmisubstitute.call.UploadStudyCall;
import com.calretro.rmisubstitute.call.multihub.DeleteFromSourceCall;
import com.calretro.rmisubstitute.call.multihub.PrepareMoveCall;
import com.calretro.rmisubstitute.call.singlestudy.CommitStudyCall;
import com.calretro.rmisubstitute.call.singlestudy.CopyStudyCall;
import com.calretro.rmisubstitute.call.singlestudy.DeleteSeriesCall;
import com.calretro.rmisubstitute.call.singlestudy.FileUploadCall;
import com.calretro.rmisubstitute.call.singlestudy.GetReportLastModifiedCall;
import com.calretro.rmisubstitute.call.singlestudy.NukeCall;
import com.calretro.rmisubstitute.call.singlestudy.OwnerMgmtCall;
import com.calretro.rmisubstitute.call.singlestudy.OwnerStatusCall;
import com.calretro.rmisubstitute.call.singlestudy.ParseReportCall;
import com.calretro.rmisubstitute.call.singlestudy.QCMergeCall;
import com.calretro.rmisubstitute.call.singlestudy.StudyAttributesCall;
import com.calretro.rmisubstitute.param.CheckedStudies;
import com.calretro.rmisubstitute.param.FileResource;
import com.calretro.rmisubstitute.param.RmiEraseInfo;
import com.calretro.rmisubstitute.param.RmiLockDescriptor;
import com.calretro.rmisubstitute.param.RmiLockResult;
import com.calretro.rmisubstitute.param.RmiObjectFingerprint;
import com.calretro.rmisubstitute.param.RmiScriptContext;
import com.calretro.rmisubstitute.param.RmiStudyState;
import com.calretro.rmisubstitute.param.StudyLockMode;
import com.calretro.rmisubstitute.param.archive.ForceMode;
import com.calretro.rmisubstitute.param.archive.RMIRetrieveResult;
import com.calretro.rmisubstitute.param.dotcom.DotcomResult;
import com.calretro.rmisubstitute.param.dotcom.RmiObjectData;
import com.calretro.rmisubstitute.param.lists.ListDescription;
import com.calretro.rmisubstitute.param.lists.ListParam;
import com.calretro.rmisubstitute.param.multihub.MHStudyData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Holds abstract operation signatures for the concrete phonebook and static helpers that resolve,
 * per peer, which call names are available and at what version.
 */
public abstract class RmiSubstitutePhoneBook {

    /**
     * Remote interface bound in the local RMI registry under RMINAME, so that another VM on the
     * same host can be told to drop a peer's cached phonebook.
     */
    public interface RmiSubstituteIface extends Remote {

        /**
         * Name passed to registry.lookup in invalidatePhonebook; the process that binds the
         * interface must use exactly this string.
         */
        String RMINAME = "EradRmiSubstituteIface";

        /**
         * invalidate phonebook for this peer; next call will trigger refresh
         * as this happens locally no RMI catch is necessary
         * @param peerId
         * @throws RemoteException
         */
        public void invalidatePhonebook(String peerId) throws RemoteException;
    }

    /**
     * Stays null until getOwnVersionMap first runs; after that it holds the unmodifiable map built
     * by initVersionMap.
     */
    private static Map<String,Integer> OWNVERSIONMAP = null;
    /**
     * Maps a peer id to that peer's call name to version map. Every read and write synchronizes on
     * this object. A missing key means the peer has not been queried yet, or its last query
     * returned null, so the next lookup queries again.
     */
    private static Map<String,Map<String, Integer>> CALLVERSIONMAP = new HashMap<String, Map<String,Integer>>();

    public abstract com.calretro.rmisubstitute.param.RmiSessionInfo getSessionInfo(com.calretro.rmisubstitute.RMIContext context, java.lang.String job_str) throws java.lang.Exception ;

    public abstract HashSet<java.lang.String> forwardDevCollector(com.calretro.rmisubstitute.RMIContext context) throws java.lang.Exception ;

    public abstract CheckedStudies forwardableStudiesCollector(com.calretro.rmisubstitute.RMIContext context, java.lang.String[] studyIds) throws java.lang.Exception ;

    public abstract void forwardHostChecker(java.lang.String hostId) throws java.lang.Exception ;

    public abstract HashSet<java.lang.String> studyDeletable(com.calretro.rmisubstitute.RMIContext context, java.lang.String[] studyIds) throws java.lang.Exception ;

    public abstract void studyDeletor(com.calretro.rmisubstitute.RMIContext context, java.lang.String[] studyIds, java.lang.String reason, boolean rdn, java.lang.String[] extraIds, boolean force) throws java.lang.Exception ;

    public abstract HashSet<java.lang.String> studyForwarder(com.calretro.rmisubstitute.RMIContext context, java.lang.String[] studies, java.lang.String[] extraArgs, java.lang.String target, java.util.HashMap<java.lang.String, java.lang.Boolean> firstFlags, java.util.HashMap<java.lang.String, java.lang.Boolean> secondFlags, java.util.List<java.lang.String> subsFirst, java.util.Set<java.lang.String> reqPwd) throws java.lang.Exception ;

    public abstract RmiLockDescriptor studyGetLockInfo(RMIContext context, String studyId) throws Exception;

    public abstract RmiLockResult studyLocker(RMIContext context, String studyId, StudyLockMode mode, String exclude) throws Exception ;

    public abstract RmiLockResult studyUnlocker(RMIContext context, String studyId, String excludeTry, boolean throwIt) throws Exception ;

    public abstract HashMap<String, Long> getUncompressedSizes(String[] studyIds) throws Exception;

    public abstract Vector<RmiObjectFingerprint> studyGetFingerprint(RMIContext context, String studyId) throws Exception;

    /**
     * Each name in the returned collection is removed from the own version map during
     * initVersionMap, so the local side never advertises it; a null result removes nothing.
     */
    public abstract Collection<String> getUnimplmentedCalls();

    public abstract HashMap<String, String> mergeValidateResult(HashMap<String, String> validateResult);

    public abstract String getDBLogs(String[] studies, Properties props, String[] types, RMIContext context);

    public abstract HashMap<String, HashMap<String, Properties>> getPartitionMaps(RMIContext context) throws Exception;

    public abstract HashMap<String, ArrayList<String>> getStatUsers(RMIContext context, int idleIntervalMins);

    public abstract HashMap<String, String[]> getStatServerStatus(RMIContext context);

    public abstract HashMap<String, Integer> getStatTasksInfo(RMIContext context);

    public abstract HashMap<String, RmiEraseInfo> collectEraseInfo(RMIContext context, Collection<String> studyDirUids) throws Exception;

    public abstract HashMap<String, Boolean> eraseStudies(RMIContext context, HashMap<String, Collection<String>> studiesFiles, boolean collectDeviations) throws Exception;

    public abstract String doSyncStudy(RMIContext context, Properties studyProps, ArrayList<Properties> seriesItems, RmiScriptContext scriptContext) throws Exception;

    public abstract Properties[] getRemoteLimitedResult(RMIContext context, Properties props) throws Exception;

    public abstract RMIRetrieveResult doArchiveGet(RMIContext context, RmiScriptContext scriptContext,
            Properties filteredProps, String section, ForceMode archiveMode) throws Exception;

    public abstract Boolean deleteAttachments(RMIContext context, String section, Collection<String> attachTypes) throws Exception;

    public abstract Boolean studyOwnerMgmt(RMIContext context, OwnerMgmtCall.Oper op, String behalfOf,
            RmiScriptContext scriptContext) throws Exception;

    public abstract NukeCall.Result nuke(RMIContext context, String section, Boolean abortWaitingJobs,
            RmiScriptContext scriptContext) throws Exception;

    public abstract Boolean obsolete(RMIContext context, String section, RmiScriptContext scriptContext) throws Exception;

    public abstract Boolean invalidate(RMIContext context, String section, String specCol,
            RmiScriptContext scriptContext) throws Exception;

    public abstract Boolean studyAttributes(RMIContext context, String section, RmiScriptContext scriptContext,
            StudyAttributesCall.Attributes attributes, StudyAttributesCall.Controls controls) throws Exception;

    public abstract Boolean commitChild(RMIContext context, String section, String target, String source) throws Exception;

    public abstract OwnerStatusCall.Result getOwnerStatus(RMIContext context, String section) throws Exception;

    public abstract Boolean reSyncStudy(RMIContext context, String section, RmiScriptContext scriptContext) throws Exception;

    public abstract Boolean doCoerce(RMIContext context, Properties attributes) throws Exception;

    public abstract GetReportLastModifiedCall.Result getReportLastModified(RMIContext context, String section,
            StudyLockMode lockMode) throws Exception;

    public abstract CommitStudyCall.CommitResult commitStudy(RMIContext context, CommitStudyCall.CommitRequest commitRequest) throws Exception;

    public abstract CommitStudyCall.CommitResult editStudy(RMIContext context, CommitStudyCall.CommitRequest commitRequest,
            String srcFile, FileResource fileResource) throws RedirectCallException;

    public abstract ParseReportCall.Result parseReport(RMIContext context, ParseReportCall.Mode mode,
            String filePath, boolean storeDicom, int maxSizeKb, StudyLockMode mode1, boolean doWrite) throws Exception;

    public abstract String readCalcFieldExpr(String table, String calcField);

    public abstract int doCalcFieldOper(RMIContext context, String oper, String table, String field, String resolver, String act_inact_state);

    public abstract int storeFieldNamesRec(RMIContext context, Properties resolvers, String update_field);

    public abstract RmiStudyState studyGetState(RMIContext context, String section);

    public abstract RmiObjectFingerprint putDicomFile(RMIContext context, FileResource fileResource, String fileName) throws Exception;

    public abstract String exportUser(String userName) throws Exception;

    public abstract int importUsersMethod(String xmlFileGuid, String fileName) throws Exception;

    public abstract int createAndUploadUserFiles(String uaXML, String guidName, boolean ftp) throws Exception;

    public abstract Boolean doUploadStudy(RMIContext context, UploadStudyCall.Attributes attributes) throws Exception;

    public abstract Boolean doQCMerge(RMIContext context, QCMergeCall.Attributes attributes) throws Exception;

    public abstract Boolean doFileUpload(RMIContext context, FileUploadCall.Attributes attributes) throws Exception;

    public abstract boolean forward2Parent(RMIContext context, String studyId, RmiScriptContext scriptContext) throws Exception;

    public abstract String describeStudy(RMIContext context, String studyId, String sourceFile, String tag) throws Exception;

    public abstract List<ListDescription> getListDescriptions(List<ListParam> params);

    public abstract void saveLists(RMIContext context, List<ListDescription> descriptions,
            Map<String, Map<String, Map<ActionType, List<Boolean>>>> actions);

    public abstract void deleteLists(RMIContext context, List<ListParam> params);

    public abstract void renameList(RMIContext context, ListParam listParam, String newName);

    public abstract MHStudyData getMultiHubStudyData(RMIContext context, String studyId) throws Exception;

    public abstract PrepareMoveCall.Result mhPrepareMove(RMIContext context, String section,
            String targetId) throws Exception;

    public abstract Boolean mhSettleStudy(RMIContext context, RmiScriptContext scriptContext, String section,
            List<String> targetUids, String sourceId) throws Exception;

    public abstract Boolean mhCancelPrepare(RMIContext context, String section) throws Exception;

    public abstract DeleteFromSourceCall.Result mhDeleteFromSource(RMIContext context, String section,
            List<String> targetUids) throws Exception;

    public abstract Boolean mhNotifyTarget(RMIContext context, RmiScriptContext scriptContext, String section, String hubId) throws Exception;

    public abstract Boolean mhNotifyCWL(RMIContext context, RmiScriptContext scriptContext,String section, String hubId) throws Exception;

    public abstract int lockUser(RMIContext context, String userName);

    public abstract int deleteUserOrGroup(RMIContext context, boolean isGroup, String name) throws Exception;

    public abstract boolean userOrGroupExists(RMIContext context, boolean isGroup, String name) throws Exception;

    public abstract String doCopyStudy(RMIContext context, String srcId, CopyStudyCall.Attributes attributes);

    public abstract String doDeleteSeries(RMIContext context, String studyId, DeleteSeriesCall.Attributes attributes) throws Exception;

    public abstract DotcomResult collectDotcomInfo(RMIContext context, boolean doIt);

    public abstract HashMap<String, DotcomResult> mergeDotcomInfo(RMIContext context, boolean doIt, HashMap<String, DotcomResult> results);

    public abstract ArrayList<ArrayList<RmiObjectData>> GetPurgePreviewObjectData(RMIContext context,
            String purgServer, Map<String, String> condsServices, String deleteVal);

    public abstract Boolean PurgeMatchingObjects(RMIContext context, Properties auth, String webservice,
            String action, String subAction, Boolean newBatchMode, Boolean abort);

    /**
     * Builds the map on the first call and returns the same frozen instance afterwards. For
     * example, "Single.GetSessionInfo" maps to 0 unless getUnimplmentedCalls lists it, in which
     * case it is absent.
     */
    public static Map<String,Integer> getOwnVersionMap() {
        if (null == OWNVERSIONMAP) {
            initVersionMap();
        }
        return OWNVERSIONMAP;
    }

    /**
     * Logs through the stub helper; if that throws anything, including an Error, the text falls
     * back to standard output as "location: message", so the logging itself never throws.
     */
    private static void errorLog(String location, String message){
        try {
            RmiSubstituteStub.getHelper().ERRORLOG(location, message);
        }catch (Throwable ex){
            System.out.println(location + ": " + message);
        }
    }

    /**
     * Queries each peer on its own new thread, so a slow or unreachable peer does not block the
     * caller or the other peers. RMIException is swallowed; any other exception ends only that
     * thread.
     */
    private static void initPeerPhonebookUpdate(final String peer) {
         new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RMISubstituteCore.initPhoneBookUpdate(peer);
                }catch (RMIException ignore){}
            }
        }).start();
    }

    /**
     * Starts one update thread per peer that the dotcom helper reports. A throwable raised while
     * fetching the peers or starting a thread stops the loop, so the remaining peers are skipped,
     * and it is logged through errorLog.
     */
    public static void initPeersPhonebookUpdate() {
        try{
            Iterable<String> peers = RmiSubstituteStub.getDotcomHelper().getAllRmiPeers();
            for (String peer:peers){
                initPeerPhonebookUpdate(peer);
            }
        }catch (Throwable th){
            errorLog("RmiSubstitutePhoneBook.initPeersPhonebookUpdate()", RmiSubstituteStub.getHelper().toString(th));
        }
    }

    public static void invalidatePhonebook(String peerId){
        // Uses the same lock as getCallVersion, so a lookup running at the same moment sees either
        // the old entry or none.
        synchronized (CALLVERSIONMAP) {
            if (CALLVERSIONMAP.containsKey(peerId)) {
                /**
                 * this will trigger an update on first call
                 */
                CALLVERSIONMAP.remove(peerId);
            }
        }
        /**
         * try to trigger refresh asap
         */
        try {
            // The empty call name is only a trigger: the returned version is discarded, and the
            // call is made for its side effect of filling the cache again. If the query fails, the
            // entry stays absent and a later lookup retries.
            getCallVersion(peerId, "");
        }catch (RMIException e) {
            /**
             * ignore
             */
        }
        // Only a Tomcat VM forwards the invalidation, so the management VM on the same host drops
        // its cached phonebook too; other VMs stop here.
        if (RmiSubstituteStub.getHelper().isTomcatVM()){
            /**
             * inform managment tomcat too
             */
            try {
                // The registry port is read from the RMIREGISTRY_PORT environment value. A missing
                // or non-numeric value raises NumberFormatException, which falls into the catch
                // below, just as a registry that cannot be reached does.
                Registry registry = LocateRegistry.getRegistry("127.0.0.1", Integer.parseInt(RmiSubstituteStub.getHelper().getEnv("RMIREGISTRY_PORT")));
                // An unbound name raises NotBoundException, and an object that does not implement
                // the interface raises ClassCastException; both are handled by defaultCatch.
                RmiSubstituteIface iface = (RmiSubstituteIface) registry.lookup(RmiSubstituteIface.RMINAME);
                iface.invalidatePhonebook(peerId);
            } catch (Exception e) {
                // Any failure in forwarding is handed to the helper's default handler and is not
                // retried, so the local invalidation stands even when the other VM was not told.
                RmiSubstituteStub.getHelper().defaultCatch(e);
            }
        }
    }

    /**
     * Returns null in two cases: the peer query returned null, so nothing was cached and the next
     * call queries again, or the peer's map has no entry for callStr. An RMIException from the
     * query propagates and leaves nothing cached. The remote query runs while the lock is held, so
     * lookups for every peer wait on it.
     */
    public static Integer getCallVersion(String peerId, String callStr) throws RMIException {
        synchronized (CALLVERSIONMAP) {
            /**
             * first call triggers phonebook update
             */
            if (!CALLVERSIONMAP.containsKey(peerId)) {
                Map<String, Integer> callsMap = RMISubstituteCore.queryPhoneBook(peerId);
                // For example, if peer "A" answers {"SingleStudy.NukeCall"=2}, the map is cached;
                // a lookup of "SingleStudy.NukeCall" then gives 2, and one of
                // "Single.ProgressInfo" gives null without querying again.
                if (null != callsMap) {
                    /**
                     * add only if all possible versions have been acquired
                     */
                    CALLVERSIONMAP.put(peerId, callsMap);
                }
            }
            Map<String, Integer> peerCalls = CALLVERSIONMAP.get(peerId);
            // A cached peer whose map lacks the call name yields null rather than 0, so callers
            // can tell a call the peer does not know from one at version 0.
            return null == peerCalls ? null : peerCalls.get(callStr);
        }
    }

    /**
     * Registers a call at version 0, the base version used for every entry of the own version map.
     */
    private static void toMap(Map<String, Integer> mapTmp, String callName){
        toMap(mapTmp, 0, callName);
    }

    /**
     * On a duplicate name the higher version wins: an existing 1 with a new 3 becomes 3, and an
     * existing 3 with a new 1 stays 3. Math.max unboxes both values, so a null ver, or a null
     * already stored under the name, throws NullPointerException when the name is already present.
     */
    public static void toMap(Map<String, Integer> mapTmp, Integer ver, String callName){
        if (!mapTmp.containsKey(callName)) {
            mapTmp.put(callName, ver);
        }else{
            Integer oldVer = mapTmp.get(callName);
            mapTmp.put(callName, Math.max(ver,oldVer));
        }
    }

    /**
     * Collects the 76 call names the local side can serve, each at version 0; the initial capacity
     * of 64 is only a sizing hint, and the HashMap grows to fit them.
     */
    private static void initVersionMap() {
        Map<String, Integer> mapTmp = new HashMap<>(64);

        toMap(mapTmp, "Single.ArchiveGetCall");
        toMap(mapTmp, "Single.CollectRemoteLimitedResult");
        toMap(mapTmp, "Single.GetSessionInfo");
        toMap(mapTmp, "Single.UploadStudyCall");
        toMap(mapTmp, "StudyExecutable.ForwardebleCollector");
        toMap(mapTmp, "StudyExecutable.ForwardDevCollector");
        toMap(mapTmp, "StudyExecutable.ForwardHostChecker");
        toMap(mapTmp, "StudyExecutable.GetUncompressedSizes");
        toMap(mapTmp, "StudiesPropsCollector");
        toMap(mapTmp, "StudyExecutable.StudyDeletable");
        toMap(mapTmp, "StudyExecutable.StudyDeletor");
        toMap(mapTmp, "StudyExecutable.StudyForwarder");
        toMap(mapTmp, "StudyExecutable.StudyGetFingerprint");
        toMap(mapTmp, "StudyExecutable.StudyGetLockInfo");
        toMap(mapTmp, "StudyExecutable.StudyGetState");
        toMap(mapTmp, "StudyExecutable.StudyLocker");
        toMap(mapTmp, "StudyExecutable.StudyUnlocker");
        toMap(mapTmp, "DataCollector.DotcomConfig");
        toMap(mapTmp, "DataCollector.DotcomIDs");
        toMap(mapTmp, "DataCollector.EraseInfo");
        toMap(mapTmp, "DataCollector.EraseStudies");
        toMap(mapTmp, "DataCollector.ForwardDevCollector");
        toMap(mapTmp, "DataCollector.GetDBLogs");
        toMap(mapTmp, "DataCollector.MultiHubStudyData");
        toMap(mapTmp, "DataCollector.PartitionMaps");
        toMap(mapTmp, "DataCollector.PreValidate");
        toMap(mapTmp, "DataCollector.StatServerStatus");
        toMap(mapTmp, "DataCollector.StatTasksInfo");
        toMap(mapTmp, "DataCollector.StatUsers");
        toMap(mapTmp, "DataCollector.Validate");
        toMap(mapTmp, "SingleStudy.CoerceCall");
        toMap(mapTmp, "SingleStudy.CommitChildCall");
        toMap(mapTmp, "SingleStudy.CommitStudyCall");
        toMap(mapTmp, "SingleStudy.CopyStudyCall");
        toMap(mapTmp, "SingleStudy.DeleteAttachmentsCall");
        toMap(mapTmp, "SingleStudy.DescribeStudyCall");
        toMap(mapTmp, "SingleStudy.EditStudyCall");
        toMap(mapTmp, "Single.FileUploadCall");
        toMap(mapTmp, "SingleStudy.Forward2ParentCall");
        toMap(mapTmp, "SingleStudy.GetReportLastModifiedCall");
        toMap(mapTmp, "SingleStudy.InvalidateCall");
        toMap(mapTmp, "SingleStudy.NukeCall");
        toMap(mapTmp, "SingleStudy.ObsoleteCall");
        toMap(mapTmp, "SingleStudy.OwnerMgmtCall");
        toMap(mapTmp, "SingleStudy.OwnerStatusCall");
        toMap(mapTmp, "SingleStudy.ParseReportCall");
        toMap(mapTmp, "SingleStudy.PutDicomFile");
        toMap(mapTmp, "SingleStudy.QCMergeCall");
        toMap(mapTmp, "SingleStudy.ReSyncParentCall");
        toMap(mapTmp, "SingleStudy.StudyAttributesCall");
        toMap(mapTmp, "SingleStudy.SyncStudyCall");
        toMap(mapTmp, "SingleStudy.DeleteSeriesCall");
        toMap(mapTmp, "SingleStudy.GetPurgePreviewObjectDataCall");
        toMap(mapTmp, "SingleStudy.PurgeMatchingObjectsCall");

        toMap(mapTmp, "Proliferate.CalcFieldOper");
        toMap(mapTmp, "Proliferate.DotcomConfig");
        toMap(mapTmp, "Proliferate.FieldNamesRec");
        toMap(mapTmp, "Proliferate.FileResource");
        toMap(mapTmp, "Proliferate.ListsItem");
        toMap(mapTmp, "Proliferate.LockUser");
        toMap(mapTmp, "Proliferate.UserDelete");
        toMap(mapTmp, "Proliferate.UserItem");

        toMap(mapTmp, "Single.DeleteChildMedia");
        toMap(mapTmp, "Single.MCSCreateMedia");
        toMap(mapTmp, "Single.MCSDeleteMedia");
        toMap(mapTmp, "Single.MCSGetProgressInfo");
        toMap(mapTmp, "Single.MCSGetViewerProfile");
        toMap(mapTmp, "Single.NotifyMaster");
        toMap(mapTmp, "Single.PrepareMediaObjects");
        toMap(mapTmp, "Single.ProgressInfo");

        toMap(mapTmp, "Single.MHPrepareMove");
        toMap(mapTmp, "Single.MHCancelPrepare");
        toMap(mapTmp, "Single.MHSettleStudy");
        toMap(mapTmp, "Single.MHDeleteFromSource");
        toMap(mapTmp, "Single.MHNotifyTarget");
        toMap(mapTmp, "Single.MHNotifyCWL");

        // Asks the concrete phonebook for its unimplemented calls only after the full list is
        // built, so the subtraction covers every group above.
        Collection<String> unImpl = RmiSubstituteStub.getPhonebook().getUnimplmentedCalls();
        if (null != unImpl){
            for (String uic : unImpl) {
                mapTmp.remove(uic);
            }
        }
        // Assigns the field only once the map is complete and wrapped, so callers on this thread
        // never see a map that is half built or can be changed.
        OWNVERSIONMAP = Collections.unmodifiableMap(mapTmp);
    }
}
