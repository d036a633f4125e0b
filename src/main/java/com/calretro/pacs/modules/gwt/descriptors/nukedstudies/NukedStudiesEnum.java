package com.calretro.pacs.modules.gwt.descriptors.nukedstudies;

import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import java.util.ArrayList;
import java.util.List;

/**
 * <span> Enum of the nuked studies columns, with their table, VR and localized title key.</span>
 */

public enum NukedStudiesEnum
{

    /**
     * Only NSDL sits in the action-button table; every other column uses the main table through
     * the three-argument constructor.
     */
    NSDL(ColidEnum.NSDL.name(), "ns", NukedStudiesTableEnum.ACTION_TABLE, "NUKEDSTUDIES_NSDL"),
    SYUI(ColidEnum.SYUI.name(), "UI", "NUKEDSTUDIES_SYUI"),
    NSTY(ColidEnum.NSTY.name(), "LO", "NUKEDSTUDIES_NSTY"),
    ACCN(ColidEnum.ACCN.name(), "SH", "NUKEDSTUDIES_ACCN"),
    SYDT(ColidEnum.SYDT.name(), "Dt", "NUKEDSTUDIES_SYDT"),
    NSDT(ColidEnum.NSDT.name(), "Dt", "NUKEDSTUDIES_NSDT"),
    PAID(ColidEnum.PAID.name(), "LO", "NUKEDSTUDIES_PAID"),
    PANM(ColidEnum.PANM.name(), "PN", "NUKEDSTUDIES_PANM"),
    PDOB(ColidEnum.PDOB.name(), "Dt", "NUKEDSTUDIES_PDOB"),
    MODY(ColidEnum.MODY.name(), "CS", "NUKEDSTUDIES_MODY"),
    STAT(ColidEnum.STAT.name(), "st", "NUKEDSTUDIES_STAT"),
    DSCR(ColidEnum.DSCR.name(), "LO", "NUKEDSTUDIES_DSCR"),
    INSN(ColidEnum.INSN.name(), "LO", "NUKEDSTUDIES_INSN"),
    NIMG(ColidEnum.NIMG.name(), "IS", "NUKEDSTUDIES_NIMG"),
    NSUI(ColidEnum.NSUI.name(), "ui", "NUKEDSTUDIES_NSUI"),
    NSNM(ColidEnum.NSNM.name(), "PN", "NUKEDSTUDIES_NSNM"),
    NSDR(ColidEnum.NSDR.name(), "IS", "NUKEDSTUDIES_NSDR"),
    NSFR(ColidEnum.NSFR.name(), "IS", "NUKEDSTUDIES_NSFR"),
    NSTR(ColidEnum.NSTR.name(), "IS", "NUKEDSTUDIES_NSTR"),
    NSDS(ColidEnum.NSDS.name(), "yn", "NUKEDSTUDIES_NSDS")

    ;
    /**
     * Prepended to a column id to request ascending order, so DEFAULT_SORTS becomes "a_SYUI".
     */
    private static final String SORT_ASC_PREFIX = "a_";
    public static final String LAYOUT = "nukedstudies";
    public static final String ACTION_VR = "ns";
    /** SYUI is the id column */
    public static final String NUKEDSTUDIES_ID = ColidEnum.SYUI.name();

    /**
     * Subset shown by default; PDOB, STAT, INSN, NIMG and the NSNM to NSDS columns are omitted.
     */
    public static final String[] DEFAULT_COLUMNS = new String[] {
            NSDL.name(),
            SYUI.name(),
            NSTY.name(),
            ACCN.name(),
            SYDT.name(),
            NSDT.name(),
            PAID.name(),
            PANM.name(),
            MODY.name(),
            DSCR.name(),
            NSUI.name()};

    //sort ascending values
    public static final String[] DEFAULT_SORTS = new String[] {SORT_ASC_PREFIX + NUKEDSTUDIES_ID};


    /** Access right requirements (PacsRight) */
    public static final PacsRight[] RIGHTS = new PacsRight[]{PacsRight.Admin, PacsRight.Support};

    /**
     * Returns all column ids in declaration order, so reordering the constants reorders the
     * columns.
     */
    public static String[] getColumns()
    {
        List<String> list = new ArrayList<String>();
        for (NukedStudiesEnum field : NukedStudiesEnum.values())
        {
            list.add(field.getColId());
        }
        return list.toArray(new String[list.size()]);
    }

    // Instance members
    private String colId;
    private String vr;
    private NukedStudiesTableEnum table;
    private String localizedMessageKey;

    /**
     *
     * @param colId Used to map the field to the nuke studies details table
     * @param vr Value representation used to format the field
     * @param localizedMessageKey translation for title
     */
    private NukedStudiesEnum(String colId, String vr, String localizedMessageKey)
    {
        this(colId, vr, NukedStudiesTableEnum.MAIN_TABLE, localizedMessageKey);
    }

    /**
     *
     * @param colId Used to map the field to the nuke studies details table
     * @param vr Value representation used to format the field
     * @param table used to determine whether the field is in master table or against action buttons for each item in the table
     * @param localizedMessageKey translation for title
     */
    private NukedStudiesEnum(String colId, String vr, NukedStudiesTableEnum table, String localizedMessageKey)
    {
        this.colId = colId;
        this.vr = vr;
        this.table = table;
        this.localizedMessageKey = localizedMessageKey;
    }

    public String getColId()
    {
        return colId;
    }

    public String getVr()
    {
        return vr;
    }

    public String getTableName()
    {
        return this.table.getTableName();
    }

    public String getLocalizedMessageKey()
    {
        return localizedMessageKey;
    }
}
