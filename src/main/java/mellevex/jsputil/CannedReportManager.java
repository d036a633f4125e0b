/*
 * Manages a user's canned reports, each kept as a .tmplt file with its text and a .prp properties
 * file holding modality codes, both under the user's report_templates directory. The manager scans
 * that directory when built or when collectTemplates is called and keeps CannedReport objects
 * keyed by report name. Saving and deleting write or remove both files and then proliferate them
 * with the matching mode. Every file name goes through getCRFile, which resolves it canonically
 * and rejects names that land outside report_templates. toLegacy converts a UTF-8 encoded result
 * string into Latin-1 URL encoding.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource.ProliferateMode;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.FilterNames;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.JSHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents and operates canned reports. Canned report is just a text used as pattern to fill in report templates.
 * It is stored as a pair of both: text file with canned report itself and an optional properties file that describes
 * associations to modality codes.
 */

public class CannedReportManager {
    
    public static final String UTF8PREFIX = "encode_mode=utf8&";
    
    static final String TMPLT = ".tmplt";
    static final String PRP   = ".prp";

    /**
     * A name such as "../x" resolves outside the base directory and is rejected with
     * IllegalArgumentException; the appended separator keeps a sibling directory whose name merely
     * starts with "report_templates" from passing the prefix test.
     */
    private static UserFile getCRFile(UserDir userDir, String reportName, String ext) {
        UserFile file = userDir.getUserFile("report_templates/" + reportName + ext);
        try {
            String basePath = userDir.getUserFile("report_templates").toFile().getCanonicalPath() + File.separator;
            String filePath = file.toFile().getCanonicalPath();
            if (!filePath.startsWith(basePath))
                throw new IllegalArgumentException("Invalid canned report name: " + reportName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }
    
    private static void proliferate(Session sess, ProliferateMode pm, UserFile ... files) {
        UserFile.proliferate(sess, Arrays.asList(files), pm);
    }
    
    public static class CannedReport implements Serializable {

        private static final long serialVersionUID = 1L;

        public static final String MODALITIES = "modalities";

        private String m_content;
        private IMProperties m_props;
        private final UserDir m_userDir;
        private final String m_name;

        String[] getModalities() { return m_props.getValues(MODALITIES); }

        /**
         * Without loadContent the text stays null and only the file's existence is checked; a
         * missing .tmplt throws either way.
         */
        CannedReport(Session sess, String owner, String reportName, boolean loadContent) {
            m_userDir = new UserDir(owner);
            m_name = reportName;

            UserFile tmpltFile = getCRFile(m_userDir, reportName, TMPLT);
            if (loadContent) {
                m_content = Helper.readTextFile(tmpltFile.toString());
                if (m_content == null) throw new RuntimeException("Referring to a non-existing canned report: "+tmpltFile.toString());
            } else {
                if (!tmpltFile.exists()) throw new RuntimeException("Referring to a non-existing canned report: "+tmpltFile.toString());
                // obligatory for canned report contents; it'll be requested from files if necessary 
            }

            m_props = new IMProperties();
            UserFile prpFile = getCRFile(m_userDir, reportName, PRP);
            // A missing .prp file is built from the ReportTemplates entry of the viewer profile,
            // split on '|' so that "CT|MR" gives CT and MR, then written, possibly empty, and
            // proliferated, so later loads read the file instead.
            if (!prpFile.exists()) {
                // try a backport from the old version
                ViewerProfileManager vpm = new ViewerProfileManager(owner);
                if (vpm.profileExists) {
                    ViewerProfileManager.PropertyMap tmpltProps = vpm.m_configSettings.get("ReportTemplates");
                    if (tmpltProps!=null && tmpltProps.containsKey(reportName)) {
                        String modalities = tmpltProps.get(reportName);
                        m_props.setValues(MODALITIES, modalities.split("\\|"));
                    }
                } 
                m_props.recWrite(prpFile.toString());
                proliferate(sess,ProliferateMode.NORMAL, prpFile);
            } else
                m_props.recRead(prpFile.toString());
        }
        
        /**
         * Checks and writes no files; nothing reaches disk until save is called.
         */
        CannedReport(String owner, String name, String content) {
            // a back door for creating empty or from-old CRs
            m_userDir = new UserDir(owner);
            m_content = content;
            m_props = new IMProperties();
            m_name = name;
        }

        public String getProperty(String prp) { return m_props.getProperty(prp); }
        public void setProperty(String prp, String value) { m_props.setProperty(prp, value); }
        public void setProperty(String prp, String[] value) { m_props.setValues(prp, value); }

        public String getContent() { return m_content; }
        
        /**
         * Overwrites both the text and the properties file, then proliferates the pair together.
         */
        public void save(Session sess) {
            UserFile tmpltFile = getCRFile(m_userDir, m_name, TMPLT);
            tmpltFile.prepareForWrite();
            Helper.writeTextFile(tmpltFile.toString(), m_content);

            UserFile prpFile = getCRFile(m_userDir, m_name, PRP);
            m_props.recWrite(prpFile.toString());
            
            proliferate(sess, ProliferateMode.NORMAL, tmpltFile, prpFile);
        }

        /**
         * Builds a JavaScript constructor call as a string, with name, text and properties each
         * encoded by JSHelper.
         */
        public String toJSON() {
            return "new CannedReport"
                + "( "+JSHelper.toJSON(m_name)+""
                + ", "+JSHelper.toJSON(m_content)
                + ", "+JSHelper.toJSON(m_props)
                + " )";
        }

    }
    
    /**
     * The results of both deletes are ignored, so an already missing file does not stop the DELETE
     * proliferation.
     */
    public static void deleteTemplate(Session sess, String owner, String parTemplate) {
        UserDir userDir = new UserDir(owner);
        UserFile tmpltFile = getCRFile(userDir, parTemplate, TMPLT);
        UserFile prpFile = getCRFile(userDir, parTemplate, PRP);
        tmpltFile.toFile().delete();
        prpFile.toFile().delete();
        proliferate(sess,ProliferateMode.DELETE, tmpltFile, prpFile);
    }

    /**
     * @param result properly encoded result of massSearch to be turned into old-style legacy encoding 
     * @return result
     */
    public static String toLegacy(String result) {
        // Strings without the UTF-8 marker are returned unchanged.
        if (!result.startsWith(UTF8PREFIX)) {
            return result;
        }
        result = result.substring(UTF8PREFIX.length());
        // Each name=value pair is decoded as UTF-8 and re-encoded as Latin-1, and every pair is
        // prefixed by '&', e.g. "encode_mode=utf8&a=b" becomes "&a=b".
        String[] parts = result.split("&");
        StringBuilder resBuilder = new StringBuilder();
        for (String part:parts) {
            if (part.isEmpty()) continue; // empty input yields a single 0-length part
            int p =part.indexOf('=');
            // !!! other encode_mode=xxx|111 should be controlled as well. Needs coding
            String name = Helper.URLDecodeUTF8(part.substring(0, p));
            String val  = Helper.URLDecodeUTF8(part.substring(p+1));
            resBuilder.append("&"+Helper.URLEncodeLatin1(name)+"="+Helper.URLEncodeLatin1(val));
        }
        return resBuilder.toString();
    }

    private final Map<String, CannedReport> m_reportMap;
    private final String m_user;

    /**
     * Defaults to PROPS, which reads properties and checks that each text file exists without
     * loading its text.
     */
    public CannedReportManager(Session sess, String user) { this(sess, user, CRLoadMode.PROPS); }
    
    public enum CRLoadMode {
        NONE, PROPS, FULL;
    }
    
    public CannedReportManager(Session sess, String user, CRLoadMode loadMode) {
        m_user = user;
        m_reportMap = new HashMap<String,CannedReport>();
        // NONE leaves the map empty until collectTemplates is called.
        if (loadMode != CRLoadMode.NONE) collectTemplates(sess, loadMode == CRLoadMode.FULL);
    }
    
    public CannedReport createTemplate(String owner, String name, String content) {
        // !!! this is obsolete. Try to get rid of this too.
        return new CannedReport(owner, name, content);   
    }

    public CannedReport createTemplate(String name, String content) {
        return createTemplate(m_user, name, content);
    }
    
    /**
     * Clears the map first, so a repeated call drops reports whose files have since disappeared.
     */
    public void collectTemplates(Session sess, boolean loadContent) {
        m_reportMap.clear();
        UserDir ud = new UserDir(m_user);
        UserFile tmpltDir = ud.getUserFile("report_templates");
        if (tmpltDir.exists()) {
            File [] reps = tmpltDir.toFile().listFiles(new FilterNames(TMPLT, 2));
            for(File rep:reps) {
                String name = rep.getName();
                // Strips the extension from the file name, e.g. "chest.tmplt" gives the key
                // "chest".
                name = name.substring(0,name.length()-TMPLT.length());
                m_reportMap.put(name, new CannedReport(sess, m_user, name, loadContent));
            }
        }
    }

    /**
     * Returns the map's live key view, which changes whenever collectTemplates runs again.
     */
    public Set<String> getTemplateNames() { return m_reportMap.keySet(); }
    public CannedReport getCR(String crName) { return m_reportMap.get(crName); }
    
}
