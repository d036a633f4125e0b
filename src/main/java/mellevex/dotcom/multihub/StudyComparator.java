package mellevex.dotcom.multihub;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.DotcomConfig;
import mellevex.dotcom.GetNameTraversal;
import mellevex.dotcom.GetStudyDataTraversal;
import mellevex.dotcom.LockStudyTraversal;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.ObsolescenceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * StudyComparator - generates data to compare studies at different hubs,
 * calculates some scores with respect to each study
 */
public class StudyComparator {
    /**
     * Scores are spaced so that owner status outweighs most objects, which outweighs report
     * status, which outweighs newest modification. SCORE_NOT_DELETED is far above their sum
     * (200+151+142+133 = 626), so any non-deleted copy beats every deleted one.
     */
    private static final int SCORE_OWNER_DEVICE = 200;
    private static final int SCORE_MOST_OBJECTS = SCORE_OWNER_DEVICE - 49;  // 200-49 : 151
    private static final int SCORE_REPORT_STATUS = SCORE_MOST_OBJECTS - 9;  // 151-9  : 142
    private static final int SCORE_LAST_MODIFIED = SCORE_REPORT_STATUS - 9; // 142-9 : 133
    private static final int SCORE_NOT_DELETED = 1000;

    String m_session;
    String m_study;
    Hashtable<String, StudyData> m_studyData; // keys are devices in m_devices list
    String[] m_devices;
    String m_ownerDevice; // may be not in m_devices

    /**
     * Constructor
     * @param session - session string for this session
     * @param study
     * @throws IMException
     */
    public StudyComparator(String session, String study) throws IMException {
        m_session = session;
        m_study = study;
        m_studyData = new Hashtable<>();
        m_devices = null;
        m_ownerDevice = null;
    }

    private void generateDevicesIfNotExists(Session session) throws IOException, SQLException, IMException {
        if (m_devices != null)
            return;
        List<String> devList = new ArrayList<>();
        GetNameTraversal tr = new GetNameTraversal(m_study);
        String res = tr.doAndCall(session);
        Helper.DEBUG("nameanswer: '" + res + "'");
        // The default StringTokenizer delimiters are whitespace, so a device id or value
        // containing a space would be split into separate tokens.
        StringTokenizer lines = new StringTokenizer(res);
        while (lines.hasMoreElements()) {
            String line = lines.nextToken();
            if (line.startsWith("DEVICE=") || line.startsWith("OWNERD=")) {
                // Both prefixes are seven characters long, so substring(7) yields the device id
                // after "DEVICE=" or "OWNERD=".
                String device = line.substring(7);
                devList.add(device);
                if (line.startsWith("OWNERD=")) {
                    m_ownerDevice = device;
                }
            }
        }
        m_devices = devList.toArray(new String[0]);
    }

