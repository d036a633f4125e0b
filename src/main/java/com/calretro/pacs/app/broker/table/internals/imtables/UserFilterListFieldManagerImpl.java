/*
 * Describes the columns of the user filter list table for one list type: six fixed columns
 * followed by one column per summary that SummaryManager returns for that type. The constructor
 * builds a DBFieldDescriptor for each column with the same table, length and empty database
 * settings; the descriptors differ only in ID, display name and short type code. The other methods
 * return the same fixed answer for every field.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.imtables.descriptor.DBFieldDescriptor;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.UserFilterListFieldManager;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.summaries.Summary;
import mellevex.summaries.SummaryManager;
import mellevex.util.LocalizedMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 *  Field manager for the user filter list table.
 */

public class UserFilterListFieldManagerImpl extends IMFieldManagerImpl implements UserFilterListFieldManager {
    /**
     * Field IDs in column order; getFields returns this array itself.
     */
    String[] m_fid;
    /**
     * Number of fixed columns placed ahead of the summary columns.
     */
    private static int COLNUM = 6;

    /**
     * Fills three parallel arrays with the IDs, localized display names and type codes, then
     * creates one descriptor per column keyed by field ID. With two summaries, the arrays hold
     * eight entries and the summaries sit at positions 6 and 7.
     */
    public UserFilterListFieldManagerImpl(int listType) {
        super(IMEnvBase.getEnv("FIELDSTBL"), IMEnvBase.getEnv("TYPESTBL"), new String[]{"UserFilterLists"});

        m_filterMode = 0;
        m_fieldDescriptors = new Hashtable<>();

        Summary[] summaries = SummaryManager.getSummaries(listType);
        final int sumnum = summaries.length;
        m_fid = new String[COLNUM + sumnum];
        String[] uiname = new String[COLNUM + sumnum];
        String[] vr = new String[COLNUM + sumnum];

        // Fixed columns, followed by one column per summary
        m_fid[0] = "OLRN";uiname[0] = LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_RENAME"); vr[0] = "ol";
        m_fid[1] = "OLDL";uiname[1] = LocalizedMessage.getSimpleMessage("EPSERV_LISTACTION_DELETE"); vr[1] = "ol";
        m_fid[2] = "LFQN";uiname[2] = LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_USER_ID")+"/"+LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_LIST_NAME"); vr[2] = "ui";
        m_fid[3] = "LUSR";uiname[3] = LocalizedMessage.getSimpleMessage("USERFILTERLISTFIELD_USER_ID"); vr[3] = "ui";

        m_fid[4] = "LLST";uiname[4] = LocalizedMessage.getSimpleMessage("USERFILTERLISTFIELD_FILTER_NAME"); vr[4] = "LO";
        m_fid[5] = ColidEnum.LLMD.name();uiname[5] = LocalizedMessage.getSimpleMessage("USERLISTFIELDMANAGER_LAST_MOD_DATE"); vr[5] = "Dt";


        // Summary columns take their own FID and display name and share the type code "su".
        for (int i = 0; i < summaries.length; i++) {
            Summary summary = summaries[i];
            m_fid[COLNUM + i] = summary.getFID();
            uiname[COLNUM + i] = summary.getDisplayName();
            vr[COLNUM + i] = "su";
        }


        String dbname = "";
        String dbtype = "";
        String dicomtag = "";
        String defsort = "";
        String modflag = "";
        Set<String> tables = new HashSet<String>();

        tables.add("UserFilterLists");

        String length = "64";
        int maxlen = 0;

        // If a summary FID repeats an ID already present, the later descriptor replaces the
        // earlier one in the map.
        for (int i = 0; i < m_fid.length; i++) {
            DBFieldDescriptor fd = new DBFieldDescriptor(
                    m_fid[i], dbname, dbtype, uiname[i], vr[i],
                    dicomtag, "", defsort, modflag, tables, length, maxlen);
            m_fieldDescriptors.put(m_fid[i], fd);
        }
    }


    @Override
    public String[] getFields() {
        return m_fid;
    }


    /**
     * Quick search in the table result runs over the filter name and user ID columns only.
     */
    @Override
    public List<String> getQuickSearchFields() {
        return Arrays.asList(new String[] {"LLST", "LUSR"});
    }


    /**
     * Every field reports the same type, whatever its column.
     */
    @Override
    public String getIMDbType(String field) {
        return "CHAR";
    }


    @Override
    public String getTableName(String field) {
        return "UserFilterLists";
    }

    /**
     * A null array displays as a non-breaking space; otherwise only the first value is shown,
     * through the single-value overload.
     */
    @Override
    public String display(String[] values, String field, Result result,
                          Properties extraProperties, Session session){

        // return the custom string
        if(values ==null)
          return "&nbsp;";

        return display(values[0], field, result, extraProperties, session);
    }

    @Override
    public boolean isSortable(String field) {
        return true;
    }


    @Override
    public boolean isFilterable(String field) {
        return true;
    }
}
