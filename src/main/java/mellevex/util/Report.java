/*
 * Builds a text "mod" file of DICOM-style tag lines for a study report (dictations,
 * interpretations, results, fingerprint and study attributes) and hands it to the external
 * processreport.sh script, which stores it. putrep either calls putReport locally or forwards the
 * report as POST data to a proxy device. putReport checks that the study exists, loads the study's
 * tag values through fillStudyPrps, checks the lock, records the interpretations that existed
 * before the save, and then lets CreateReportSOPI assemble and submit the mod. The report
 * Properties object is shared and changed along the way, because generated SOP Instance UIDs are
 * written back into it, so createDictationMod must run before createInterpretationMod.
 * getReportLock serves lock requests, and rmiImportReport imports a ready-made mod either locally
 * or on the study's owner device.
 */
package mellevex.util;

import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.LockException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyReportEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.GetpbsToolbox;
import mellevex.jsputil.LocationToolbox;
import mellevex.jsputil.ReportToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.TimeStamp;
import mellevex.types.enumeration.IMTypeISTI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Mechanism to handle report importing and attached files
 */
public class Report implements Serializable {
    /**
     * NotSet means a Participants setter will still accept a value; the first call fixes the mode,
     * and CreateOnly or Overwrite then decides which of the two buffers passed to addParticipants
     * receives that participant.
     */
    static enum SetMode {
        NotSet,
        CreateOnly,
        Overwrite
    }

    /**
     * Pairs the location tag text with a flag that says whether the location came from the user's
     * session instead of an explicit location ID; createInterpretationMod uses the flag to put a
     * session-derived location only into the create-only buffer.
     */
    static class LocationMod {
        String m_mod;
        boolean m_isFromSession;

        LocationMod(String mod, boolean isFromSession) {
            m_mod = mod;
            m_isFromSession = isFromSession;
        }

        String getMod() {
            return m_mod;
        }

        boolean isFromSession() {
            return m_isFromSession;
        }
    }

    /**
     * Collects the author, content timestamp, transcriber and approver of one interpretation while
     * createInterpretationMod runs through its branches, then writes all of them in one step
     * through addParticipants. Dates and times given in the session's time zone are converted
     * through TimeStamp.convertFrom before they are stored.
     */
    public static class Participants {
        String m_sessionTimeZone;

        SetMode m_authorUserSetMode = SetMode.NotSet;
        String m_authorID;
        String m_authorName;

        SetMode m_contentTimestampSetMode = SetMode.NotSet;
        String m_contentDate;
        String m_contentTime;

        SetMode m_tscriberUserSetMode = SetMode.NotSet;
        String m_tscriberID;
        String m_tscriberName;
        String m_tscriberDate;
        String m_tscriberTime;

        String m_approverID;
        String m_approverName;
        String m_approverDate;
        String m_approverTime;

        public Participants(Session session) {
            // A null session leaves the zone null, and the setters then store dates and times
            // unchanged.
            m_sessionTimeZone = (session == null) ? null : session.getTimeZone();
        }

        public void setAuthor(String id, String name, boolean createOnly) {
            // The first call wins: after setAuthor(a, A, false), a later setAuthor(b, B, true)
            // keeps a and A with Overwrite. Because of this, branches that run earlier in
            // createInterpretationMod take priority over the create-only defaults set later.
            if (m_authorUserSetMode != SetMode.NotSet) {
                return;
            }
            m_authorID = id;
            m_authorName = name;
            m_authorUserSetMode = (createOnly) ? SetMode.CreateOnly : SetMode.Overwrite;
        }

        public void setContentTimestamp(String date, String time, boolean createOnly) {
            if (m_contentTimestampSetMode != SetMode.NotSet) {
                return;
            }

            if (m_sessionTimeZone != null) {
                // Date and time are joined with an underscore into one TimeStamp string, shifted
                // from the session zone, and then split again into DA and TM parts.
                TimeStamp ts = new TimeStamp(date + "_" + time);
                ts.convertFrom(m_sessionTimeZone);
                m_contentDate = ts.getDA();
                m_contentTime = ts.getTM();
            } else {
                m_contentDate = date;
                m_contentTime = time;
            }

            m_contentTimestampSetMode = (createOnly) ? SetMode.CreateOnly : SetMode.Overwrite;
        }

        public void setTranscriber(String id, String name, String date, String time, boolean createOnly) {
            // Same first-call-wins rule as setAuthor; the date and time passed in become the
            // participation datetime.
            if (m_tscriberUserSetMode != SetMode.NotSet) {
                return;
            }

            if (m_sessionTimeZone != null) {
                TimeStamp ts = new TimeStamp(date + "_" + time);
                ts.convertFrom(m_sessionTimeZone);
                m_tscriberDate = ts.getDA();
                m_tscriberTime = ts.getTM();
            } else {
                m_tscriberDate = date;
                m_tscriberTime = time;
            }

            m_tscriberID = id;
            m_tscriberName = name;
            m_tscriberUserSetMode = (createOnly) ? SetMode.CreateOnly : SetMode.Overwrite;
        }

        /**
         * Has no set-mode guard, so each call replaces the previous approver; addParticipants
         * always writes the approver to the overwrite buffer.
         */
        public void setApprover(String id, String name, String date, String time) {
            m_approverID = id;
            m_approverName = name;

            if (m_sessionTimeZone != null) {
                TimeStamp ts = new TimeStamp(date + "_" + time);
                ts.convertFrom(m_sessionTimeZone);
                m_approverDate = ts.getDA();
                m_approverTime = ts.getTM();
            } else {
                m_approverDate = date;
                m_approverTime = time;
            }
        }

        /**
         * The approver always goes to overWriteMod, and only when a name is set. The author,
         * content timestamp and transcriber each go to the buffer their set mode names, and a
         * NotSet entry writes nothing.
         */
        public void addParticipants(StringBuilder overWriteMod, StringBuilder createOnlyMod) {
            appendApprover(overWriteMod);

            if (m_authorUserSetMode == SetMode.CreateOnly) {
                appendAuthorObserver(createOnlyMod);
            } else if (m_authorUserSetMode == SetMode.Overwrite) {
                appendAuthorObserver(overWriteMod);
            }

            if (m_contentTimestampSetMode == SetMode.CreateOnly) {
                appendContentTimestamp(createOnlyMod);
            } else if (m_contentTimestampSetMode == SetMode.Overwrite) {
                appendContentTimestamp(overWriteMod);
            }

            if (m_tscriberUserSetMode == SetMode.CreateOnly) {
                appendParticipant(createOnlyMod);
            } else if (m_tscriberUserSetMode == SetMode.Overwrite) {
                appendParticipant(overWriteMod);
            }
        }

        void appendContentTimestamp(StringBuilder mod) {
            // Content Date (0008,0023) and Content Time (0008,0033) lines, indented to sit inside
            // the caller's item.
            mod.append("  (0008,0023) DA [" + m_contentDate + "]\n");
            mod.append("  (0008,0033) TM [" + m_contentTime + "]\n");
        }

        /**
         * Writes an Author Observer Sequence (0040,A078) with one item: an empty institution name,
         * an empty institution code sequence, observer type PSN, and the person name. Its Person
         * Identification Code Sequence holds an item only when m_authorID is non-null, with the ID
         * as code value, ERAD_USERID_ISSUER as scheme designator and the name as code meaning. The
         * leading spaces mark how deeply each line is nested.
         */
        void appendAuthorObserver(StringBuilder mod) {
            mod.append("(0040,A078) SQ\n");
            mod.append(" (fffe,e000) na # item begin\n");
            mod.append("  (0008,0080) LO []\n");
            mod.append("  (0008,0082) SQ\n");
            mod.append("  (fffe,e0dd) na # sequence end\n");
            mod.append("  (0040,A084) CS [PSN]\n");
            mod.append("  (0040,A123) PN [" + m_authorName + "]\n");

            mod.append("  (0040,1101) SQ\n");
            if (m_authorID != null) {
                mod.append("   (fffe,e000) na # item begin\n");
                mod.append("    (0008,0100) SH [" + m_authorID + "]\n");
                mod.append("    (0008,0102) SH [" + ERAD_USERID_ISSUER + "]\n");
                mod.append("    (0008,0104) LO [" + m_authorName + "]\n");
                mod.append("   (fffe,e00d) na # item end\n");
            }
            mod.append("  (fffe,e0dd) na # sequence end\n");

            mod.append(" (fffe,e00d) na # item end\n");
            mod.append("(fffe,e0dd) na # sequence end\n");
        }

        /**
         * Same layout as appendAuthorObserver, but under the Participant Sequence (0040,A07A) with
         * participation type ENT. The participation DT is date and time joined with no separator,
         * so "YYYYMMDD" and "hhmmss" give "YYYYMMDDhhmmss".
         */
        void appendParticipant(StringBuilder mod) {
            mod.append("(0040,A07A) SQ\n");
            mod.append(" (fffe,e000) na # item begin\n");
            mod.append("  (0008,0080) LO []\n");
            mod.append("  (0008,0082) SQ\n");
            mod.append("  (fffe,e0dd) na # sequence end\n");
            mod.append("  (0040,A080) CS [ENT]\n");
            mod.append("  (0040,A082) DT [" + m_tscriberDate + m_tscriberTime + "]\n");
            mod.append("  (0040,A084) CS [PSN]\n");
            mod.append("  (0040,A123) PN [" + m_tscriberName + "]\n");

            mod.append("  (0040,1101) SQ\n");
            if (m_tscriberID != null) {
                mod.append("   (fffe,e000) na # item begin\n");
                mod.append("    (0008,0100) SH [" + m_tscriberID + "]\n");
                mod.append("    (0008,0102) SH [" + ERAD_USERID_ISSUER + "]\n");
                mod.append("    (0008,0104) LO [" + m_tscriberName + "]\n");
                mod.append("   (fffe,e00d) na # item end\n");
            }
            mod.append("  (fffe,e0dd) na # sequence end\n");

            mod.append(" (fffe,e00d) na # item end\n");
            mod.append("(fffe,e0dd) na # sequence end\n");
        }