    /**
     * Sends lock request(s) to corresponding hub(s)
     * @param lockAction - lock action
     * @param loginSession
     * @param isSystemLock - lock initiated by system?
     * @param session
     * @param responses     output parameter
     *                      - Vector<Properties> of responses of devices reporting a problem
     *                      (each including the DEVICE the response refers to)
     * @return whether no device reported a lock problem
     * @throws SQLException
     * @throws IOException
     * @throws IMException
     */
    public boolean lock(String lockAction, String loginSession,
                        boolean isSystemLock, Session session,
                        Vector<Properties> responses)
            throws SQLException, IOException, IMException {
        boolean isOK = true;
        // The device list is built from this answer only when no earlier call has built it. An
        // existing m_devices is never replaced.
        boolean createDevices = (m_devices == null);
        List<String> devList = new ArrayList<>();
        LockStudyTraversal tr = new LockStudyTraversal(m_study, lockAction, m_session, isSystemLock, session.getUser().getUserId());
        String res = tr.doAndCall(session);

        Helper.DEBUG("lock called, action: " + lockAction + ", user: " + session.getUser().getUserId() + (isSystemLock? " system" : ""));

        Helper.DEBUG("lockanswer: '" + res + "'");
        // examine the nested content for Problems - answers for devices, if there are any
        String device = "";
        boolean isProblem = false;
        Properties rspHeaders = new Properties();
        StringTokenizer lines = new StringTokenizer(res);
        while (lines.hasMoreElements()) {
            String line = lines.nextToken();
            if (line.startsWith("DEVICE=") || line.startsWith("OWNERD=")) {
                // previous device answer
                if (isProblem) {
                    rspHeaders.setProperty("DEVICE", device);
                    responses.add(rspHeaders);
                    isOK = false;
                }
                // next device answer
                device = line.substring(7);
                if (createDevices) {
                    devList.add(device);
                    if (line.startsWith("OWNERD=")) {
                        m_ownerDevice = device;
                    }
                }
                isProblem = false;
                rspHeaders = new Properties();
            } else {
                // header line inside of a device answer;
                // any IMLock value other than OK marks the device answer as a problem
                if (line.startsWith("IMLock")) {
                    int eqPos = line.indexOf('=');
                    if (eqPos != -1) {
                        String prop = line.substring(0, eqPos);
                        String value = line.substring(eqPos + 1);
                        // Only the exact "IMLock" header decides the problem state. Other
                        // "IMLock..." headers are still recorded in the response.
                        if ("IMLock".equals(prop) && !"OK".equals(value)) {
                            isProblem = true;
                        }
                        rspHeaders.setProperty(prop, value);
                    }
                }
            }
        }
        if (isProblem) {
            rspHeaders.setProperty("DEVICE", device);
            responses.add(rspHeaders);
            isOK = false;
        }
        if (createDevices) {
            m_devices = devList.toArray(new String[0]);
        }
        return isOK;
    }

    void addScoreTo(String device, int score) {
        if (device == null) {
            return;
        }
        StudyData studyData = m_studyData.get(device);
        if (studyData == null) {
            return;
        }
        studyData.addScore(score);
    }

