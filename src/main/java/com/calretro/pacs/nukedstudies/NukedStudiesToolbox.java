/*
 * Records studies marked as nuked and reports on them, using small properties files kept in the
 * TMP directory. createNukeFlagFile writes a file named "nuked." plus the study UID, holding type
 * flags, the executor and study columns copied from the study table. getNukedFileRecords finds
 * matching flag files and builds one row per file. Each row combines the file's properties and
 * creation time, the executor's user name, two reference counters, a task-queue count and a live
 * check that the study is still in the database. deleteNukedStudy first gathers related studies
 * through EraseInfoCollector, then erases the study through StudyEraser.
 */
package com.calretro.pacs.nukedstudies;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesPageData;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesRowDetails;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesRowItem;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.StudyCleanupSummary;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.nukedstudies.NukedFileKey.COLID;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.call.datacollector.EraseInfoCollector;
import com.calretro.rmisubstitute.call.datacollector.StudyEraser;
import com.calretro.rmisubstitute.param.RmiEraseInfo;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.multihub.MHUtils;
import mellevex.exception.IMException;
import mellevex.filters.IMFilterString;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NukedStudiesToolbox {
    public final static String LOG_ID = "NukedStudiesToolbox";
    /**
     * Ends with a slash, so the prefixes below can be appended straight after it to form file
     * paths.
     */
    public final static String TMP_DIR = IMEnvBase.getEnv("TMP") + "/";
    public final static String NUKED_PREFIX = "nuked.";
    public final static String MOVED_PREFIX = "moveto.";
    /**
     * The separator and wildcard are regular-expression syntax, because file names are tested with
     * String.matches: "|" joins alternatives and ".*" matches any run of characters.
     */
    public final static String SEARCH_FILE_SEP = "|";
    public final static String SEARCH_FILE_WILDCARD = ".*";

    private static String studyUidToNukedPath(String studyUid) {
        return TMP_DIR + NUKED_PREFIX + studyUid;
    }

    private static String studyUidToMovedPath(String studyUid) {
        return TMP_DIR + MOVED_PREFIX + studyUid;
    }

    /**
     * Returns the text after the last "nuked." in the path, otherwise the text after the last
     * "moveto.", otherwise null. For example, "/tmp/nuked.1.2.3" gives "1.2.3".
     */
    private static String pathToStudyUid(final String pathString) {
        int nukedIndex = pathString.lastIndexOf(NUKED_PREFIX);
        if (nukedIndex > -1)
            return pathString.substring(pathString.lastIndexOf(NUKED_PREFIX) + NUKED_PREFIX.length());

        int movedIndex = pathString.lastIndexOf(MOVED_PREFIX);
        if (movedIndex > -1)
            return pathString.substring(pathString.lastIndexOf(MOVED_PREFIX) + MOVED_PREFIX.length());

        return null;
    }

    /**
     * Builds one select over the database column of every COLID, looked up by the study UID
     * column. Only the first row is read, and only non-null values are copied into prp under
     * NukedFileKey.getKey of the column id. If no row is found or SQL fails, prp keeps only what
     * was already set.
     */
    public static void loadStudyFields(final IMProperties prp, String studyUid) {
        Map<String, String> colidDbnameMap = new HashMap<>();

        //create colid/dbname table
        for (NukedFileKey.COLID field : NukedFileKey.COLID.values())
            colidDbnameMap.put(field.name(), IMBaseFieldManagerImpl.staticGetDbName(field.name()));

        //create query string based on colid/dbname table
        StringBuilder query = new StringBuilder();
        query.append("select ");
        for (String fieldDbName : colidDbnameMap.values()) {
            query.append(fieldDbName + ",");
        }
        // Drops the trailing comma left by the loop above.
        query.setLength(query.length() - 1);
        query.append(" from " + IMEnvBase.getEnv("STUDYTBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("SYUI") + "=?");

        try {
            PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query.toString());
            ps.setString(1, studyUid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    for (Map.Entry<String, String> entry : colidDbnameMap.entrySet()) {
                        String value = IMType.getValueFromRS(rs, entry.getValue());
                        if (value != null)
                            prp.setProperty(NukedFileKey.getKey(entry.getKey()), value);
                    }
                }
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }
    }

    /**
     * Marks the whole study as deleted. The order flag is passed through, and no invalidation data
     * or file list is recorded.
     */
    public static void createDeletedNukeFlagFile(String studyUid, String executorUserId, boolean order) {
        createNukeFlagFile(studyUid, executorUserId, true, order, null, null, null);
    }

    /**
     * Records the invalidation date and time. Neither the whole flag nor the order flag is set.
     */
    public static void createInvalidatedNukeFlagFile(Session session, String studyUid, String executorUserId, final String invalidateDate, final String invalidateTime) {
        createNukeFlagFile(studyUid, executorUserId, false, false, invalidateDate, invalidateTime, null);
    }

    /**
     * Records the list of deleted files, which getNukedType reports as PARTIAL_DELETE.
     */
    public static void createPartialDeleteNukeFlagFile(final Session session, String studyUid, String executorUserId, final String files) {
        createNukeFlagFile(studyUid, executorUserId, false, false, null, null, files);
    }

    /**
     * The flags written here are what getNukedType later reads to classify the entry. A null
     * executor is stored as SYSTEM_MERGE, which together with ORDER gives ORDER_TO_STUDY instead
     * of ORDER_DELETE.
     */
    public static void createNukeFlagFile(String studyUid, String executorUserId, boolean whole, boolean order, final String invalidateDate, final String invalidateTime, final String files) {
        String filePath = studyUidToNukedPath(studyUid);

        IMProperties prp = new IMProperties();
        if (whole)
            prp.setProperty(NukedFileKey.WHOLE.name(), "true");
        if (order)
            prp.setProperty(NukedFileKey.ORDER.name(), "true");
        if (executorUserId != null)
            prp.setProperty(NukedFileKey.EXECUTOR_ID.name(), executorUserId);
        else
            prp.setProperty(NukedFileKey.EXECUTOR_ID.name(), "SYSTEM_MERGE");

        // The invalidation values are stored only as a pair. If either one is null, neither is
        // written.
        if (invalidateDate != null && invalidateTime != null) {
            prp.setProperty(NukedFileKey.INVALIDATE_DATE.name(), invalidateDate);
            prp.setProperty(NukedFileKey.INVALIDATE_TIME.name(), invalidateTime);
        }

        if (files != null)
            prp.setProperty(NukedFileKey.FILES.name(), files);

        // Study columns are read from the study table at this moment. If the study row is already
        // gone, the file carries only the flags set above.
        loadStudyFields(prp, studyUid);

        // The data is written under a unique temporary name built from the time and a counter,
        // then renamed into place. This way the final path only ever holds a fully written file.
        File tmpFlagFile = new File(filePath + "_tmp." + System.currentTimeMillis() + "." + Helper.getCounter());
        prp.recWrite(tmpFlagFile.getAbsolutePath());
        tmpFlagFile.renameTo(new File(filePath));
    }

    private static IMProperties loadFile(final String pathString) {
        IMProperties prp = new IMProperties();
        prp.recRead(pathString);
        return prp;
    }

    /**
     * Scans only the top level of TMP_DIR and keeps regular files. A file is kept when the result
     * of matching its whole name against filter differs from negated, so negated=true keeps the
     * names that do not match. A limit of zero or less means no limit. On an IOException the
     * result is null.
     */
    private static List<Path> getNukedFiles(final boolean negated, final String filter, final int limit) {
        final int searchLimit = limit <= 0 ? Integer.MAX_VALUE : limit;
        final Path rootPath = Paths.get(TMP_DIR);
        List<Path> result = null;
        try (Stream<Path> pathStream = Files.walk(rootPath, 1)) {
            result = pathStream
                    .filter(file -> (Files.isRegularFile(file)))
                    .filter(path -> negated != path.toFile().getName().matches(filter))
                    .limit(searchLimit)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            Helper.defaultCatch(e);
        }

        return result;
    }

    /**
     * Turns the study UID filter string into a regex over file names. With a null filter,
     * "nuked..*" selects every nuked file.
     */
    private static List<Path> getNukedFiles(final String studyUidFilter) {
        boolean negated = false;
        int strictness = 0;

        String convertedFilter = NUKED_PREFIX + SEARCH_FILE_WILDCARD; //to show all
        if (studyUidFilter != null) {
            IMFilterString imfs = new IMFilterString();
            try {
                imfs.parseFilterString(studyUidFilter);
                negated = imfs.isNegated();
                strictness =  imfs.getStrictness();
                SharedFilterStringPart[] filterPartArray = imfs.getFilterStringParts();

                List<String> conditionList = new ArrayList<>();

                for (SharedFilterStringPart part : filterPartArray) {
                    // Strictness 1 allows anything before the part, strictness 2 allows anything
                    // before and after it, and any other value needs an exact match. For example,
                    // the part "1.2" with strictness 2 becomes "nuked..*1.2.*".
                    String partPrefix = 1 == strictness || 2 == strictness ? SEARCH_FILE_WILDCARD : "";
                    String partPostfix = 2 == strictness ? SEARCH_FILE_WILDCARD : "";
                    String condition = NUKED_PREFIX + partPrefix + part.getContent(true, false) + partPostfix;
                    conditionList.add(condition);
                }

                // Each part becomes its own alternative. If parsing throws before this point,
                // convertedFilter keeps the match-all pattern.
                convertedFilter = String.join(SEARCH_FILE_SEP, conditionList.toArray(new String[conditionList.size()]));
            } catch (EPException e) {
                Helper.defaultCatch(e);
            }
        }

        // At most 5001 files are returned.
        return getNukedFiles(negated, convertedFilter, 5001);
    }

    /**
     * Counts rows in the task queue table whose QSTU column equals the study UID. Returns 0 when
     * there is no result row or SQL fails.
     */
    public static long countRelatedTasks(final String studyUid) {
        Map<String, String> colidDbnameMap = new HashMap<>();

        //create colid/dbname table
        for (NukedFileKey.COLID field : NukedFileKey.COLID.values())
            colidDbnameMap.put(field.name(), IMBaseFieldManagerImpl.staticGetDbName(field.name()));

        StringBuilder query = new StringBuilder();
        query.append("select count(*) from " + IMEnvBase.getEnv("TASKQUEUETBL") + " where " + IMBaseFieldManagerImpl.staticGetDbName("QSTU") + "=?");

        try {
            PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query.toString());
            ps.setString(1, studyUid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }

        return 0L;
    }

    /**
     * Checks in a fixed priority: order, then invalidation date, then file list, then a "moveto."
     * marker file in TMP_DIR, then a hub info file, then the whole flag. Returns null when none
     * apply. For example, a deleted-study flag without order, with no marker or info file, gives
     * WHOLE_OBS.
     */
    private static NukedTypeEnum getNukedType(final String studyUID, final IMProperties nukedFileProps) {
        String order = nukedFileProps.getProperty(NukedFileKey.ORDER.name());
        if ("true".equals(order)) {
            String executorUserId = nukedFileProps.getProperty(NukedFileKey.EXECUTOR_ID.name());
            if ("SYSTEM_MERGE".equals(executorUserId))
                return NukedTypeEnum.ORDER_TO_STUDY;
            else
                return NukedTypeEnum.ORDER_DELETE;
        }

        String invalidateDate = nukedFileProps.getProperty(NukedFileKey.INVALIDATE_DATE.name());
        if (invalidateDate != null)
            return NukedTypeEnum.INVALIDATE;

        String files = nukedFileProps.getProperty(NukedFileKey.FILES.name());
        if (files != null)
            return NukedTypeEnum.PARTIAL_DELETE;
        else if (new File(studyUidToMovedPath(studyUID)).exists())
            return NukedTypeEnum.MERGE_OR_SPLIT;

        Path infoFile = MHUtils.getInfoFile(studyUID);
        if (Files.exists(infoFile))
            return NukedTypeEnum.MOVED_TO_HUB;

        String whole = nukedFileProps.getProperty(NukedFileKey.WHOLE.name());
        if (whole != null)
            return NukedTypeEnum.WHOLE_OBS;

        return null;
    }

    /**
     * Takes the study UID from the file name.
     */
    private static NukedStudiesRowItem getNukedStudiesRowItem(final Session session, final Path path) {
        return getNukedStudiesRowItem(session, path, pathToStudyUid(path.toString()));
    }

    /**
     * deleteDATM comes from the flag file's creation time and stays null if the attributes cannot
     * be read. The other columns come from the properties written by loadStudyFields.
     */
    private static NukedStudiesRowItem getNukedStudiesRowItem(final Session session, final Path path, final String studyUID) {
        String deleteDATM = null;
        try {
            BasicFileAttributes attr = Files.readAttributes(path, BasicFileAttributes.class);
            FileTime creationTime = attr.creationTime();
            long timestamp = creationTime.toMillis();
            deleteDATM = Helper.longToDateTime(timestamp);
        } catch (IOException e) {
            Helper.defaultCatch(e);
        }

        IMProperties prp = loadFile(path.toString());

        //retrieve column detail from prp file
        String accno = prp.getProperty(NukedFileKey.getKey(COLID.ACCN));//accession
        String sydt = prp.getProperty(NukedFileKey.getKey(COLID.SYDT)); //study date
        String paid = prp.getProperty(NukedFileKey.getKey(COLID.PAID)); //patient id
        String panm = prp.getProperty(NukedFileKey.getKey(COLID.PANM)); //patient name
        String pdob = prp.getProperty(NukedFileKey.getKey(COLID.PDOB)); //patient dob
        String mody = prp.getProperty(NukedFileKey.getKey(COLID.MODY)); //modality
        String stat = prp.getProperty(NukedFileKey.getKey(COLID.STAT)); //status
        String dscr = prp.getProperty(NukedFileKey.getKey(COLID.DSCR)); //description
        String insn = prp.getProperty(NukedFileKey.getKey(COLID.INSN)); //institution name
        String nimg = prp.getProperty(NukedFileKey.getKey(COLID.NIMG)); //images

        String executorUserId = prp.getProperty(NukedFileKey.EXECUTOR_ID.name());
        String executorName = null;
        // The executor's name is looked up only when a session is given. An unknown user leaves
        // the name null without logging.
        if (session != null) {
            try {
                BaseUser baseUser = ServiceContainer.getUserManager().getBaseUser(session.getEnvelope(), executorUserId, false);
                executorName = baseUser.getUserName();
            } catch (NotFoundException e) {
                //intentional to ignore
            } catch (Throwable e) {
                Helper.defaultCatch(e);
            }
        }

        //get back reference data
        ReferenceCounter studyDbRef = new ReferenceCounter(StudyRefCounterType.STUDYDB.name(), studyUID);
        // load must run before copyReferrers, or the copy would not reflect the stored referrers.
        // Only the referrer keys are passed into the row.
        studyDbRef.load();
        Hashtable<String, Integer> dbRefTable = studyDbRef.copyReferrers();

        ReferenceCounter studyDirRef = new ReferenceCounter(StudyRefCounterType.STUDYDIR.name(), studyUID);
        studyDirRef.load();
        Hashtable<String, Integer> dirRefTable = studyDirRef.copyReferrers();

        //now, create the row data
        NukedTypeEnum type = getNukedType(studyUID, prp);
        // Queried live, so this can differ from the state when the flag file was written.
        Boolean dcStudyExists = studyExistsInDb(studyUID);
        // Both branches build the same row, so the session affects only executorName.
        if (session == null) {
            return new NukedStudiesRowItem(studyUID, accno, sydt, deleteDATM, paid, panm, pdob, mody, stat, dscr, insn, nimg, executorUserId, executorName, String.valueOf(countRelatedTasks(studyUID)), type, dcStudyExists, dbRefTable.keySet(), dirRefTable.keySet());
        } else {
            return new NukedStudiesRowItem(studyUID, accno, sydt, deleteDATM, paid, panm, pdob, mody, stat, dscr, insn, nimg, executorUserId, executorName, String.valueOf(countRelatedTasks(studyUID)), type, dcStudyExists, dbRefTable.keySet(), dirRefTable.keySet());
        }
    }

    public static NukedStudiesPageData getNukedFileRecords(Session session, TableParams tableParams) {
        NukedStudiesPageData data = new NukedStudiesPageData();
        data.nukedStudiesList = new ArrayList<>();

        //prepare filter
        String studyUidFilter = tableParams.getFilters().getProperty(ColidEnum.SYUI.name());

        List<Path> files = getNukedFiles(studyUidFilter);

        for (Path path : files) {
            data.nukedStudiesList.add(getNukedStudiesRowItem(session, path));
        }

        return data;
    }

    /**
     * Loads the store state of the study and asks it for dotcom devices. Returns null when it
     * reports none. With childOnly set, a device is kept only if the self device reports it as a
     * child; otherwise every device returned is kept.
     */
    public static String[] nukedStudyOnDevices(final String studyUID, boolean childOnly) throws IMException {
        StoreState ss = new StoreState(studyUID);
        ss.load();
        String[] neighbourArray = ss.getDotcomDevices(childOnly);

        //no neighbour devices found
        if (neighbourArray == null)
            return null;

        List<String> childList = new ArrayList<>();

        for (String deviceId : neighbourArray) {
            if (!childOnly || DotcomConfig.selfDevice().isChild(deviceId)) {
                childList.add(deviceId);
            }
        }

        return childList.toArray(new String[childList.size()]);
    }

    /**
     * Runs EraseInfoCollector for this single study. Every related study UID from every returned
     * entry is collected into one list, and duplicates are kept.
     */
    public static NukedStudiesRowDetails loadNukedStudyDetails(Session session, String studyUID) throws Exception {
        List<String> studyUidList = new ArrayList<>();
        studyUidList.add(studyUID);
        EraseInfoCollector eic = new EraseInfoCollector(studyUidList);
        HashMap<String, HashMap<String, RmiEraseInfo>> rmiEraseInfo = eic.run(RMISubstitute.createContext(session));

        List<String> relatedStudyList = new ArrayList<>();

        //not going to print the log msgs...just going to get the info an populate 'relatedStudyList'
        if (rmiEraseInfo != null) {
            for (Map.Entry<String, HashMap<String, RmiEraseInfo>> innerMapEntry : rmiEraseInfo.entrySet()) {
                for (Map.Entry<String, RmiEraseInfo> infoEntry : innerMapEntry.getValue().entrySet()) {
                    StringBuilder sb = new StringBuilder("    " + infoEntry.getKey() + ": [");

                    sb.append("ProcessMode:" + infoEntry.getValue().getProcessMode());
                    sb.append(", DbDeleted:" + infoEntry.getValue().getDbDeleted());

                    sb.append(", Related: [");

                    for (String relatedStudyUID : infoEntry.getValue().getRelatedStudies()) {
                        sb.append(relatedStudyUID + ",");
                        relatedStudyList.add(relatedStudyUID);
                    }

                    sb.append("] ]");
                }
            }
        }

        NukedStudiesRowDetails result = new NukedStudiesRowDetails(relatedStudyList);

        return result;
    }

    /**
     * If loading the details fails, the error is only logged and erasing still goes ahead with
     * null details. Any failure of the erase itself is logged and rethrown as an EPException with
     * a generic message.
     */
    public static StudyCleanupSummary deleteNukedStudy(final Session session, final String studyUID) throws EPException {
        NukedStudiesRowDetails details = null;

        try {
            details = loadNukedStudyDetails(session, studyUID);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }

        HashMap<String, Collection<String>> studyUidDevicesCollection = new HashMap<>();
        studyUidDevicesCollection.put(studyUID, null);

        StudyEraser se = new StudyEraser(studyUidDevicesCollection, false);
        try {
            HashMap<String, HashMap<String, Boolean>> result = se.run(RMISubstitute.createContext(session));
            return new StudyCleanupSummary(details, result);
        } catch (Exception e) {
            Helper.defaultCatch(e);
            throw new EPException("Study cleanup failed");
        }
    }

    /**
     * Returns true when at least one study row has this UID. Returns false when there is none or
     * SQL fails.
     */
    public static boolean studyExistsInDb(String studyUid) {
        String syuiField = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
        String studyTable = IMEnvBase.getEnv("STUDYTBL");
        String query = "select " + syuiField + " from " + studyTable + " where " + syuiField + "=? limit 1";

        try {
            PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query.toString());
            ps.setString(1, studyUid);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next())
                    return true;
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
        }

        return false;
    }
}
