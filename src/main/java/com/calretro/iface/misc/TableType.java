/*
 * Maps each list or table kind that the interface exposes to the right needed to access it, to its
 * ListType, and to the database table names it reads. A null right means no right is required, and
 * DEVICES, LOCATIONS and MCSMEDIA have no ListType. The table names come from environment settings
 * read through IMEnvBase when the enum class initializes. fromString resolves a request string to
 * a constant.
 */
package com.calretro.iface.misc;

import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.imsession.IMEnvBase;

public enum TableType
{
        WORKLIST(null, ListType.WORKLIST),
        LOGS(PacsRight.Admin, ListType.LOGS),
        CORRECTIONS_EXPIRED(null, ListType.CORRECTIONS_EXPIRED),
        CORRECTIONS_MORE(null, ListType.CORRECTIONS_MORE),
        GROUPORDERS(null, ListType.GROUPORDERS),
        FOLDERS(null, ListType.FOLDERS),
        DOCTYPES(null, ListType.DOCTYPES),
        /**
         * A one-element array holding whatever ACCESSTBL yields when the enum is loaded; later
         * changes to that setting are not picked up.
         */
        USERS(PacsRight.Admin, ListType.USERS, new String[]{IMEnvBase.getEnv("ACCESSTBL")}),
        GROUPS(PacsRight.Admin, ListType.GROUPS),
        ARCHIVE(PacsRight.Archive, ListType.ARCHIVE),
        TASKS(null, ListType.TASKS, new String[]{IMEnvBase.getEnv("TASKQUEUETBL")}),
        BILLING(null, ListType.BILLING),
        NUKEDSTUDIES(PacsRight.Admin, ListType.NUKEDSTUDIES),        
        OTHERLISTS_WORKLIST(null, ListType.OTHERLISTS_WORKLIST),
        OTHERLISTS_CORRECTIONS_EXPIRED(null, ListType.OTHERLISTS_CORRECTIONS_EXPIRED),
        OTHERLISTS_GROUPORDERS(null, ListType.OTHERLISTS_GROUPORDERS),
        OTHERLISTS_FOLDERS(null, ListType.OTHERLISTS_FOLDERS),
        OTHERLISTS_LOGS(null, ListType.OTHERLISTS_LOGS),
        OTHERLISTS_MCS(null, ListType.OTHERLISTS_MCS),
        OTHERLISTS_NUKEDSTUDIES(null, ListType.OTHERLISTS_NUKEDSTUDIES),
        OTHERLISTS_USERS(null, ListType.OTHERLISTS_USERS),
        OTHERLISTS_GROUPS(null, ListType.OTHERLISTS_GROUPS),
        OTHERLISTS_ARCHIVE(null, ListType.OTHERLISTS_ARCHIVE),

        DEVICES(PacsRight.Admin, null, new String[]{IMEnvBase.getEnv("TARGETTBL")}),
        LOCATIONS(PacsRight.Admin, null, new String[]{IMEnvBase.getEnv("LOCATIONTBL")}),
        MCSMEDIA(PacsRight.Admin, null, new String[]{IMEnvBase.getEnv("MCSMEDIATBL")}), ;


    PacsRight right;
    ListType listType;
    String[] tables;

    TableType(PacsRight right, ListType listType, String[] tables)
    {
        this.right = right;
        this.listType = listType;
        this.tables = tables;
    }

    /**
     * Entries built with this constructor report null from getTables, so callers must handle a
     * missing table list.
     */
    TableType(PacsRight right, ListType listType)
    {
        this.right = right;
        this.listType = listType;
        this.tables = null;
    }

    public PacsRight getRight()
    {
        return right;
    }

    public ListType getListType()
    {
        return listType;
    }

    /**
     * Returns the array stored in the field, without a copy.
     */
    public String[] getTables()
    {
        return tables;
    }

    /**
     * Matches constant names case-insensitively, so "users" and "USERS" both give USERS. Null or
     * an unknown name gives null rather than an exception, unlike valueOf.
     */
    public static TableType fromString(String t)
    {
        if (t == null) return null;
        for (TableType tt : values())
        {
            if (t.equalsIgnoreCase(tt.name()))
            {
                return tt;
            }
        }
        return null;
    }
}