    void calcScores() {
        // Find some highest scores:
        // most of picture objects, newest modification,
        // most cumulated report status,
        // Owner device again

        // Just to initialize:
        StudyData studyData = m_studyData.get(m_devices[0]);
        int mostObjects = studyData.getNumberOfObjects();
        String devMostImages = m_devices[0];
        long lastModified = studyData.getLastModified();
        String devLastModified = m_devices[0];
        int reportStatus = studyData.getCumulatedStatus();
        String devReportStatus = m_devices[0];

        // Device 0 is handled outside the loop, which starts at index 1, so it also needs its own
        // not-deleted bonus.
        if (!studyData.isDeleted()) {
            addScoreTo(m_devices[0], SCORE_NOT_DELETED);
        }

        for (int i = 1; i < m_devices.length; i++) {
            studyData = m_studyData.get(m_devices[i]);
            // Strict comparisons mean ties go to the earliest device in m_devices.
            if (mostObjects < studyData.getNumberOfObjects()) {
                mostObjects = studyData.getNumberOfObjects();
                devMostImages = m_devices[i];
            }
            if (lastModified < studyData.getLastModified()) {
                lastModified = studyData.getLastModified();
                devLastModified = m_devices[i];
            }
            if (reportStatus < studyData.getCumulatedStatus()) {
                reportStatus = studyData.getCumulatedStatus();
                devReportStatus = m_devices[i];
            }
            if (!studyData.isDeleted()) {
                addScoreTo(m_devices[i], SCORE_NOT_DELETED);
            }
        }
        addScoreTo(devMostImages, SCORE_MOST_OBJECTS);
        addScoreTo(devLastModified, SCORE_LAST_MODIFIED);
        addScoreTo(devReportStatus, SCORE_REPORT_STATUS);
        // m_ownerDevice may be null or may not appear in m_studyData. addScoreTo ignores both
        // cases.
        addScoreTo(m_ownerDevice, SCORE_OWNER_DEVICE);

        // Owner hub recorded in the local study table also gets the owner score:
        String tblStudy = IMEnvBase.getEnv("STUDYTBL");
        String fldOHUB = IMBaseFieldManagerImpl.staticGetDbName("OHUB");
        String fldSYUI = IMBaseFieldManagerImpl.staticGetDbName("SYUI");
        String query = "select " + fldOHUB + " from " + tblStudy + " where " + fldSYUI + "=?";
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(query, m_study)) {
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    String hub = rs.getString(fldOHUB);
                    addScoreTo(hub, SCORE_OWNER_DEVICE);
                }
            }
        } catch (SQLException se) {
            Helper.defaultCatch(se);
        }
    }

    /**
     * Collects data about the study from corresponding hubs
     * @param session
     * @param useCachedOnly
     *                whether only cached device names and values are used
     * @return whether data of all devices was found
     * @throws IOException
     * @throws SQLException
     * @throws IMException
     */
    public boolean collectStudyData(Session session, boolean useCachedOnly)
            throws IOException, SQLException, IMException {
        boolean isOK = true;

        if (useCachedOnly) {
            generateDevicesIfNotExists(session);
        } else {
            boolean createDevices = (m_devices == null);
            List<String> devList = new ArrayList<>();
            GetStudyDataTraversal tr = new GetStudyDataTraversal(m_study);
            String res = tr.doAndCall(session);

            Helper.DEBUG("studyanswer: '" + res + "'");
            // examine the nested content for study answers
            String device = "";
            String dataFileName = null;
            FileOutputStream fStream = null;
            // Only line breaks act as delimiters here, so lines keep their spaces when written to
            // the per-device file.
            StringTokenizer lines = new StringTokenizer(res, "\n\r\f");
            while (lines.hasMoreElements()) {
                String line = lines.nextToken();

                if (line.startsWith("DEVICE=") || line.startsWith("OWNERD=")) {
                    // previous device answer
                    if (fStream != null) {
                        fStream.close();
                    }
                    // next device answer
                    device = line.substring(7);
                    // The file is opened in append mode. Repeated collection within the same
                    // session therefore adds to the earlier content rather than replacing it.
                    dataFileName = IMEnvBase.getEnv("TMP") + "/studydata." + m_session + "." + device;
                    fStream = new FileOutputStream(dataFileName, true);
                    if (createDevices) {
                        devList.add(device);
                        if (line.startsWith("OWNERD=")) {
                            m_ownerDevice = device;
                        }
                    }
                } else {
                    // perhaps only inside of a device data, but possible problem messages from traversal nodes
                    // before or between devices
                    if (fStream != null) {
                        // Tokens never contain the "\n" delimiter, so this check always adds the
                        // newline back.
                        if (!line.endsWith("\n")) {
                            line = line + "\n";
                        }
                        fStream.write(line.getBytes());
                    }
                }
            }
            if (fStream != null) {
                fStream.close();
            }
            if (createDevices) {
                m_devices = devList.toArray(new String[0]);
            }
        }
        // The data is read from the temp files for both the cached and the fresh path. The cached
        // path relies on files written by an earlier non-cached call in the same session.
        for (int i = 0; i < m_devices.length; i++) {
            String device = m_devices[i];
            File dataFile = new File(IMEnvBase.getEnv("TMP") + "/studydata." + m_session + "." + device);
            // A device without a data file gets no StudyData entry. calcScores and
            // getConflictFields then fail on that device.
            if (!dataFile.exists()) {
                isOK = false;
                continue;
            }
            BufferedReader br = new BufferedReader(new FileReader(dataFile));
            StudyData studyData = new StudyData(device);
            studyData.parse(br);
            br.close();
            Helper.DEBUG("Put to Study data, device: " + device + " DATA: " + studyData);
            m_studyData.put(device, studyData);
        }
        // Scores are added on top of existing ones. Calling this again for the same instance
        // accumulates them, because m_studyData entries are replaced only for devices whose file
        // exists.
        calcScores();
        return isOK;
    }

    /**
     * Returns list of remote devices of the study
     * @param session
     * @return array of devices
     * @throws IOException
     * @throws SQLException
     * @throws IMException
     */
    public String[] getDevices(Session session) throws IOException, SQLException, IMException {
        generateDevicesIfNotExists(session);
        return m_devices;
    }

    /**
     * Compares stored data from different (or just all in common case) remote devices
     * @return TreeSet containing field names, on which there is a conflict, not including the
     * fields checked only for missing
     */
    public TreeSet<String> getConflictFields() {
        TreeSet<Object> allFields = new TreeSet<>();
        TreeSet<String> conflictFields = new TreeSet<>();
        int N = m_devices.length;
        Properties[] dbProps = new Properties[N];
        for (int i = 0; i < N; i++) {
            dbProps[i] = m_studyData.get(m_devices[i]).getDbEntries();
            allFields.addAll(dbProps[i].keySet());
        }
        // Device 0 is the reference for every field. If device 0 lacks a field that another device
        // has, v0 is null and equals() throws.
        for (Iterator<?> i = allFields.iterator(); i.hasNext(); ) {
            String fld = (String) i.next();
            String v0 = dbProps[0].getProperty(fld);
            for (int j = 1; j < N; j++) {
                if (!v0.equals(dbProps[j].getProperty(fld))) {
                    conflictFields.add(fld);
                    break;
                }
            }
        }
        return conflictFields;
    }

    /**
     * Returns study field value on a device
     * @param device
     * @param field
     * @return field value
     */
    public String getFieldValue(String device, String field) {
        StudyData sd = m_studyData.get(device);
        return sd == null ? null : sd.getFieldValue(field);
    }

    /**
     * Returns set of object data for a device
     * @param device
     * @return Set of object data for a device
     */
    public TreeSet<ObjectData> getImages(String device) {
        StudyData sd = m_studyData.get(device);
        return sd == null ? null : sd.getObjects();
    }

    /**
     * Lists of missing images compared to the device
     * @param device
     * @return Map of device against TreeSet
     * containing ObjectData's found in the study at other devices but not found in this
     * study on that device 
     */
    public Map<String, Set<ObjectData>> getImagesMissing(String device) {
        StudyData sd = m_studyData.get(device);
        if (sd == null) {
            return null;
        }
        Set<ObjectData> hubObjects, studyObjects = sd.getObjects();
        StudyData studyData;
        Map<String, Set<ObjectData>> missingImages = new TreeMap<>();

        for (int i = 0; i < m_devices.length; i++) {
            if (!device.equals(m_devices[i])) {
                studyData = m_studyData.get(m_devices[i]);
                hubObjects = studyData.getObjects();
                // getObjects builds a new set on each call, so removeAll does not alter the stored
                // series data.
                hubObjects.removeAll(studyObjects);
                missingImages.put(m_devices[i], hubObjects);
            }
        }
        return missingImages;
    }

    /**
     * Returns cumulated interpretation result status of study on selected device
     * @param device
     * @return cumulated interpretation result status of study on device
     */
    public int getCumulatedStatus(String device) {
        StudyData sd = m_studyData.get(device);
        return sd == null ? 0 : sd.getCumulatedStatus();
    }

    /**
     * Returns number of interpretations of study on selected device
     * @param device
     * @return number of interpretations
     */
    public int getNumberOfInterpretations(String device) {
        StudyData sd = m_studyData.get(device);
        return sd == null ? 0 : sd.getNumberOfInterpretations();
    }

    /**
     * Returns score of the study on a device,
     * calculated the same way for all devices having the study
     * @param device
     * @return cummulated score, at least zero
     */
    public int getScores(String device) {
        StudyData sd = m_studyData.get(device);
        return sd == null ? 0 : sd.getScore();
    }

    /**
     * Checks whether the study is obsolete at the target device,
     * forwarding the call towards the target via RMI if it is not this device
     * @param context
     * @param study
     * @param target
     * @return TRUE or FALSE, depending on the provided input data
     * @throws IMException
     * @throws SQLException
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws RMIException
     */
    public static Boolean rmiIsStudyObsoleteAt(RMIContext context, String study, String target)
            throws IMException, SQLException, IOException, ClassNotFoundException, RMIException {
        if (DotcomConfig.selfId().equals(target)) {
            return ObsolescenceInfo.isStudyObsolete(study);
        } else {
            String nextDev = DotcomConfig.getConfig().getServerNameTowards(target);
            if (nextDev == null) {
                throw new IMException("No route toward target device " + target);
            }
            Helper.INFOLOG("rmiIsStudyObsoleteAt(" + study + "," + target + " ) :: "
                    + nextDev);
            return (Boolean) RMISubstitute.invokeThere(context, nextDev, StudyComparator.class,
                    "rmiIsStudyObsoleteAt", new Object[]{study, target});
        }
    }
}