        void appendApprover(StringBuilder mod) {
            // Without an approver name no Verifying Observer Sequence is written, even if an ID or
            // a date was set.
            if (m_approverName == null) {
                return;
            }

            // Verifying Observer Sequence (0040,A073): the organization is fixed to "IM", the
            // verification DT is date and time joined, and the identification code item is added
            // only when an approver ID exists.
            mod.append("(0040,A073) SQ\n");
            mod.append(" (fffe,e000) na # item begin\n");
            mod.append("  (0040,A027) LO [IM]\n");
            mod.append("  (0040,A030) DT [" + m_approverDate + m_approverTime + "]\n");
            mod.append("  (0040,A075) PN [" + m_approverName + "]\n");

            mod.append("  (0040,A088) SQ\n");
            if (m_approverID != null) {
                mod.append("   (fffe,e000) na # item begin\n");
                mod.append("    (0008,0100) SH [" + m_approverID + "]\n");
                mod.append("    (0008,0102) SH [" + ERAD_USERID_ISSUER + "]\n");
                mod.append("    (0008,0104) LO [" + m_approverName + "]\n");
                mod.append("   (fffe,e00d) na # item end\n");
            }
            mod.append("  (fffe,e0dd) na # sequence end\n");

            mod.append(" (fffe,e00d) na # item end\n");
            mod.append("(fffe,e0dd) na # sequence end\n");
        }
    }

    private static final long serialVersionUID = 1;

    /**
     * Created on first use by initDebugLog; until then debugLog drops every message.
     */
    private static Syslog debugLogger = null;

    // SOP Instance UIDs
    private static final String RESULTS_UID_ROOT = "1.2.826.0.1.3680043.2.93.12";

    private static final String INTERPRETATION_UID_ROOT = "1.2.826.0.1.3680043.2.93.13";

    private static final String DICTATION_UID_ROOT = "1.2.826.0.1.3680043.2.93.14";

    /**
     * Written as Instance Creator UID (0008,0014) on each newly created dictation item.
     */
    private static final String CREATOR_UID = "1.2.826.0.1.3680043.2.93.6.1";

    /**
     * Written as the coding scheme designator (0008,0102) next to every author, transcriber and
     * approver ID.
     */
    public static String ERAD_USERID_ISSUER = "99ERADREGID";

    private static void initDebugLog() {
        // Not synchronized; putReport and putrep call it on entry.
        if(null == debugLogger) {
            debugLogger = new Syslog("Report", 0, IMEnvBase.getEnv("LOG_FACILITY"));
        }
    }

    private static void debugLog(String str) {
        if((null != debugLogger) && (null != str)) {
            // Messages go to syslog at level 7; null strings are skipped.
            debugLogger.syslog(7, str);
        }
    }

    private static void errorLog(String str) {
        // The class name is passed as the log source.
        Helper.ERRORLOG("mellevex.util.Report", str);
    }

    // Generates SOP Instance UID
    private static String createSOPIUID(String UID_ROOT) {
        // Current date time
        String cdatetime = Helper.longToDateTime(System.currentTimeMillis());

        // Obtain a unique identifier from the system
        String counter = String.valueOf(Helper.getCounter());

        // The UID is root, current datetime string and counter joined by dots: root "R", time "T"
        // and counter 42 give "R.T.42". Two calls stay distinct as long as Helper.getCounter
        // returns a different value.
        return UID_ROOT + "." + cdatetime + "." + counter;
    }


    /**
    * Reads the values of a study from the DB
    * @param study study to get values for
    * @param DBvalues - properties containing values obtained from DB
    * @param VRs - properties containing the value representations
    * @return prp - properties containing values of Study in DB
    */
    public static Properties fillStudyPrps(String study, Properties DBvalues, Properties VRs) throws java.sql.SQLException, IMException {
        // Maps a study-table column name to its tag, built from the field dictionary; Dt and Du
        // columns get two entries, the name plus "DA" and the name plus "TM".
        Properties DBnames = new Properties();

        Properties prp = null;

        // Values are read from the study's source database, while the object table below is
        // queried with the study UID as given.
        String sourceStudy = StudyToolbox.getSourceStudyDB(study);

        String studyTbl = IMEnvBase.getEnv("STUDYTBL");

        String objectTbl = ObjectDB.MAPPEDOBJTABLE;

        // Selects the tag mapping for study-table fields whose MODFLAG is empty, plus the modality
        // column of the mapped object table, and only rows that have a tag.
        String sqlstring = "select DBNAME,DICOMTAG,VR from " +
                IMEnvBase.getEnv("FIELDSTBL") + " natural join " + IMEnvBase.getEnv("TABLESTBL") +
                " where DICOMTAG<>'' and ((TABLENAME='" + studyTbl + "' and MODFLAG='') OR (TABLENAME='" + objectTbl + "' and DBNAME='OMODALITY'))";

        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(sqlstring);
                ResultSet rs = sps.executeQuery()) {
            while (rs.next()) {
                String vr = rs.getString("VR");
                String name = rs.getString("DBNAME");
                String tag = rs.getString("DICOMTAG");
                // An all-upper-case VR is a plain tag. The mixed-case VRs "Dt" and "Du" mark one
                // column that holds both date and time, and their tag field names two tags joined
                // by "_".
                if ((vr != null) && (name != null) && (tag != null) && !"".equals(vr) && vr.equals(vr.toUpperCase())) {
                    VRs.setProperty(tag, vr);
                    DBnames.setProperty(name, tag);
                } else if ((vr != null) && (name != null) && (tag != null) && ("Dt".equals(vr) || "Du".equals(vr))) {
                    int p = tag.indexOf("_");
                    if (p == -1) {
                        continue;
                    }
                    // "(0008,0020_0008,0030)" splits at "_" into "0008,0020" (VR DA) and
                    // "0008,0030" (VR TM); a tag without "_" is skipped.
                    String dateTag = tag.substring(0, p).replace("(", "");
                    String timeTag = tag.substring(p + 1).replace(")", "");
                    VRs.setProperty(dateTag, "DA");
                    VRs.setProperty(timeTag, "TM");
                    DBnames.setProperty(name + "DA", dateTag);
                    DBnames.setProperty(name + "TM", timeTag);
                }
            }
        }

        // Reads the single study row whose STYIUID is the source study; if there are several, only
        // the first is used.
        try (SmartPreparedStatement psStudy = EPDBConnector.getCachedSpsWithParams("select * from " + studyTbl + " where STYIUID=?", sourceStudy);
                ResultSet rsStudy = psStudy.executeQuery()) {
            if (rsStudy.next()) {
                prp = new Properties();
                ResultSetMetaData rsmd = rsStudy.getMetaData();
                int colnum = rsmd.getColumnCount();
                for (int i = 1; i <= colnum; i++) {
                    String strVal = rsStudy.getString(i);
                    if (strVal != null) {
                        // A single trailing backslash is cut off, so "CT\" becomes "CT"; a value
                        // such as "CT\MR\" keeps its inner backslash and becomes "CT\MR".
                        if (strVal.endsWith("\\")) {
                            strVal = strVal.substring(0, strVal.length() - 1);
                        }
                        prp.setProperty(rsmd.getColumnName(i), strVal);
                        String tag = DBnames.getProperty(rsmd.getColumnName(i));
                        if (tag != null) {
                            // Every non-null column goes into prp by column name; only mapped
                            // columns also go into DBvalues by tag.
                            DBvalues.setProperty(tag, strVal);
                        } else {
                            // Tag does not correspond to a value, so check if there is a DT_DU tag
                            String dateTag = DBnames.getProperty(rsmd.getColumnName(i) + "DA");
                            String timeTag = DBnames.getProperty(rsmd.getColumnName(i) + "TM");
                            if ((dateTag != null) && (timeTag != null)) {
                                // The combined value is parsed by TimeStamp and split by
                                // IMTypeDA_TM.parseDateTime into [date, time], which go under the
                                // two tags.
                                TimeStamp ts = new TimeStamp(strVal);
                                String[] da_tm_array = IMTypeDA_TM.parseDateTime(ts.getDA_TM());
                                DBvalues.setProperty(dateTag, da_tm_array[0]);
                                DBvalues.setProperty(timeTag, da_tm_array[1]);
                            }
                        }
                    }
                }
            }
        }

        if (prp == null) {
            // A missing study row returns null; putReport reads that as "study not in database"
            // and falls back to the other study UID.
            return null;
        }

