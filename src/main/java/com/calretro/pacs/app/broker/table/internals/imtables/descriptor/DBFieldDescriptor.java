/*
 * Describes a column backed by a stored database field, holding its DICOM tag, custom field,
 * modification flag, length and maximum length alongside the common attributes. Its UI name is
 * looked up first in the site fieldNames.rec, then among localized field names under FIELD_ plus
 * the colid, and last falls back to the name given at construction.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.descriptor;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.LocalizedMessage;

import java.util.MissingResourceException;
import java.util.Set;

public class DBFieldDescriptor extends FieldDescriptor {
    String m_dicomtag;
    String m_customfield;
    String m_length;
    String m_modflag;
    int m_maxlen;

    public DBFieldDescriptor(String colid, String dbname, String dbtype, String uiname,
                             String vr, String dicomtag, String customfield, String defsort,
                             String modflag, Set<String> tableNames, String length, int maxlen) {
        super(colid);
        m_dbname = dbname;
        m_dbtype = dbtype;
        m_uiname = uiname;
        m_vr = vr;
        m_dicomtag = dicomtag;
        // Null, empty or underscore-only values such as "___" are all normalized to null, so
        // getCustomField returns null for every one of them.
        if (customfield == null || customfield.isEmpty() || customfield.matches("^_*$"))
            m_customfield = null;
        else
            m_customfield = customfield;
        m_defsort = defsort;
        m_modflag = modflag;
        m_tableNames = tableNames;
        m_length = length;
        m_maxlen = maxlen;
    }

    public String getUiName() {
        String customName = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/fieldNames.rec", m_colid);
        if (customName != null) {
            return customName;
        } else {
            String localName = null;
            // A missing resource, or a null local name, falls through to the name given at
            // construction.
            try {
                localName = LocalizedMessage.getLocalFieldNameOrNull("FIELD_" + m_colid);
                if (localName != null) {
                    return localName;
                }
            } catch (MissingResourceException ignore) {
            }
        }
        return m_uiname;
    }

    public String getDicomTag() {
        return m_dicomtag;
    }

    public String getCustomField() {
        return m_customfield;
    }

    public String getModFlag() {
        return m_modflag;
    }

    public String getLength() {
        return m_length;
    }

    public int getMaxLen() {
        return m_maxlen;
    }

    public String toString() {
        return "(dbName=\"" + m_dbname + "\", uiName=\"" + m_uiname + "\")";
    }
}
