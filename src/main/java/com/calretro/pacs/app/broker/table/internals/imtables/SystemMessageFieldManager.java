/*
 * Describes the three columns of the system message table, which are login user, message name and
 * active flag, and turns their raw values into display HTML. The constructor builds one
 * DBFieldDescriptor per field id into m_fieldDescriptors. display looks up the field's VR with
 * getVR and lets the IMType chosen for that field and VR render the value.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.FieldDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.LocalizedMessage;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

/**
 * IMFieldManager class for system message entries.
 */
public class SystemMessageFieldManager extends IMFieldManagerImpl {

    /**
     * Field ids in column order. getFields returns this array itself, so a caller that changes the
     * returned array changes the manager's field list.
     */
    String [] m_fid;

    public SystemMessageFieldManager() {
        super(IMEnvBase.getEnv("FIELDSTBL"),
                IMEnvBase.getEnv("TYPESTBL"),
                "SystemMessages");
        m_filterMode = 0;

        m_fieldDescriptors = new Hashtable<String, FieldDescriptor>();
        // The three parallel arrays below are indexed together: entry i of each describes the same
        // field.
        int fieldNum=3;
        m_fid = new String[fieldNum];
        String fuiname[] = new String[fieldNum];
        String fvr[] = new String[fieldNum];

        m_fid[0] = "LUSR";
        m_fid[1] = "MESG";
        m_fid[2] = "ACTV";

        fuiname[0] = LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_USERID_LABEL"); //Login User
        fuiname[1] = LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_MESSAGENAME_LABEL");  //Message Name
        fuiname[2] = LocalizedMessage.getSimpleMessage("MELVILOR_MESSAGES_ACTIVE_LABEL");  //Active

        fvr[0] = "ui";
        fvr[1] = "LO";
        fvr[2] = "LO";

        // Every descriptor shares these empty database attributes, the table set holding only
        // SystemMessages, length 64 and maxlen 0. Only id, label and VR differ between fields.
        String dbname = "";
        String dbtype = "";
        String dicomtag = "";
        String defsort = "";
        String modflag = "";
        Set<String> tables = new HashSet<String>();
        tables.add("SystemMessages");

        String length = "64";
        int maxlen = 0;

        for (int i = 0; i < m_fid.length; i++) {
            DBFieldDescriptor fd = new  DBFieldDescriptor(m_fid[i], dbname,
                    dbtype, fuiname[i], fvr[i], dicomtag, "", defsort, modflag, tables, length,maxlen);
            m_fieldDescriptors.put(m_fid[i], fd);
        }
    }

    public String[] getFields() {
        return m_fid;
    }

    /**
     * Any field id, known or not, yields CHAR.
     */
    public String getIMDbType(String fid) {
        return "CHAR";
    }

    public String getTableName(String fid) {
        return "SystemMessages";
    }

    public String display(String value, String fid, Result parent,
            Properties presets, Session session) {
        // Null or empty values become a non-breaking space, so the HTML cell still renders.
        if (value == null || "".equals(value)) {
            return "&nbsp;";
        }
        String dispValue = "&nbsp;";

        String vr = getVR(fid);
        IMType dct = IMType.getTypeFor(fid, vr);
        dispValue = dct.displayField(value, fid, parent, presets, session);
        return dispValue;
    }

    /**
     * Only the first element is shown; a null array gives the same placeholder as an empty value.
     */
    public String display(String [] value, String fid, Result parent,
            Properties presets, Session session) {
        if (value == null) return "&nbsp;";
        return display(value[0], fid, parent, presets, session);
    }
}