        // Maps the object table for this study before its objects are queried.
        ObjectDB.mapObjectTable(study);
        String pbrSOPClass = IMEnvBase.getEnv("PBREPORT_SOPCLASS");
        String minSopI = prp.getProperty("MINSOPIUID");
        String modality = null;
        // Looks at the object with the study's MINSOPIUID and at any object of the configured PB
        // report SOP class.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSpsWithParams(
                    "select SOPCLUID, OMODALITY from " + objectTbl + " where STYIUID=? AND ( SOPIUID=? OR SOPCLUID=? )",
                    study, minSopI, pbrSOPClass);

                ResultSet rsMody = sps.executeQuery();) {
            while (rsMody.next()) {
                String sopClass = rsMody.getString("SOPCLUID");
                String mody = rsMody.getString("OMODALITY");
                if ((mody != null) && !"".equals(mody)) {
                    // A report-class object with a modality clears any modality found so far and
                    // ends the loop, so OMODALITY is then left as the study row has it; otherwise
                    // the first non-empty modality is used.
                    if (pbrSOPClass.equals(sopClass)) {
                        modality = null;
                        break;
                    } else if (modality == null) {
                        modality = mody;
                    }
                }
            }
        }
        if (modality != null) {
            prp.setProperty("OMODALITY", modality);
            String tag = DBnames.getProperty("OMODALITY");
            if(tag != null) {
                DBvalues.setProperty(tag, modality);
            }
        }
        // Study Instance UID is always the source study with VR UI; putReport overwrites it with
        // the proposed study when the study was merged.
        DBvalues.setProperty("0020,000d", sourceStudy);
        VRs.setProperty("0020,000d", "UI");
        return prp;
    }


    /**
     * The character at index i of convChars is replaced by convStr[i]: a newline becomes backslash
     * and "n", and a backslash becomes two backslashes.
     */
    private static String convChars = "\n\\";

    private static String[] convStr = { "\\n", "\\\\" };

    // Escapes newlines and backslashes of a value for the mod file
    private static String modEncode(String src) {
        // Null passes through as null; each value then stays on one mod line because no raw
        // newline is left in it.
        if(src == null) {
            return null;
        }

        StringBuffer dest = new StringBuffer();
        for(int i = 0; i < src.length(); i++) {
            int pos = convChars.indexOf(src.charAt(i));
            if(pos != -1) {
                dest.append(convStr[pos]);
            } else {
                dest.append(src.charAt(i));
            }
        }
        return dest.toString();
    }

    /**
    * Create Mod from properties
    * @param DBvalues - properties containing values obtained from DB
    * @param VRs - properties containing the value representations
    * @return
    */
    private static String createModFromPrps(Properties DBvalues, Properties VRs) {
        StringBuffer strMod = new StringBuffer();
        // Returns an empty string when either Properties is null.
        if((DBvalues == null) || (VRs == null)) {
            return "";
        }

        // Tag order follows the Properties enumeration, not the order of insertion; tags that lack
        // a value or a VR are skipped.
        for(Enumeration<?> e = DBvalues.propertyNames(); e.hasMoreElements();) {
            String tag = (String)e.nextElement();
            String value = DBvalues.getProperty(tag);
            String vr = VRs.getProperty(tag);
            if((vr != null) && (value != null)) {
                String encValue = modEncode(value);
                // Produces lines such as "(0020,000d) UI [value]".
                strMod.append("(" + tag + ") " + vr + " [" + encValue + "]\n");
            }
        }
        return strMod.toString();
    }


    /**
     * Turns a string into bytes with the platform default charset and writes three bytes to os for
     * each group of four input bytes, taking the low six bits of each group byte.
     */
    public static void decodeSound(String snd, FileOutputStream os) {
        try {
            byte[] src = snd.getBytes();
            int length = src.length;
            byte[] dw = new byte[3];
            // A group starting at i is used only while i + 4 is below the length: 9 bytes give
            // groups at 0 and 4 and write 6 bytes.
            for(int i = 0; i + 4 < length; i = i + 4) {
                dw[0] = (byte)(src[i] & 0x3f | (src[i + 1] & 3) << 6);
                dw[1] = (byte)((src[i + 1] & 0x3c) >> 2 | (src[i + 2] & 0xf) << 4);
                dw[2] = (byte)((src[i + 2] & 0x30) >> 4 | (src[i + 3] & 0x3f) << 2);
                os.write(dw);
            }
        } catch(Throwable e) {
        }
    }


    /**
     * Writes the PB Dictation Sequence for every interpretation that has an uploaded sound file.
     * It must run before createInterpretationMod, because it fills INTn_SOPIUID, INTn_CREATED and
     * INTn_SOUND_SOPIUID in prpReport, and those keys decide whether an interpretation is new and
     * whether it gets a sound reference.
     */
    private static void createDictationMod(Session session, Properties prpReport, StringBuffer reportMod) {
        String numOfInterpretations = prpReport.getProperty("NUM_OF_INTERPRETATIONS");
        debugLog("createDictationMod");
        int intNum = 0;
        try {
            // A missing or non-numeric count leaves intNum at 0, and nothing is written.
            intNum = Integer.parseInt(numOfInterpretations);
        } catch(Throwable t) {
        }

        if(intNum <= 0) {
            return;
        }

        // Uses server time, not session time; the first eight characters are taken as the date and
        // the rest as the time.
        String cdatetime = Helper.longToDateTime(System.currentTimeMillis());
        String cdate = cdatetime.substring(0, 8);
        String ctime = cdatetime.substring(8);

        // Build the Dictation Sequence
        StringBuffer mod = new StringBuffer();
        for(int i = 0; i < intNum; i++) {
            String soundFileName = prpReport.getProperty("INT" + i + "_SOUND_FILE");
            debugLog("createDictationMod : " + soundFileName + " [ " + i + " ] ");
            if(soundFileName != null) {
                // Without the Dictate right, the sound keys are removed from prpReport so that
                // createInterpretationMod adds no sound reference, and the file is left out.
                if(!session.getRights().hasRight(PacsRight.Dictate)) {
                    Helper.ERRORLOG("Report", "Dictation was recevied from user " + session.getUser().getUserId() + " having no right to dictate");
                    prpReport.remove("INT" + i + "_SOUND_FILE");
                    prpReport.remove("INT" + i + "_SOUND_SOPIUID");
                    continue;
                } else {
                    String soundSOPI = prpReport.getProperty("INT" + i + "_SOUND_SOPIUID");
                    String interpretationSOPI = prpReport.getProperty("INT" + i + "_SOPIUID");
                    // An interpretation that has a dictation but no UID yet gets a new one here
                    // and is marked as created, so createInterpretationMod treats it as new.
                    if(interpretationSOPI == null) {
                        interpretationSOPI = createSOPIUID(INTERPRETATION_UID_ROOT);
                        prpReport.setProperty("INT" + i + "_SOPIUID", interpretationSOPI);
                        prpReport.setProperty("INT" + i + "_CREATED", "true");
                    }

                    debugLog("interpretationSOPI : " + interpretationSOPI + "; soundSOPI : " + soundSOPI);

                    // A new sound gets a new UID plus creation date, time and creator UID; a known
                    // sound repeats only its UID, the file and the interpretation link.
                    if(soundSOPI == null) {
                        soundSOPI = createSOPIUID(DICTATION_UID_ROOT);
                        prpReport.setProperty("INT" + i + "_SOUND_SOPIUID", soundSOPI);
                        mod.append("  (0008,0012) DA [" + cdate + "]\n");
                        mod.append("  (0008,0013) TM [" + ctime + "]\n");
                        mod.append("  (0008,0014) UI [" + CREATOR_UID + "]\n");
                        mod.append("  (0008,0018) UI [" + soundSOPI + "]\n");
                        // The OB value is written as "=" and the file path instead of a bracketed
                        // value.
                        mod.append("  (f215,100e) OB =" + soundFileName + "\n");
                        mod.append("  (f215,1035) UI [" + interpretationSOPI + "]\n");
                    } else {
                        mod.append("  (0008,0018) UI [" + soundSOPI + "]\n");
                        mod.append("  (f215,100e) OB =" + soundFileName + "\n");
                        mod.append("  (f215,1035) UI [" + interpretationSOPI + "]\n");
                    }
                }
            }
        }

        // No sequence is written when no interpretation had an accepted sound file.
        if(mod.length() == 0) {
            return;
        }

        if(mod.length() > 0) {
            reportMod.append("(f215,1033) SQ # PB Dictation Sequence\n");
            reportMod.append(" (fffe,e000) na # item begin\n");
            reportMod.append(mod);
            reportMod.append(" (fffe,e00d) na # item end\n");
            reportMod.append("(fffe,e0dd) na # sequence end\n");
        }
    }

    /**
    * Creates an ID from the current time and a counter, both in base 36
    */
    private static synchronized String createID() {
        // The ID is the millisecond time in base 36, a dot, and the counter in base 36 cut to its
        // last five digits; a counter of 36 gives "10", and 60466176 gives "100000", which is cut
        // to "00000". The method is synchronized on the class.
        long t = System.currentTimeMillis();
        String encT = Long.toString(t, 36);

        String counter = Integer.toString(Helper.getCounter(), 36);
        if(counter.length() > 5) {
            counter = counter.substring(counter.length() - 5);
        }
        return encT + "." + counter;
    }

    private static String notEmpty(String val) {
        // Maps "" to null and leaves null and other strings unchanged.
        return "".equals(val) ? null : val;
    }

    /**
    * Build the Interpretation Mod to be stored
    * @param num  - interpretation number
    * @param reportMod - stringbuffer containing Mod
    */
    private static void createInterpretationMod(Session session, Properties prpReport, int num, StringBuffer reportMod,
            Map<String, Properties> origIntMap) {

        // Reads interpretation num from the flat key scheme "INT<num>_<FIELD>" in prpReport.
        String study = prpReport.getProperty("STUDY");
        String proposedStudy = prpReport.getProperty("PROPOSED_STUDY");
        String sopInstanceUID = prpReport.getProperty("INT" + num + "_SOPIUID");
        // The state of this interpretation before the save, keyed by sopiuid; null for a new
        // interpretation or when parsing the old report failed.
        Properties origInter = origIntMap.get(sopInstanceUID);
        String newInterpretation = prpReport.getProperty("INT" + num + "_CREATED", "false");
        String textFileName = prpReport.getProperty("INT" + num + "_TEXT_FILE");
        String textHtmlFileName = prpReport.getProperty("INT" + num + "_TEXT_HTML_FILE");
        String textChecksum = prpReport.getProperty("INT" + num + "_TEXT_CHECKSUM");
        String noteFileName = prpReport.getProperty("INT" + num + "_NOTE_FILE");

        String status = prpReport.getProperty("INT" + num + "_STATID");
        // A main status key is translated through IMTypeISTI.MAIN_STATUS_2_STATUS_ID; a status the
        // map lacks passes unchanged.
        if (IMTypeISTI.MAIN_STATUS_2_STATUS_ID.containsKey(status)) {
            status = IMTypeISTI.MAIN_STATUS_2_STATUS_ID.get(status);
        }

        // Defaults: type AMENDMENT; an empty normality or BI-RADS code means that tag is not
        // written.
        String typeid = prpReport.getProperty("INT" + num + "_TYPEID", "AMENDMENT");
        String normality = prpReport.getProperty("INT" + num + "_NORMALITY", "");
        String biRadsCode = prpReport.getProperty("INT" + num + "_BI_RADS", "");
        String figure = prpReport.getProperty("INT" + num + "_FIGURE");
        String author = notEmpty(prpReport.getProperty("INT" + num + "_AUTHOR"));
        String authorID = notEmpty(prpReport.getProperty("INT" + num + "_AUTHORID"));
        // Keeps the author as submitted, before it may fall back to the current user, so later
        // comparisons with the original react only to an author the client sent.
        String editedAuthor = author;
        String locationID = prpReport.getProperty("INT" + num + "_LOCATION");
        boolean shouldClearLocation = false;
        // Without an explicit location, a location is looked up only for a new interpretation or a
        // changed author. Radiologist entries are matched by name in index 0, and index 3 is their
        // location ID. If the matched radiologist has no location and the interpretation already
        // existed, the old location is cleared instead.
        if (locationID == null) {
            if (origInter == null || (author != null && !author.equals(origInter.getProperty("author")))) {
                List<String[]> rads = GetpbsToolbox.getRadiologists(true, true);
                for (String[] radPrps : rads) {
                    if (author != null && author.equals(radPrps[0])) {
                        if (radPrps[3] == null) {
                            if (origInter != null) {
                                //Old report has a location but new does not
                                shouldClearLocation = true;
                            }
                        } else {
                            locationID = radPrps[3];
                        }
                        break;
                    }
                }
            }
        }
        Properties currentUser = null;
        String currentUserName = null;
        String currentUserID = null;
        try {
            // An SQL failure is logged and leaves the current user's name and ID null. An empty
            // USERNAME falls back to USERID, and an empty RADIOLOGISTID becomes null.
            currentUser = Helper.getUserInfo(session.getUser().getUserId());
            currentUserName = currentUser.getProperty("USERNAME", "");
            if ("".equals(currentUserName)) {
                currentUserName = currentUser.getProperty("USERID");
            }
            currentUserID = currentUser.getProperty("RADIOLOGISTID");
            if ("".equals(currentUserID)) {
                currentUserID = null;
            }
        } catch (java.sql.SQLException sqlEx) {
            Helper.ERRORLOG("Helper.putReport", "SQL exception while getting data about signed on user: " + sqlEx.getMessage());
        }
        if (author == null) {
            // A missing author defaults to the signed-on user.
            try {
                author = currentUserName;
                authorID = currentUserID;
            } catch (Throwable t) {
            }
        }

        String tscriber = notEmpty(prpReport.getProperty("INT" + num + "_TSCRIBER"));
        String tscriberID = notEmpty(prpReport.getProperty("INT" + num + "_TSCRIBERID"));

        String approver = notEmpty(prpReport.getProperty("INT" + num + "_APPROVER"));
        String approverID = notEmpty(prpReport.getProperty("INT" + num + "_APPROVERID"));

        String soundSOPIUID = notEmpty(prpReport.getProperty("INT" + num + "_SOUND_SOPIUID"));
        String date = notEmpty(prpReport.getProperty("INT" + num + "_DATE"));
        String time = notEmpty(prpReport.getProperty("INT" + num + "_TIME"));
        // "true" means the client-supplied date, time and author take priority over the values set
        // later.
        String overrideRecorded = prpReport.getProperty("INT" + num + "_OVERRIDE_RECORDED", "false");
        String impressionFileName = null;
        // The results impression counts as transcribed text only for interpretation 0.
        if (num == 0) {
            impressionFileName = prpReport.getProperty("RESULTS_IMPRESSION_FILE");
        }

        boolean bOverrideRecorded = "true".equals(overrideRecorded);
        // New when createDictationMod marked it as created, or when no SOP UID exists yet.
        boolean bIsNew =  "true".equals(newInterpretation) || (null == sopInstanceUID);
        boolean bHasReportRight = session.getRights().hasRight(PacsRight.Report);
        boolean bHasTranscribeRight = session.getRights().hasRight(PacsRight.Transcribe);
        boolean bHasDictateRight = session.getRights().hasRight(PacsRight.Dictate);
        // The proposed study, when given, is the study the report is stored into; it forms the
        // sound reference.
        String targetStudy = (proposedStudy == null) ? study : proposedStudy;

        debugLog("createInterpretationMod : " + num);

        // Cannot save interpretation yet!
        if(status == null) {
            // Without a status nothing is written for this interpretation, even when text or a
            // dictation exists.
            return;
        }

        // Now in the session's time zone; used as the default for content, transcriber and
        // approver times.
        TimeStamp nowTS = new TimeStamp(true, session);
        String cdate = nowTS.getDA();
        String ctime = nowTS.getTM();

        // mod holds lines that overwrite stored values; createOnlyMod is later wrapped into the
        // (f215,1041) Create Only Sequence inside the same item.
        StringBuilder mod = new StringBuilder(512);
        StringBuilder createOnlyMod = new StringBuilder(256);

        boolean bAuthorSet = false;

        // File.length is 0 for a missing file, so only a non-empty text or impression file counts
        // as transcribed.
        boolean bTranscribed = ((textFileName != null) && (new File(textFileName)).length() > 0)
                || ((impressionFileName != null) && (new File(impressionFileName)).length() > 0);

        Participants participants = new Participants(session);

        // Clearing writes the location tags with empty ID, name and address; otherwise the
        // explicit ID is tried first and the session location second.
        LocationMod locationMod = shouldClearLocation ? new LocationMod(Report.getLocationMod((IMProperties) null), false) :
            getLocationMod(session, locationID);
        // When shouldClearLocation is false, this also guards against locationMod being null
        // before it is read below.
        boolean hasLocationInfo = shouldClearLocation || locationMod != null && locationMod.getMod() != null;

        // Override: the client's date and time become the content timestamp and the author is
        // forced with Overwrite. A location from the session is create-only, and an explicit or
        // cleared one overwrites.
        if (bOverrideRecorded) {
            participants.setContentTimestamp(date, time, false);
            participants.setAuthor(authorID, author, false);
            if (hasLocationInfo) {
                if (locationMod.isFromSession()) {
                    createOnlyMod.append(locationMod.getMod());
                } else {
                    mod.append(locationMod.getMod());
                }
            }

            if(tscriber != null) {
                participants.setTranscriber(tscriberID, tscriber, cdate, ctime, false);
            }
        }

        debugLog("createInterpretationMod : soundSOPIUID = " + soundSOPIUID);
        // A dictation needs the Dictate right. It sets the content timestamp to now unless the
        // override branch already did, and adds the recorded sound reference
        // "targetStudy/soundSOPIUID" together with the sound UID.
        if (soundSOPIUID != null && bHasDictateRight) {
            String soundReference = targetStudy + "/" + soundSOPIUID;
            if (!bOverrideRecorded) {
                participants.setContentTimestamp(cdate, ctime, false);
            }
            participants.setAuthor(authorID, author, false);
            if (hasLocationInfo) {
                if (locationMod.isFromSession()) {
                    createOnlyMod.append(locationMod.getMod());
                } else {
                    mod.append(locationMod.getMod());
                }
            }
            mod.append("(4008,0103) LO ["+soundReference+"]\n");
            mod.append("(f215,1036) UI ["+soundSOPIUID+"]\n");
        }

        if (bTranscribed) {
            // The content timestamp is set here only when neither an override nor a dictation has set it
            if (!bOverrideRecorded && soundSOPIUID == null) {
                participants.setContentTimestamp(cdate, ctime, true);
            }
            // An explicitly named transcriber overwrites; otherwise the current user is recorded
            // as create-only transcriber, but only with the Transcribe right.
            if (tscriber != null) {
                participants.setTranscriber(tscriberID, tscriber, cdate, ctime, false);
            } else if (bHasTranscribeRight) {
                participants.setTranscriber(currentUserID, currentUserName, cdate, ctime, true);
            }
            // An author that differs from the original overwrites, together with its location. Any
            // other author is create-only, and a cleared location still goes to the overwrite part
            // so that the old values are emptied.
            if (editedAuthor != null && origInter != null && !editedAuthor.equals(origInter.getProperty("author"))) {
                participants.setAuthor(authorID, author, false);
                if (hasLocationInfo) {
                    if (locationMod.isFromSession()) {
                        createOnlyMod.append(locationMod.getMod());
                    } else {
                        mod.append(locationMod.getMod());
                    }
                }
            } else if (author != null) {
                participants.setAuthor(authorID, author, true);
                if (hasLocationInfo) {
                    if (shouldClearLocation) {
                        mod.append(locationMod.getMod());
                    } else {
                        createOnlyMod.append(locationMod.getMod());
                    }
                }
            }
        }

        // status is non-null after the early return above, so this block always runs.
        if (null != status) {
            // APPROVED status is only written for users with the report right
            if (!"APPROVED".equals(status) || bHasReportRight) {
                mod.append("(4008,0212) CS [" + status + "]\n");
            }
            // The approver is the submitted one, else the current user, else the author; the ID
            // comes from the same source as the name.
            if ("APPROVED".equals(status) && bHasReportRight) {
                String appID = approverID;
                String appName = approver;
                if (appName == null) {
                    if (currentUserName != null) {
                        appID = currentUserID;
                        appName = currentUserName;
                    } else {
                        appID = authorID;
                        appName = author;
                    }
                }
                participants.setApprover(appID, appName, cdate, ctime);
            }

            // If the status is beyond CREATED, add the author as create-only data
            if (!"CREATED".equals(status) && !bAuthorSet && author != null) {
                // Has no effect when an earlier branch already set the author.
                participants.setAuthor(authorID, author, true);
                if (hasLocationInfo) {
                    createOnlyMod.append(locationMod.getMod());
                }
            }
        }

        // Other data that my or may not be prsent in the property list
        if (figure != null) {
            // The figure is URL-encoded as UTF-8 before it is stored as LT.
            String ueFig = Helper.URLEncodeUTF8(figure);
            mod.append("(f215,1003) LT [" + ueFig + "]\n");
        }

        // Note, text and HTML text are passed by reference as "FILE:" plus path, and only when the
        // file exists.
        if ((noteFileName != null) && (new File(noteFileName)).exists()) {
            mod.append("(4008,4000) ST [FILE:" + noteFileName + "]\n");
        }

        if ((textFileName != null) && (new File(textFileName)).exists()) {
            mod.append("(4008,010b) ST [FILE:" + textFileName + "]\n");
        }

        if ((textHtmlFileName != null) && (new File(textHtmlFileName)).exists()) {
            mod.append("(f215,100c) ST [FILE:" + textHtmlFileName + "]\n");
        }

        if (textChecksum != null) {
            mod.append("(f215,100d) LO [" + textChecksum + "]\n");
        }

        if (!"".equals(normality)) {
            mod.append("(f215,1006) CS [" + normality + "]\n");
        }

        if (!"".equals(biRadsCode)) {
            mod.append("(f215,1007) CS [" + biRadsCode + "]\n");
        }

        // A new interpretation gets its SOP UID, a fresh interpretation ID and its type as
        // create-only data, and the UID is written back to prpReport. An existing one is
        // identified by its UID only when something else was written, so an unchanged
        // interpretation produces no item.
        if (bIsNew) {
            if (sopInstanceUID == null) {
                sopInstanceUID = createSOPIUID(INTERPRETATION_UID_ROOT);
            }
            String intID = createID();
            prpReport.setProperty("INT"+num+"_SOPIUID", sopInstanceUID);
            createOnlyMod.append("(0008,0018) UI [" + sopInstanceUID + "]\n");
            createOnlyMod.append("(4008,0200) SH [" + intID + "]\n");
            createOnlyMod.append("(4008,0210) CS [" + typeid + "]\n");
        } else if (mod.length() > 0) {
            mod.append("(0008,0018) UI [" + sopInstanceUID + "]\n");
        }

        // Runs last so that the set modes from every branch above are final.
        participants.addParticipants(mod, createOnlyMod);

        debugLog("createInterpretationMod : createOnlyModLength = " + createOnlyMod.length());
        if (createOnlyMod.length() > 0) {
            mod.append("(f215,1041) SQ # Create Only Sequence\n");
            mod.append(" (fffe,e000) na # item begin\n");
            mod.append(createOnlyMod);
            mod.append(" (fffe,e00d) na # item end\n");
            mod.append("(fffe,e0dd) na # sequence end\n");
        }

        // if there is anything in this intepretation put it on the list
        debugLog("createInterpretationMod : modLength = " + mod.length());
        // Each non-empty interpretation becomes one item; CreateReportSOPI wraps all items in the
        // (f215,1032) sequence.
        if (mod.length() > 0) {
            reportMod.append(" (fffe,e000) na # item begin\n");
            reportMod.append(mod);
            reportMod.append(" (fffe,e00d) na # item end\n");
        }
    }

    /**
    * Build the Results Sequence Mod (TUReport)
    * @param prpReport - properties of the report
    * @param reportMod - stringbuffer the sequence is appended to
    */
    private static void createResultsMod(Properties prpReport, StringBuffer reportMod) {
        // Builds the (f215,1031) results item from the impression text, its HTML version and its
        // checksum.
        String impressionFileName = prpReport.getProperty("RESULTS_IMPRESSION_FILE");
        String impressionHtmlFileName = prpReport.getProperty("RESULTS_IMPRESSION_HTML_FILE");
        String impressionChecksum = prpReport.getProperty("RESULTS_IMPRESSION_CHECKSUM");
        String sopInstanceUID = prpReport.getProperty("RESULTS_SOPIUID");

        StringBuffer mod = new StringBuffer();

        // Store the impression file
        if((impressionFileName != null) && (new File(impressionFileName)).exists()) {
            mod.append("(4008,0300) ST [FILE:" + impressionFileName + "]\n");
        }

        if((impressionHtmlFileName != null) && (new File(impressionHtmlFileName)).exists()) {
            mod.append("(f215,100a) ST [FILE:" + impressionHtmlFileName + "]\n");
        }

        if(impressionChecksum != null) {
            mod.append("(f215,100b) LO [" + impressionChecksum + "]\n");
        }

        // Without a results UID, a new UID and results ID (4008,0040) are created and saved in
        // prpReport, so a results item is written on the first save even with no impression. An
        // existing UID is added only when other content exists.
        if(sopInstanceUID == null) {
            sopInstanceUID = createSOPIUID(RESULTS_UID_ROOT);
            String resID = createID();
            prpReport.setProperty("RESULTS_SOPIUID", sopInstanceUID);
            mod.append("(0008,0018) UI [" + sopInstanceUID + "]\n");
            mod.append("(4008,0040) SH [" + resID + "]\n");
        } else if(mod.length() > 0) {
            mod.append("(0008,0018) UI [" + sopInstanceUID + "]\n");
        }

        // if there is anything in the results put it on the list
        if(mod.length() > 0) {
            reportMod.append("(f215,1031) SQ\n");
            reportMod.append(" (fffe,e000) na # item begin\n");
            reportMod.append(mod);
            reportMod.append(" (fffe,e00d) na # item end\n");
            reportMod.append("(fffe,e0dd) na # sequence end\n");
        }
    }

    /**
     * A null argument gives tags with empty ID, name and address, which is how
     * createInterpretationMod clears a location. A missing registered ID or name is logged and
     * gives null.
     */
    static String getLocationMod(IMProperties locationPrp) {

        String locationID = "";
        String locationName = "";
        String address = "";

        if (locationPrp != null) {
            locationID = locationPrp.getProperty("PROP_REGISTEREDID");
            if (locationID == null) {
                Helper.ERRORLOG("Location ID is null: " + Helper.toString(locationPrp));
                return null;
            }

            locationName = locationPrp.getProperty("PROP_NAME");
            if (locationName == null) {
                Helper.ERRORLOG("Location Name is null: " + Helper.toString(locationPrp));
                return null;
            }

            String zip = locationPrp.getProperty("PROP_ZIP", "");
            String city = locationPrp.getProperty("PROP_CITY", "");
            String state = locationPrp.getProperty("PROP_STATE", "");
            String addr = locationPrp.getProperty("PROP_STREETADDRESS", "");

            // Joined as zip^state^city^street; missing parts default to "", so a location with
            // none of them gives "^^^".
            address = zip + "^" + state + "^" + city + "^" + addr;
        }

        StringBuilder locationMod = new StringBuilder(256);
        // The private creator line reserves the f215 block for the element lines that follow.
        locationMod.append("(f215,0010) LO [PB group A]\n");
        locationMod.append("(f215,1082) LO [").append(locationID).append("]\n");
        locationMod.append("(f215,1083) LO [").append(locationName).append("]\n");
        locationMod.append("(f215,1084) ST [").append(address).append("]\n");
        return locationMod.toString();
    }

    /**
     * Returns the explicit location flagged as not from the session. Lookup errors count as not
     * found, and the method then falls back to the session's location, flagged as from the
     * session.
     */
    public static LocationMod getLocationMod(Session session, String locationID) {
        IMProperties location = null;
        try {
            location = LocationToolbox.getLocationData(locationID, true);
        } catch (Exception ex) {
        }

        if (location != null) {
            return new LocationMod(Report.getLocationMod(location), false);
        }

        try {
            location = LocationToolbox.getLocationData(session);
            // With no session location, null is returned; the failure is logged only when the user
            // needs a location.
            if (location == null) {
                if (LocationToolbox.isLocationNeeded(session.getUser().getUserId())) {
                    Helper.ERRORLOG("Location data could not be get for saving report [" + session.getSessionId() + "/" + session.getUser().getUserId() + "/" + session.getClientAddress().getHostAddress() + "]");
                }
                return null;
            }
        } catch (java.sql.SQLException sqlEx) {
            Helper.ERRORLOG("SQL Exception was caught when getting location data for saving report [" + session.getSessionId() + "/" + session.getUser().getUserId() + "/" + session.getClientAddress().getHostAddress() + "]: " + sqlEx.getMessage());
            return null;
        }
        return new LocationMod(Report.getLocationMod(location), true);
    }

    /**
     * Looks up a registered location, passing existingOnly through; a miss or an exception is
     * logged and gives null.
     */
    public static String getLocationMod(String registeredID, boolean existingOnly) {
        IMProperties location = null;
        try {
            location = LocationToolbox.getLocationData(registeredID, existingOnly);
            if (location == null) {
                Helper.ERRORLOG("Location data could not be get for saving report [" + registeredID + "]");
                return null;
            }
        } catch (Exception ex) {
            Helper.ERRORLOG("Exception was caught when getting location data for registered ID '" + registeredID + "': " + ex.getMessage());
            return null;
        }
        return Report.getLocationMod(location);
    }

    /**
     * Assembles the full mod in a fixed order (dictation sequence, interpretation sequence,
     * results sequence, fingerprint, study attributes), writes it to a temporary file and runs
     * processreport.sh on it. Returns the script's exit code, with 0 meaning success.
     */
    private static int CreateReportSOPI(Session session, Properties prpReport, Properties DBValues, Properties VRs,
            boolean bSetLastModified, Map<String, Properties> origIntMap) {

        int res;

        String study = prpReport.getProperty("STUDY");
        String proposedStudy = prpReport.getProperty("PROPOSED_STUDY");
        String numOfInterpretations = prpReport.getProperty("NUM_OF_INTERPRETATIONS");
        String userID = prpReport.getProperty("USERID");

        int intNum = 0;
        try {
            // Same count parsing as createDictationMod; a bad value means no interpretations.
            intNum = Integer.parseInt(numOfInterpretations);
        } catch(Throwable t) {
        }

        //create unique ID
        String pid = String.valueOf(Helper.getCounter());

        debugLog("Num of interpretations : " + intNum);

        // Create The STUDY and REPORT Mod

        StringBuffer reportMod = new StringBuffer();

        // Create the report MOD
        createDictationMod(session, prpReport, reportMod);

        // - Create the interpretation mod
        if ( intNum > 0 ) {
            StringBuffer interpretationMod = new StringBuffer();
            for(int i = 0; i < intNum; i++) {
                createInterpretationMod(session, prpReport, i, interpretationMod, origIntMap);
            }
            // The interpretation sequence is written only when at least one interpretation
            // produced an item.
            if(interpretationMod.length() > 0) {
                reportMod.append("(f215,1032) SQ\n");
                reportMod.append(interpretationMod);
                reportMod.append("(fffe,e0dd) na # sequence end\n");
            }
        }

        createResultsMod(prpReport, reportMod);

        // Add fingerprint to the dicom only if state exists.
        String fingerprint = prpReport.getProperty("FINGERPRINT");
        // The fingerprint text is written to a temporary file under TMP and referenced as UT
        // "FILE:"; an IO failure is logged and the tag is left out.
        if (fingerprint!= null) {
            try {
                File tmpStateFile = File.createTempFile("state", ".txt", new File(IMEnvBase.getEnv("TMP")));
                Helper.writeTextFile(tmpStateFile.getAbsolutePath(), fingerprint);
                reportMod.append("(f215,103a) UT [FILE:" + tmpStateFile.getAbsolutePath() + "]\n");
            } catch(java.io.IOException e) {
                Helper.ERRORLOG("Report.CreateResultsMod", Helper.throwable2String(e));
            }
        } else {
            Helper.DEBUG("Report.createResultsMod", "study fingerprint is NULL");
        }
        // Study attributes from fillStudyPrps are appended last as top-level lines.
        String owmod = createModFromPrps(DBValues, VRs);
        if (owmod != null) {
            reportMod.append(owmod);
        }

        // The name is TMP/dcmmod.PbR.<millis>.<counter>.
        String filenameMod = IMEnvBase.getEnv("TMP") + "/dcmmod.PbR." + System.currentTimeMillis() + "." + pid;

        Helper.writeTextFileISO(filenameMod, reportMod.toString(), 0);

        // Writes the same content to a fixed path as well, overwritten on every call.
        Helper.writeTextFileISO("/tmp/Report.createReportSOPI.txt", reportMod.toString(), 0);

        debugLog("filenameMod: " + filenameMod + "; study: " + study + "; proposed study: " + proposedStudy);
        // Arguments are the script, the mod path and, when present, the user ID; the environment
        // holds only HOME.
        String[] cmd = new String[userID == null ? 2 : 3];
        String[] env = new String[1];

        cmd[0] = IMEnvBase.getEnv("IFACE_HOME") + "/processreport.sh";
        cmd[1] = filenameMod;
        if (userID != null) {
            cmd[2] = userID;
        }

        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");
        RunCommandResult res0 = Helper.runCommandEx(cmd, env);
        res = res0.getExitCode();
        // A non-zero exit code is logged together with the command result and returned.
        if(res != 0) {
            errorLog("processreport.sh failed at CreateReportSOPI: " + res0);
        }

        return res;
    }

    private static void removeFile(String fileName) {
        // A null name is skipped, and a failed delete is ignored.
        try {
            if(null != fileName) {
                (new File(fileName)).delete();
            }
        } catch(Throwable t) {
        }
    }

    /**
     * Deletes the uploaded files named by IMPRESSION_FILE and by each interpretation's sound, text
     * and note keys.
     */
    private static void removeMultipartFiles(Properties prpReport) {
        // Remove the impression
        removeFile(prpReport.getProperty("IMPRESSION_FILE"));

        String numOfInterpretations = prpReport.getProperty("NUM_OF_INTERPRETATIONS");
        int intNum = 0;
        try {
            // A bad count means only the impression file is removed.
            intNum = Integer.parseInt(numOfInterpretations);
        } catch(Throwable t) {
        }

        if(intNum > 0) {
            for(int i = 0; i < intNum; i++) {
                removeFile(prpReport.getProperty("INT" + i + "_SOUND_FILE"));
                removeFile(prpReport.getProperty("INT" + i + "_TEXT_FILE"));
                removeFile(prpReport.getProperty("INT" + i + "_NOTE_FILE"));
            }
        }
    }

    /**
     * putReport
     * @param prpReport contains data for report
     * @param bUnlock unlock study also, not only store data
     */
    public static String putReport(Session session, Properties prpReport, boolean bUnlock, String lockId) throws EPException {
        // Returns "OK" or "FAILED". The steps are: check the study, load the study values, check
        // the edit state and the lock, save, remove the uploaded files, unlock or carry the lock
        // over, and log changes on success.
        String study = prpReport.getProperty("STUDY");

        try {
            // An exception in the existence check is treated like a missing study.
            if (!StudyToolbox.checkStudyExists(study, null)) {
                Helper.INFOLOG("Report cannot be saved for study: " + study + " , because study does not found in GCP");
                return "FAILED";
            }
        } catch (Exception e) {
            Helper.INFOLOG("Report cannot be saved for study: " + study + " , because study does not found in GCP");
            return "FAILED";
        }
        String proposedStudy = prpReport.getProperty("PROPOSED_STUDY");

        initDebugLog();
        Properties prpVRs = new Properties();
        Properties prpValues = new Properties();
        Properties studyPrp = null;

        String targetStudy = (proposedStudy == null) ? study : proposedStudy;
        debugLog("putReport() [Study: " + study + "; ProposedStudy: " + proposedStudy + "; targetStudy: " + targetStudy + "]");

        // The study whose store state and lock are checked; it becomes the proposed study when
        // that study already has its own row.
        String oldLockStudy = study;

        try {
            // The proposed study is tried first. If it has no row, the original study's values are
            // used but the Study Instance UID is set to the proposed study, so the report is
            // stored under that UID.
            if(proposedStudy != null) {
                studyPrp = fillStudyPrps(proposedStudy, prpValues, prpVRs);
            }
            if(studyPrp == null) {
                studyPrp = fillStudyPrps(study, prpValues, prpVRs);
                if(proposedStudy != null) {
                    prpValues.setProperty("0020,000d", proposedStudy);
                }
            } else {
                oldLockStudy = proposedStudy;
            }

            if(studyPrp == null) {
                errorLog("Could not get study data from the database for study " + study);
                return "FAILED";
            }
        } catch(java.sql.SQLException sqlEx) {
            errorLog("Could not get study data from the database for study " + study);
            return "FAILED";
        } catch(IMException imEx) {
            errorLog("Could not get study data from the database for study " + study);
            return "FAILED";
        }

        boolean needCheckLockOnOwner = false;
        // Any failure to load the store state is only debug-logged, and the lock check still
        // follows.
        try {
            StoreState storestate = new StoreState(oldLockStudy);
            storestate.load();

            if("yes".equals(storestate.getAttribute("DontEdit"))) {
                errorLog("Editing report is disabled for study " + oldLockStudy);
                return "FAILED";
            } else if(proposedStudy != null && !proposedStudy.equals(oldLockStudy)) {
                String ownerDevice = storestate.getAttribute("OwnerDevice");
                if(ownerDevice != null && !"NULL".equals(ownerDevice)) {
                    needCheckLockOnOwner = true;
                }
            }
        } catch (Throwable th) {
            Helper.DEBUG("", Helper.throwable2String(th));
        }
        // Both branches require a valid lock ID for oldLockStudy; only the logged message differs.
        if (needCheckLockOnOwner) {
            if (!AkacFacade.isLockIdValid(session, oldLockStudy, lockId)) {
                errorLog("checkLock on OwnerDevice failed, getLockInfo returns: " + AkacFacade.getLockInfo(session, oldLockStudy));
                return "FAILED";
            }
        } else if (!AkacFacade.isLockIdValid(session, oldLockStudy, lockId)) {
            errorLog("checkLock failed, getLockInfo returns: " + AkacFacade.getLockInfo(session, oldLockStudy));
            return "FAILED";
        }

        // Record the session user as the user saving the report

        if(session.getUser().getUserId() != null) {
            prpReport.setProperty("USERID", session.getUser().getUserId());
        }
        
        //Original Interpretations
        Map<String, Properties> origIntMap = new HashMap<String, Properties>();
        Vector<Properties> origInterpretations = new Vector<Properties>();
        // Reads the report as it was before saving, keyed by sopiuid; createInterpretationMod and
        // logChanges compare against it. On failure the map stays empty or partial, and those
        // interpretations count as new.
        try {
            ReportToolbox.parseReport(session, targetStudy, false, new Properties(), origInterpretations, new Vector<Properties>());
            for (Properties inter : origInterpretations) {
                origIntMap.put(inter.getProperty("sopiuid"), inter);
            }
        } catch (Throwable th) {
            Helper.ERRORLOG("Collecting original interpretation calused: " + Helper.toString(th));
        }

        // Add the report to the database
        debugLog("call CreateReportSOPI");
        int res = CreateReportSOPI(session, prpReport, prpValues, prpVRs, true, origIntMap);
        debugLog("CreateReportSOPI result: " + res);

        // Remove the multipart files
        removeMultipartFiles(prpReport);

        // Unlocking does not depend on the save result. Without unlocking, a report moved to a
        // different proposed study takes the same lock ID there. Lock errors are handled by
        // defaultCatch and do not change the return value.
        if(bUnlock) {
            debugLog("putReport() unlock");
            try {
                AkacFacade.unlockStudy(session, oldLockStudy, lockId);
            } catch (LockException e) {
                Helper.defaultCatch(e);
            }
        } else if(proposedStudy != null  && !proposedStudy.equals(oldLockStudy)) {
            debugLog("putReport() copy lock to new study: " + proposedStudy);
            try {
                AkacFacade.lockStudy(session, proposedStudy, lockId);
            } catch (LockException e) {
                Helper.defaultCatch(e);
            }
        }
        // The change log is written only after a successful save.
        if(res == 0) {
            logChanges(session, targetStudy, studyPrp, origIntMap);
            return "OK";
        }
        return "FAILED";
    }

    /**
     * Passes value of a property as POST data
     * @param prp Properties value to pass
     * @param prpName property name
     * @param parName post parameter name
     */
    private static String passPropertyValue(Properties prp, String prpName, String parName) {
        // Gives "&name=value" with the value URL-encoded as UTF-8, or "" when the property is
        // absent; STUDY "1.2" gives "&study=1.2".
        String value = prp.getProperty(prpName);
        if(value == null) {
            return "";
        }
        return "&" + parName + "=" + Helper.URLEncodeUTF8(value);
    }

    /**
     * Passes value of file pointed by a property as POST data
     * @param prp Properties value to pass
     * @param prpName property name
     * @param parName post parameter name
     */
    private static String passPropertyFile(Properties prp, String prpName, String parName) {
        // Sends the content of the named file instead of its path; a missing property or an
        // unreadable file gives "".
        String fileName = prp.getProperty(prpName);
        if(fileName == null) {
            return "";
        }
        String value = Helper.readTextFile(fileName);
        if(value == null) {
            return "";
        }
        return "&" + parName + "=" + Helper.URLEncodeUTF8(value);
    }

    /** Creates POST data from properties
     * @param prp Property containing the data
     * @param unLock unlock the lock
     */
    private static String createPostDataFromPrp(Properties prp, boolean unLock, String lockId) {
        int intCounter = 0;
        StringBuffer postData = new StringBuffer();
        postData.append(passPropertyValue(prp, "STUDY", "study"));
        postData.append(passPropertyValue(prp, "PROPOSED_STUDY", "proposedstudy"));
        postData.append(passPropertyValue(prp, "RESULTS_SOPIUID", "res_sopiuid"));
        postData.append(passPropertyFile(prp, "RESULTS_IMPRESSION_FILE", "impression"));
        postData.append(passPropertyFile(prp, "RESULTS_IMPRESSION_HTML_FILE", "impression_html"));

        // Interpretations are found by consecutive INTn_TYPEID keys, starting at 0 and stopping at
        // the first gap, not by NUM_OF_INTERPRETATIONS.
        while(prp.getProperty("INT" + intCounter + "_TYPEID") != null) {
            String sPref = "int" + intCounter + "_";
            String bPref = "INT" + intCounter + "_";

            postData.append(passPropertyValue(prp, bPref + "SOPIUID", sPref + "sopiuid"));
            postData.append(passPropertyValue(prp, bPref + "STATID", sPref + "statid"));
            postData.append(passPropertyValue(prp, bPref + "TYPEID", sPref + "typeid"));
            postData.append(passPropertyValue(prp, bPref + "FIGURE", sPref + "figure"));
            postData.append(passPropertyValue(prp, bPref + "NORMALITY", sPref + "normality"));
            postData.append(passPropertyValue(prp, bPref + "BI_RADS", sPref + "birads"));
            postData.append(passPropertyValue(prp, bPref + "AUTHOR", sPref + "author"));
            postData.append(passPropertyValue(prp, bPref + "TSCRIBER", sPref + "tscriber"));
            postData.append(passPropertyValue(prp, bPref + "DATE", sPref + "recdate"));
            postData.append(passPropertyValue(prp, bPref + "TIME", sPref + "rectime"));
            postData.append(passPropertyValue(prp, bPref + "OVERRIDE_RECORDED", sPref + "override_recorded"));

            postData.append(passPropertyFile(prp, bPref + "TEXT_FILE", sPref + "text"));
            postData.append(passPropertyFile(prp, bPref + "TEXT_HTML_FILE", sPref + "text_html"));
            postData.append(passPropertyFile(prp, bPref + "NOTE_FILE", sPref + "note"));
            intCounter++;
        }
        postData.append("&unlock=" + unLock);
        // A null lockId is sent as the text "null" by string concatenation.
        postData.append("&cIMLockID=" + lockId);

        return postData.toString();
    }

    public static boolean putrep(Session session, Properties prpReport, String lockId) throws EPException {
        // Unlocks after saving by default.
        return putrep(session, prpReport, true, lockId);
    }

    public static boolean putrep(Session session, Properties prpReport, boolean bUnlock, String lockId) throws EPException {
        initDebugLog();
        String study = prpReport.getProperty("STUDY");
        String proposedStudy = prpReport.getProperty("PROPOSED_STUDY");

        String proxyID = null;
        try {
            // A proposed study uses the order-report proxy lookup. A lookup error returns false,
            // and a null proxy ID means the study is handled on this device.
            if(proposedStudy == null ) {
                proxyID = Dotcom.getProxyID(study, false, false);
            } else {
                proxyID = Dotcom.getOrderReportProxyID(study, proposedStudy);
            }
        } catch(IMException imEx) {
            Helper.defaultCatch(imEx);
            return false;
        } catch(java.sql.SQLException sqlEx) {
            Helper.defaultCatch(sqlEx);
            return false;
        }
        debugLog("putrep proxyID:" + proxyID);

        // local call
        if(proxyID == null) {
            debugLog("call putReport");
            String resp = putReport(session, prpReport, bUnlock, lockId);
            debugLog("putReport result: " + resp);
            return "OK".equals(resp);
        }

        @SuppressWarnings("DM_DEFAULT_ENCODING")
        String postData = createPostDataFromPrp(prpReport, bUnlock, lockId);
        // Drops the '&' that passPropertyValue puts before the first parameter.
        if (postData.length() > 0) {
            postData = postData.substring(1); // remove leading '&'
        }
        Properties respHeaders = new Properties();
        // Sends the report to the proxy's /cases/putrep.jsp; the call counts as a success when the
        // trimmed response ends with "OK".
        String result = Proxy.issueProxyURL(session, proxyID, "/cases/putrep.jsp", postData, respHeaders);

        boolean isOK = result.trim().endsWith("OK");

        // Silence
        if("true".equals(prpReport.getProperty("SILENT"))) {
            // With SILENT set to "true", the result is returned without further steps.
            return isOK;
        }

        // On success only a deprecation warning is issued, and any error from it is ignored.
        if(isOK) {
            int pos = result.lastIndexOf("OK");
            try {
                Helper.deprecationWarning();
            } catch(Throwable e) {
                /* Ignore it */
            }
        }
        return isOK;
    }

    /**
    * Checks if current device is the owner of specified study.
    * @param study - studyiuid of the study
    */
    public static boolean isOurStudy(String study) throws IMException {
        // The device owns the study when the StudyOwner attribute in its store state is "yes"; a
        // load failure propagates as IMException.
        StoreState storestate = new StoreState(study);
        storestate.load();
        return "yes".equals(storestate.getAttribute("StudyOwner"));
    }

    /**
    * Retrieves the last modified date and time of the report
    * @param study studyiuid of the study
    * @return String containing the last modified date time properly formatted
    */
    public static String getLastModified(Session session, String study) {
        // Runs getlastmodified.sh -S <study>, adding -z <zone> when the session has a time zone,
        // and returns its output. Any failure returns "".
        String lmdatetime = "";
        try {
            Vector<String> cmd = new Vector<String>(5);
            cmd.add(IMEnvBase.getEnv("SR_HOME") + "/getlastmodified.sh");
            cmd.add("-S");
            cmd.add(study);
            if(session != null && session.getTimeZone() != null) {
                cmd.add("-z");
                cmd.add(session.getTimeZone());
            }

            RunCommandResult res = Helper.runCommandEx(cmd.toArray(new String[0]), null);

            lmdatetime = res.getOutput();
        } catch(Throwable e) {
        }
        return lmdatetime;
    }

    /**
    * Handler for lock/unlock requests
    * @param study -  Study Iuid of the study
    * @param lockOper - Operation to permform (lock/unlock)
    * @param lockId - lock ID
    * @throws IMException, SQLException
    */
    public static Properties getReportLock(Session session, String study, String lockOper, String lockId)
                                throws  mellevex.exception.IMException,
                                        java.sql.SQLException {
        // Wraps the session into an RMI context and uses the context-based overload.
        return getReportLock(RMISubstitute.createContext(session), study, lockOper, lockId);
    }

    /**
     * Handler for lock/unlock requests
     * @param context - RMI context of the caller
     * @param study - Study Iuid of the study
     * @param lockOper - Operation to perform (Break/Lock/Unlock)
     * @param lockId - lock ID
     */
    public static Properties getReportLock(RMIContext context, String study, String lockOper, String lockId) {
        try {
            // A study served by a proxy is handled there by a redirected call with the same
            // arguments; any error returns null.
            String proxyID = Dotcom.getProxyID(study, false);
            if(proxyID != null) {
                try {
                    return (Properties) RMISubstitute.redirectCall(context, proxyID, new Object[] { study, lockOper, lockId });
                } catch(ClassNotFoundException | SQLException | IMException | IOException | RMIException e) {
                    Helper.defaultCatch(e);
                    return null;
                }
            }
        } catch(IMException | SQLException e) {
            Helper.defaultCatch(e);
            return null;
        }

        Properties result = new Properties();
        Syslog logger = new Syslog("getReportModified", 0, IMEnvBase.getEnv("LOG_FACILITY"));

        boolean bRight = false;

        Session session = context.getSession();

        // Check if there is a user and session , and user has report right. If yes, allow to perform lock.
        bRight = session.getRights().hasRight(PacsRight.Report) || session.getRights().hasRight(PacsRight.Edit)
                 || session.getRights().hasRight(PacsRight.Transcribe) || session.getRights().hasRight(PacsRight.SetStatus);
        if (session.getUser().getUserId()!= null && session.getSessionId()!= null && bRight) {
            boolean isEditable = false;
            StoreState storestate = new StoreState(study);
            // A load failure is ignored, and DontEdit then defaults to "no", which makes the study
            // editable.
            try { storestate.load(); } catch(IMException ex) {}

            isEditable = !"yes".equals(storestate.getAttribute("DontEdit", "no"));

            // If the study is not editable, do not let the user edit the study
            if(!isEditable) {
                logger.syslog(7, "UNEDITABLE");
                result.setProperty("IMLock", "UNEDITABLE");
                // An uneditable study gives null instead of the result object.
                return null;
            }

            try {
                // Break and Lock return a new lock ID, and Unlock keeps the one passed in. An
                // unknown operation does nothing but still reports OK, and a null lockOper throws
                // NullPointerException from the switch.
                switch (lockOper) {
                    case "Break":
                        lockId = AkacFacade.breakStudyLock(session, study);
                        break;
                    case "Lock":
                        lockId = AkacFacade.lockStudy(session, study);
                        break;
                    case "Unlock":
                        AkacFacade.unlockStudy(session, study, lockId);
                        break;
                    default:
                        break;
                }
                result.setProperty("IMLock", "OK");
                result.setProperty("IMLockID", (lockId != null) ? lockId : "");
            } catch (EPException e) {
                Helper.EXCEPTIONLOG(e);
                result.setProperty("IMLock", "FAILED");

                try {
                    LockDescriptor ld = AkacFacade.getLockDescriptor(e, session, study);
                    result.setProperty("IMLockAge", "" + ld.getLockAge());
                    result.setProperty("IMLockOwner", "" + ld.getLockOwner());
                } catch(EPException e1) {
                    Helper.EXCEPTIONLOG(e1);
                }
            }
        }
        return result;
    }

    /**
     * Save change log for report
     * @param session
     * @param study
     * @param studyPrp
     * @param origIntMap
     */
    public static void logChanges(Session session, String study, Properties studyPrp, Map<String, Properties> origIntMap) {
        // Parses the saved report again and compares each interpretation's author and location ID,
        // name and address with its original, matched by sopiuid. New or changed interpretations
        // are listed as "[intid=..|author=..|location=id/name/address]" in a "putrep" event.
        Properties results = new Properties();
        Vector<Properties> interpretations = new Vector<Properties>();
        Vector<Properties> externals = new Vector<Properties>();
        int res = 0;
        try {
            // An exception leaves res at 0 with no interpretations, so the event carries an empty
            // message; a positive result gives a fixed failure message.
            res = ReportToolbox.parseReport(session, study, false, results, interpretations, externals);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        StringBuilder msg = new StringBuilder();
        if (res > 0) {
            msg.append("parseReport failed, could not generate detailed message");
        } else {
            for (Properties inter : interpretations) {
                String newAuthor = inter.getProperty("author");
                String newLocId = inter.getProperty("location");
                String newLocName = inter.getProperty("locationName");
                String newLocAddr = inter.getProperty("locationAddress");
                Properties origInter = origIntMap.get(inter.getProperty("sopiuid"));
                if (origInter == null || !Helper.equals(newAuthor, origInter.getProperty("author")) ||
                        !Helper.equals(newLocId, origInter.getProperty("location")) ||
                        !Helper.equals(newLocName, origInter.getProperty("locationName")) ||
                        !Helper.equals(newLocAddr, origInter.getProperty("locationAddress"))) {
                    msg.append("[intid=" + inter.getProperty("intid") + "|" +
                            "author=" + newAuthor + "|" +
                            "location=" + newLocId + "/" + newLocName + "/" + newLocAddr + "]");
                }
            }
        }

        StudyLogInfo studyInfo = LogToolbox.loadStudyLogInfo(session, study);
        StudyReportEvent event = StudyReportEvent.createReportEvent("putrep", session.getUser().getUserId(), session.getSessionId(), studyInfo);
        event.appendChangedValueText(msg.toString());
        LogToolbox.sendEvent(event);
    }

    /**
     * Writes each reportFiles entry (key is the path, value is the text) only when that path does
     * not exist yet, then writes the mod to TMP and runs processreport.sh. Returns its exit code.
     */
    private static Integer importReport(String modContent, Properties reportFiles, String user, Boolean isMerge) {
        //write files to disk
        for(Enumeration<?> e = reportFiles.propertyNames(); e.hasMoreElements();) {
            String fname = (String) e.nextElement();
            String fcontent = reportFiles.getProperty(fname);
            File f = new File(fname);
            if(!f.exists()) {
                Helper.writeTextFile(fname, fcontent);
            }
        }

        // prepare and write .mod to the TMP directory
        String date = Helper.longToDateTime(System.currentTimeMillis());
        String modFname = IMEnvBase.getEnv("TMP") + "/importreportmod." + date + "." + Helper.getCounter();
        Helper.writeTextFile(modFname, modContent.toString());

        // run processreport.sh to insert into the DM
        String[] cmd = new String[4];
        String[] env = new String[1];

        cmd[0] = IMEnvBase.getEnv("IFACE_HOME") + "/processreport.sh";
        cmd[1] = modFname;
        cmd[2] = user;
        // The fourth argument is "HTTP:" followed by the merge flag, for example "HTTP:true"; a
        // null isMerge throws NullPointerException.
        cmd[3] = "HTTP:" + isMerge.toString();

        env[0] = "HOME=" + IMEnvBase.getEnv("HOME");

        Helper.DEBUG("importReport", Helper.toString(cmd));
        RunCommandResult res = Helper.runCommandEx(cmd, env);
        return res.getExitCode();
    }

    /**
     * A device that is not DB-only imports locally. A DB-only device forwards the call with the
     * same arguments to the device that owns the study.
     */
    public static Integer rmiImportReport(RMIContext rmiContext, String study, String modContent, Properties reportFiles, String user, Boolean isMerge) throws java.sql.SQLException, IMException, IOException, ClassNotFoundException, RMIException {
        if(!DotcomConfig.selfDevice().isDbOnly()) {
            return importReport(modContent, reportFiles, user, isMerge);
        }

        //....................DB Only Device part............................

        IMProperties icfg = new IMProperties();
        icfg.recRead(IMEnvBase.getEnv("CONF") + "/reportsaving.cfg");

        // Get the ownerDevice for the study
        String ownerDevice = null;
        // A study without an owner device is rejected unless it is an order. With no study at all,
        // "NACK" as the Unidentified setting in reportsaving.cfg rejects the import.
        if(study != null) {
            StoreState storestate = new StoreState(study);
            storestate.load();
            ownerDevice = storestate.getOwnerDevice();
            if(null == ownerDevice && !StudyToolbox.isOrder(study)) {
                throw new IMException("Ownerdevice could not be detected for study " + study);
            }
        } else if("NACK".equals(icfg.getProperty("Unidentified"))) {
            throw new IMException("Study could not be identified");
        }

        // Without an owner, the SaveOn hub from the configuration is used; it must be set and must
        // be a child of this device.
        if(ownerDevice == null) {
            ownerDevice = icfg.getProperty("SaveOn");
            if(ownerDevice == null) {
                throw new IMException("No HUB is configured to save reports for unidentified studies on");
            }
            if(!DotcomConfig.selfDevice().isChild(ownerDevice)) {
                throw new IMException("The HUB configured to save reports for unidentified studies on is unrecognized");
            }
        }
        return (Integer) RMISubstitute.redirectCall(rmiContext, ownerDevice, new Object[] { study, modContent, reportFiles, user, isMerge });
    }
}
