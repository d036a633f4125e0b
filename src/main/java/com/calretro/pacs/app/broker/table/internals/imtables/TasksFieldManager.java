/*
 * Describes the columns of the task, subjob and job tables. The constructor picks one of three
 * literal field tables by subtype and copies its ids into m_fid in row order. It turns each row
 * into a DBFieldDescriptor stored under its id. The subtype also names the single table every
 * field belongs to, which getTableName returns. display renders a value through the IMType chosen
 * from the field's VR.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.FieldDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

public class TasksFieldManager extends IMFieldManagerImpl {

    String [] m_fid;
    /**
     * Subtype given at construction; it serves as the table name for every field.
     */
    String m_subType;

    public TasksFieldManager(String subtype) {
        super(IMEnvBase.getEnv("FIELDSTBL"),
                IMEnvBase.getEnv("TYPESTBL"),
                subtype);
        
        m_subType = subtype;

        m_filterMode = 0;

        m_fieldDescriptors = new Hashtable<String, FieldDescriptor>();

        // Each row holds field id, label, VR and database type, in that order. The VR for one id
        // can differ between tables: for example, 1JID is ti in the task and subjob tables but LO
        // in the job table, and 1TNO is ts for subjobs but tn for jobs.
        String f [][];
        String Task_f[][] = new String[][]{
                {"1QUE", "Queue","qu", "CHAR"},
                {"1JID", "Job ID","ti", "CHAR"},
                {"1SID", "Subjob ID","td", "CHAR"},
                {"1PRI", "System Priority","IS", "INT"},
                {"1TID", "Task ID","LO", "CHAR"},
                {"1DAT", "Creation Time","DA_TM", "CHAR"},
                {"1JNA", "Job Name","LO", "CHAR"},
                {"1SCN", "Command Script Name","LO", "CHAR"},
                {"1COM", "Command","ST", "CHAR"},
                {"1SNA", "Subjob Name","LO", "CHAR"},
                {"1TYP", "Type","LO", "CHAR"},
                {"1BPR", "Base Priority","IS", "INT"},
                {"1RPR", "Relative Priority","IS", "INT"},
                {"1RET", "Retry Number","IS", "INT"},
                {"1RTI", "Next Retry Time","DA_TM", "CHAR"},
                {"1RES", "Resources","LT", "CHAR"},
                {"1PPE", "Peer","LT", "CHAR"},
                {"1PST", "Study UID","LT", "CHAR"},
                {"1USE", "Initiating User","LT", "CHAR"},
        };
        String Subjob_f[][] = new String[][] {
                {"1JID", "Job ID","ti", "CHAR"},
                {"1SID", "Subjob ID","LO", "CHAR"},
                {"1JNA", "Job Name","LO", "CHAR"},
                {"1SNA", "Subjob Name","LO", "CHAR"},
                {"1RPR", "Relative Priority","IS", "INT"},
                {"1RES", "Resources","LT", "CHAR"},
                {"1QUE", "Queue","qu", "CHAR"},
                {"1TNO", "No. of Tasks","ts", "INT"},
                {"1PRI", "System Priority","IS", "INT"},
                {"1COM", "Command","ST", "CHAR"},
                {"1TYP", "Type","LO", "CHAR"},
                {"1BPR", "Base Priority","IS", "INT"},
                {"1SCN", "Command Script Name","LO", "CHAR"},
                {"1PPE", "Peer","LT", "CHAR"},
                {"1PST", "Study UID","LT", "CHAR"},
                {"1USE", "Initiating User","LT", "CHAR"},
                {"1DAT", "Creation Time","DA_TM", "CHAR"},
        };
        String Job_f[][] = new String[][] {
                {"1JID", "Job ID", "LO", "CHAR"},
                {"1JNA", "Job Name", "LO", "CHAR"},
                {"1QUE", "Queue", "qu", "CHAR"},
                {"1RPR", "Relative Priority", "IS", "INT"},
                {"1BPR", "Base Priority", "IS", "INT"},
                {"1PRI", "System Priority", "IS", "INT"},
                {"1SNO", "No. of Subjobs", "tj", "INT"},
                {"1TNO", "No. of Tasks", "tn", "INT"},
                {"1TYP", "Type", "LO", "CHAR"},
                {"1SCN", "Command Script Name", "LO", "CHAR"},
                {"1RES", "Resources", "LT", "CHAR"},
                {"1PST", "Study UID", "LT", "CHAR"},
                {"1USE", "Initiating User", "LT", "CHAR"},
                {"1PPE", "Peer", "LT", "CHAR"},
                {"1DAT", "Creation Time", "DA_TM", "CHAR"},
        };
        // Only the exact, case-sensitive values Task and Subjob select those tables. Any other
        // value, null included, gets the 15-field job layout; the task layout has 19 fields and
        // the subjob layout 17.
        if ("Task".equals(subtype)) {
            f = Task_f;
        } else if ("Subjob".equals(subtype)) {
            f = Subjob_f;
        } else {
            f = Job_f;
        }
        // Row order becomes the column order that getFields returns.
        int fieldNum=f.length;
        m_fid = new String[fieldNum];

        for (int i=0; i<fieldNum; i++) {
            m_fid[i] = f[i][0];
        }

        String dbname = "";
        String dicomtag = "";
        String defsort = "";
        String modflag = "";
        Set<String> tables = new HashSet<String>();
        // The tables set holds only the subtype, so every descriptor points at the same table.
        tables.add(m_subType);

        String length = "64";
        int maxlen = 0;

        for (int i = 0; i < m_fid.length; i++) {
            // Columns map as row[3] to database type, row[1] to label and row[2] to VR. The
            // database name stays empty for every field.
            DBFieldDescriptor fd = new  DBFieldDescriptor(m_fid[i], dbname,
                    f[i][3], f[i][1], f[i][2], dicomtag, "", defsort, modflag,
                    tables, length,maxlen);
            m_fieldDescriptors.put(m_fid[i], fd);
        }
    }

    /**
     * Returns the internal array, so a caller's changes alter the field list.
     */
    public String[] getFields() { return m_fid; }

    /**
     * Ignores fid: every field lives in the subtype's table.
     */
    public String getTableName(String fid) { return m_subType; }

    public String display(String value, String fid,  Result parent,
                          Properties presets, Session session) {
        // Null or empty values render as a non-breaking space.
        if (value == null || "".equals(value)) return "&nbsp;";

        String dispValue = "&nbsp;";
        String vr = getVR(fid);
        IMType dct = IMType.getTypeFor(fid, vr);
        dispValue = dct.displayField(value, fid, parent, presets, session);
        return dispValue;
    }
    
    /**
     * Only the first element is rendered; a null array gives the placeholder.
     */
    public String display(String [] value, String fid,  Result parent,
            Properties presets, Session session) {
		if (value == null) return "&nbsp;";
		return display(value[0], fid, parent, presets, session);
	}
}
