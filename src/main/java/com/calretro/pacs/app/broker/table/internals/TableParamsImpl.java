/*
 * Holds the state of one paged, sorted and filtered table view: its columns, sort keys, filters,
 * page, page size, refresh interval and result ID. It turns that state into URL query fragments,
 * hidden HTML form inputs and a parameter map for remote calls. A static registry, filled once
 * when the class loads, maps each index page path to its default columns, sorts and filters.
 * initParams clears every field and reads request parameters such as cSorts, cFields, cPage and
 * the qf_-prefixed filters, and setDefaults then fills only the values the request left unset.
 * createPassParams builds the query fragments lazily and caches them until initParams or
 * reCreatePassParams clears the cache flag, and the link builders join the cached pieces.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.UserListFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.IncrementalContext;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.http.IMRequest;
import mellevex.jsputil.JspSession;
import mellevex.layout.impl.LayoutImpl;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Unset values are marked by sentinels: a null array for fields and sorts, PAGE_NUMBER_UNDEFINED
 * or PAGE_SIZE_UNDEFINED for paging, and -1 for refresh. The setDefault* methods replace only
 * these sentinels, and the getters turn them into usable values.
 */
public class TableParamsImpl implements TableParams {
    
    /**
     * Registry of default column codes, keyed by index page path; isPageRegistered tests this
     * map's key set.
     */
    private static Map<String,String[]> DEFAULTFIELDSMAP = new HashMap<String,String[]>();

    
    /**
     * Default sort keys per page; each starts with a direction prefix, a_ or d_, followed by the
     * field code, as in "a_PANM".
     */
    private static Map<String,String[]> DEFAULTSORTSMAP = new HashMap<String,String[]>();

    /**
     * Default filters per page, mapping a field code (without the qf_ prefix) to its filter
     * expression.
     */
    private static Map<String,Properties> DEFAULTFILTERSMAP = new HashMap<String,Properties>();
    
    /**
     * Registers a page with an empty filter set.
     */
    private static void registerPage(String pageName, String[] defFields, String[] defSorts) {
        registerPage(pageName, new Properties(), defFields, defSorts);
    }
    
    /**
     * Writes one entry to each of the three maps, so a page is in all three or in none.
     * Registering the same name again replaces all three earlier entries.
     */
    private static void registerPage(String pageName, Properties defFilters, String[] defFields, String[] defSorts) {

        // pages registered without filters get an empty filter set
    	if (defFilters == null)
    	    defFilters = new Properties();
    	
        DEFAULTFILTERSMAP.put(pageName, defFilters);

        DEFAULTFIELDSMAP.put(pageName, defFields);

        DEFAULTSORTSMAP.put(pageName, defSorts);
    }

    /**
     * Checking only the fields map is enough, because registerPage always fills the three maps
     * together.
     */
    public static boolean isPageRegistered (String indexPage) {
        return DEFAULTFIELDSMAP.containsKey(indexPage);
    }
    
    /**
     * Throws an unchecked exception for a page that is not registered. Otherwise it returns the
     * registered array itself, except for /cases/lists.jsp, whose columns come from
     * UserListFieldManagerImpl for the OTHERLISTS_WORKLIST type and the given session.
     */
    public static String[] getDefaultFields (String pageFullName, Session session) {
        // This page name is rejected with a RuntimeException before any registry lookup.
        if("/cases/dcfieldsb.jsp".equals(pageFullName))
            throw new RuntimeException("Error: Corrupt Context detected.");
        if (!DEFAULTFIELDSMAP.containsKey(pageFullName))
            throw new RuntimeException("Error: page "+pageFullName+" missing in TableParams.DEFAULTFIELDSMAP.");

        String[] result = (String[]) DEFAULTFIELDSMAP.get(pageFullName);

        if(pageFullName.equals("/cases/lists.jsp"))  {
            result = UserListFieldManagerImpl.getFields(ListType.OTHERLISTS_WORKLIST, session);
        }

        return result;

    }
    
    /**
     * Unlike the String overload, this does no registration check, so an index page that is not
     * registered yields null. For /cases/lists.jsp the list type's own other-list type picks the
     * user-specific columns.
     */
    public static String[] getDefaultFields(ListType type, Session session) {
        String[] result = (String[]) DEFAULTFIELDSMAP.get(type.getIndexPage());
        if(type.getIndexPage().equals("/cases/lists.jsp"))
            result = UserListFieldManagerImpl.getFields(type.getOtherlistType(), session);
        return result;
    }
    
    /**
     * Throws for a page that is not registered; otherwise returns the registered array itself.
     */
    public static String[] getDefaultSorts (String pageFullName) {
        if (!DEFAULTSORTSMAP.containsKey(pageFullName))
            throw new RuntimeException("Error: page "+pageFullName+" missing in TableParams.DEFAULTSORTSMAP.");
        return (String[]) DEFAULTSORTSMAP.get(pageFullName);
    }
    
    /**
     * Throws for a page that is not registered. Otherwise it returns the Properties object held in
     * the registry, not a copy.
     */
    public static Properties getDefaultFilters (String pageFullName, Session session) {
        if (!DEFAULTFILTERSMAP.containsKey(pageFullName))
            throw new RuntimeException("Error: page "+pageFullName+" missing in TableParams.DEFAULTFILTERSMAP.");
        
        Properties result = (Properties)DEFAULTFILTERSMAP.get(pageFullName);
        
        return result;
    }

    /**
     * Starts as a fresh ListDescriptorImpl, so initParams, getPassList and getPageLink always find
     * an object to query, even before any descriptor is supplied.
     */
    protected ListDescriptor m_listDesc = new ListDescriptorImpl();

    /**
     * Appended without URL encoding as cLayoutType by getEditFieldsLink.
     */
    protected String m_layoutType;

    public void setLayoutType(String lt) {
        m_layoutType = lt;
    }

    /**
     * Column codes in display order; null means unset, which is the only case setDefaultFields
     * acts on.
     */
    protected String[] m_fields;

    /**
     * Only ever switched on, through setCalcOnDemand.
     */
    protected boolean m_calcOnDemand = false;

    @Override
    public void setCalcOnDemand() {
        m_calcOnDemand = true;
    }

    @Override
    public boolean isCalcOnDemand () {
        return m_calcOnDemand;
    }

    /**
     * When this request carries a context, getPassParamsExcept returns only cContext instead of
     * the cached fragments.
     */
    protected IMRequest m_imRequest = null;

    public void setImRequest (IMRequest imReq) {
        m_imRequest = imReq;
    }

    /**
     * Copied from the list descriptor's custom state in initParams. While true, setDefaultFilters
     * leaves the filters alone.
     */
    protected boolean isUnSaved = false;

    /**
     * Sort keys such as "d_DATE"; the first two characters are the direction and the rest is the
     * field code.
     */
    protected String[] m_sort;

    /**
     * Cleared by disableExtraOrdering; nothing in this class sets it back to true.
     */
    boolean m_bExtraOrderingEnabled = true;

    /**
     * PAGE_NUMBER_UNDEFINED when no page was requested; getPage reports DEFAULT_PAGE_NUMBER in
     * that case.
     */
    protected int m_page;

    protected int m_pageSize;

    /**
     * -1 means unset. getRefresh reports 0 for it, and no cRefr parameter or form input is
     * produced.
     */
    protected int m_refreshTime;

    /**
     * Filter expressions keyed by field code; they travel as qf_<code> parameters.
     */
    protected Properties m_filters;

    /**
     * Kept only for getExtraFilters; createPassParams does not encode these into links or RMI
     * parameters.
     */
    protected Properties m_extraFilters;

    protected String m_id;

    protected String[] m_extraParams;
    
    /**
     * Cache of ready-made query fragments under the keys SORT, FILTER, FIELDS, PAGE, PAGESIZE,
     * REFRESH, RESULTID and EXTRA. Each value is either empty or starts with "&", so they can be
     * concatenated in any order.
     */
    protected Properties m_passParams = new Properties();
    
    /**
     * The same state as raw, unencoded values keyed by request parameter name; cSorts and cFields
     * are stored as multiple values.
     */
    protected IMProperties m_passRmiParams = new IMProperties();

    /**
     * True once createPassParams has filled both caches. Setters other than setResultID do not
     * clear it, so call reCreatePassParams after changing state if links were already built.
     */
    protected boolean m_passParamsCreated;
    private   String  m_queryString;

    
    /**
     * Sentinel for an unset page number. Code compares m_page only against this constant, never
     * against a literal.
     */
    protected static int PAGE_NUMBER_UNDEFINED = -175;

    /**
     * Sentinel for an unset page size, checked the same way as the page number sentinel.
     */
    protected static int PAGE_SIZE_UNDEFINED   = -175;

    /**
     * Page reported by getPage while m_page is unset.
     */
    protected static int DEFAULT_PAGE_NUMBER   = 1;

    /**
     * Page size reported by getPageSize while m_pageSize is unset.
     */
    protected static int DEFAULT_PAGE_SIZE     = 20;

    /**
     * Taken from the list descriptor in initParams when the descriptor supplies a mode; otherwise
     * it stays EXP_NONE.
     */
    protected Result.ExpandMode m_expMode = Result.ExpandMode.EXP_NONE;

    /**
     * Replaces any earlier context. A non-empty string is handed to the decoding constructor of
     * IncrementalContextImpl.
     */
    @Override
    public void setIncremental (String icEnc) {
        // If passed a null or empty string, start a new context
        if (icEnc == null || icEnc.length() == 0)
            m_incrementalContext = new DBLDSWrapperSqlResultImpl.IncrementalContextImpl();
        else
            m_incrementalContext = new DBLDSWrapperSqlResultImpl.IncrementalContextImpl(icEnc);
    }

    /**
     * Returns null until setIncremental has been called.
     */
    @Override
    public IncrementalContext getIncrementalContext() {
        return m_incrementalContext;
    }

    protected IncrementalContext m_incrementalContext = null;

    /**
     * Explicit main table name; when null, getMainTableParam uses the descriptor's table.
     */
    protected String m_sMainTable = null;

    // Default fields, sorts and filters of every known index page
    static {
        // Runs once at class load. Static initializers run in textual order, so the three maps
        // declared above already exist before these calls.
        registerPage("/archive/dicomdir.jsp",
                new String[] {"SYDT", "PANM", "PAID", "ACCN", "MODY", "DSCR", "NSER", "NOBJ", "SYUI"}, new String[0]);
        registerPage("/archive/index.jsp",
                new String[] {"DATE", "PANM", "STAT", "MODY", "PAID", "ACCN", "BDYP", "DSCR", "NOBJ", "RSRC"},
                new String[] {"a_PANM"});

        // Each filtered page gets a new Properties object, except where one instance is reused
        // across pages further down.
        Properties filters = new Properties();
        filters.setProperty("DATE", "(-24 hours)()()");
        registerPage("/cases/index.jsp", filters,
                new String[] {"DATE", "RCVD", "PANM", "PAID", "STAT", "MODY", "DSCR", "NIMG", "ATNM"},
                new String[] {"d_DATE"});

        filters = new Properties();
        filters.setProperty("LUSR", "$$USID$$;#$$UGRP$$;@system");
        registerPage("/cases/lists.jsp", filters, new String[] {"LUSR", "LLST"}, new String[] {"a_LUSR", "a_LLST"});
        registerPage("/cases/orders.jsp", new String[] {"DATE", "PANM", "MODY", "ONUM"}, new String[] {"a_DATE"});

        filters = new Properties();
        filters.setProperty("LUSR", "$$USID$$");
        registerPage("/cases/folders.jsp", filters, new String[] {"LUSR", "FLDR", "LITM"},
                new String[] {"a_LUSR", "a_FLDR"});
        registerPage("/iface/worklist.jsp",
                new String[] {"DATE", "PANM", "STAT", "MODY", "DSCR", "PHRF", "PHRD", "NIMG"}, new String[] {"a_DATE"});

        // Base user columns. The extra URES column is added only when this node has child nodes or
        // a parent.
        String[] fields = {"USID", "UNAM", "MAIL", "URAI", "UGRP", "RGHT"};
        try {
            // Any Throwable from DotcomConfig is swallowed, which keeps the six base columns.
            if (DotcomConfig.selfChildren().length > 0 || DotcomConfig.selfParent() != null)
                fields = new String[] {"USID", "UNAM", "MAIL", "URAI", "UGRP", "RGHT", "URES"};
        } catch (Throwable e) {}
        registerPage("/melvilor/users.jsp", fields, new String[] {"a_UNAM"});
        registerPage("/melvilor/changeuser.jsp", fields, new String[] {"a_UNAM"});
        registerPage("/melvilor/messages.jsp", new String[] {"LUSR", "MESG", "ACTV"},
                new String[] {"a_ACTV", "a_LUSR", "a_MESG"});
        registerPage("/qc/index.jsp", new String[] {"DATE", "PANM", "PAID", "ACCN", "MODY", "DSCR"},
                new String[] {"a_DATE"});

        filters = new Properties();
        filters.setProperty("RSRC", "");
        registerPage("/qr/index.jsp", filters,
                new String[] {"SYDT", "PANM", "MODY", "PAID", "PDOB", "ACCN", "PSEX", "RSRC", "REAE", "SYUI"},
                new String[] {"a_SYDT"});
        registerPage("/melvilor/taskd.jsp", new String[] {"TSKP", "TSKR", "TSKT", "TSKM", "TSKS", "TSKC"},
                new String[] {"a_TSKP"});
        registerPage("/iface/archivelist.jsp", new String[] {"DATE", "PANM", "STAT", "MODY", "PAID", "ACCN", "RSRC"},
                new String[] {"a_PANM"});
        registerPage("/iface/archivelistExternal.jsp", new String[] {"SYDT", "PANM", "MODY", "PAID", "ACCN", "RSRC"},
                new String[] {"a_SYDT"});
        registerPage("/melvilor/dicom.jsp", new String[] {"DCNA", "DCPA", "DCRN"}, new String[] {"a_DCNA"});

        // oldlogs.jsp and iface/logs.jsp share the same fields1 and sorts arrays, but only
        // oldlogs.jsp gets these filters; iface/logs.jsp gets an empty set.
        filters = new Properties();
        filters.setProperty("TaskDT", "(-24 hours)()()");
        filters.setProperty("TLVL", "!\"OBJECT\";\"TIME\"");
        String[] fields1 = {"0LID", "TaskDT", "USID", "ACTN", "TLVL", "PANM", "MODA", "Message"};
        String[] sorts = {"d_TaskDT"};
        registerPage("/melvilor/oldlogs.jsp", filters, fields1, sorts);
        registerPage("/iface/logs.jsp", fields1, sorts);

        // This one Properties instance is registered for tasksnew.jsp, subjobs.jsp and jobs.jsp,
        // so all three pages hold the same object.
        filters = new Properties();
        filters.setProperty("1QUE", "Scheduled;Retry;Running");
        registerPage("/melvilor/tasksnew.jsp", filters,
                new String[] {"1JID", "1JNA", "1SID", "1SNA", "1TID", "1QUE", "1PRI", "1RPR", "1BPR", "1DAT", "1TRT",
                        "1TYP", "1SCN", "1RET", "1RTI", "PANM", "PAID", "ACCN", "SYDT", "DSCR"},
                new String[] {"a_1QUE", "a_1JID", "a_1SID"});
        registerPage("/melvilor/subjobs.jsp", filters,
                new String[] {"1JID", "1JNA", "1SID", "1SNA", "1QUE", "1TNO", "1PRI", "1RPR", "1DAT", "PANM", "PAID",
                        "ACCN", "SYDT", "DSCR"}, new String[] {"a_1JID", "a_1SID"});
        registerPage("/melvilor/jobs.jsp", filters,
                new String[] {"1JID", "1JNA", "1QUE", "1SNO", "1TNO", "1PRI", "1RPR", "1DAT", "PANM", "PAID", "ACCN",
                        "SYDT", "DSCR"}, new String[] {"a_1JID"});
        // Same name and values as the earlier dicom.jsp registration, so the maps end up
        // unchanged.
        registerPage("/melvilor/dicom.jsp", new String[] {"DCNA", "DCPA", "DCRN"}, new String[] {"a_DCNA"});
        registerPage("/melvilor/callbacks.jsp", new String[] {"CBID", "CBAF", "CBUR", "CBFT", "0LAC"},
                new String[] {"a_CBID"});
        registerPage("/melvilor/doctypes.jsp",
                new String[] {"DTUI", "DTNA", "DTBE", "DTA1", "DTA2", "DTA3", "DTA4", "DTA5"}, new String[] {"a_DTUI"});
        registerPage("/melvilor/location.jsp", new String[] {"LOUI", "LONA", "LOSA", "LOCI", "LOST", "LOZI"},
                new String[] {"a_LOUI"});
        registerPage("/melvilor/groups.jsp", new String[] {"GRID", "RGHT"}, new String[] {"a_GRID"});

        // The orders and index pages of the scheduler share these column and sort arrays.
        fields1 = new String[] {"0ZST", "0ZAN", "0NAM", "0HNA", "0FNA", "0DNA", "0ZSS", "0ZSE", "0XNA", "0ZMT"};
        sorts = new String[] {"a_0ZST", "d_0ZMT"};
        registerPage("/scheduler/orders.jsp", fields1, sorts);
        registerPage("/scheduler/index.jsp", fields1, sorts);
        registerPage("/scheduler/searchpatient.jsp", new String[] {"0UPI", "0NAM", "0BDT", "0SSN"},
                new String[] {"a_0UPI"});
        registerPage("/scheduler/ICD9.jsp", new String[] {"09CO", "09DE", "09TY"}, new String[] {"a_09CO"});
        registerPage("/scheduler/devices.jsp",
                new String[] {"0DNA", "0FNA", "0DLO", "0DAE", "0DTY", "0DOD", "0DOF", "0DOT"}, new String[] {"a_0FNA"});
        registerPage("/scheduler/facilities.jsp",
                new String[] {"0FNA", "0FOD", "0FOF", "0FOT", "0FAD", "0FST", "0FPH", "0FFA"}, new String[] {"a_0FNA"});
        registerPage("/scheduler/insurers.jsp",
                new String[] {"0INA", "0IOL", "0IOA", "0IFN", "0IPR", "0ICC", "0IPH", "0IMA"}, new String[] {"a_0INA"});

        // The 0LLS filter takes this node's id as it is when the class loads; later changes to
        // that id are not seen.
        filters = new Properties();
        filters.setProperty("0LLS", DotcomConfig.selfId());
        filters.setProperty("0LTA", "!TIME");
        filters.setProperty("0LED", "(-24 hours)()()");
        registerPage("/melvilor/logs.jsp", filters,
                new String[] {"0LID", "0LED", "0LUI", "0LAC", "0LTA", "0LLP", "0LSD", "0LMO", "0LIN"},
                new String[] {"d_0LED"});

        filters = new Properties();
        filters.setProperty("0LLS", DotcomConfig.selfId());
        filters.setProperty("0LTA", "STUDY");
        filters.setProperty("0LAC", "\"acquire\"");
        registerPage("/billing/index.jsp", filters,
                new String[] {"0LED", "0LLP", "0LPD", "0LLA", "0LSD", "0LMO", "NIMG", "SSIZ", "PHRD", "INSN", "0LDS"},
                new String[] {"d_0LED"});
        registerPage("/scheduler/patients.jsp",
                new String[] {"0UPI", "0NAM", "0BDT", "0SSN", "0SEX", "0WEI", "0PAD", "0PHO", "0MAI", "0INA"},
                new String[] {"a_0UPI"});
        // Registers /scheduler/patients.jsp a second time. The put calls replace the entries made
        // just above, so these columns and the d_0PMT sort are the ones in effect.
        registerPage("/scheduler/patients.jsp",
                new String[] {"0UPI", "0NAM", "0BDT", "0SSN", "0PAD", "0PHO", "0MAI", "0PMT"}, new String[] {"d_0PMT"});
        registerPage("/scheduler/procedures.jsp",
                new String[] {"0HNA", "0HTY", "0HBP", "0HCP", "0HPI", "0HTI", "0HCO", "0HRV"}, new String[] {"a_0HNA"});
        registerPage("/scheduler/referrers.jsp",
                new String[] {"0XNA", "0XPI", "0XCP", "0XOA", "0XOP", "0XOF", "0XOE", "0XPE", "0XPM"},
                new String[] {"a_0XNA"});
        // Page paths here are resolved through LayoutImpl.getPage when the class loads.
        registerPage(LayoutImpl.getPage("ldapConfig"), new String[] {"LDID", "LDSU", "LDSB", "LDUF"},
                new String[] {"a_LDID"});
        registerPage(LayoutImpl.getPage("practice"), new String[] {"PIUD"}, new String[] {"a_PIUD"});
        registerPage(LayoutImpl.getPage("mcs"),
                new String[] {"MCID", "MCMS", "MCAD", "MCST", "MCEU", "MCLB", "MCTY", "MCCM", "MCVW", "MCAP", "PAID",
                        "PANM", "ACCN", "MODY"}, new String[] {"d_MCST"});

        // The nuked-studies page gets an empty filter on its id field, and its columns and sorts
        // come from NukedStudiesEnum constants.
        filters = new Properties();
        filters.setProperty(NukedStudiesEnum.NUKEDSTUDIES_ID, "");
        registerPage(LayoutImpl.getPage("nukedstudies"), filters, NukedStudiesEnum.DEFAULT_COLUMNS,
                NukedStudiesEnum.DEFAULT_SORTS);
    }

    @Override
    public void setMainTable (String table) {
        m_sMainTable = table;
    }
    
    /**
     * The explicit main table wins. Otherwise the descriptor's field manager names it, for example
     * "&cMainTable=" followed by that table name.
     */
    @Override
    public String getMainTableParam(TableDescriptor descriptor) {
    	String mainTable = m_sMainTable;
    	if (m_sMainTable == null)
    		mainTable = descriptor.getFieldManager().getTableName();
    	
    	return "&cMainTable="+mainTable;
    }
    
    /**
     * Builds sort keys either from a single field and direction or from a list string. Example:
     * sorts null, sort1 "DATE", dir1 "desc" gives {"d_DATE"}, and an empty or null dir1 gives
     * {"a_DATE"}. Example: sorts "a_PANM,d_DATE" gives {"a_PANM","d_DATE"}. When both sorts and
     * sort1 are null the result is null, so setDefaultSort can still apply the page default.
     */
    protected String[] createSortArray (String sorts, String sort1, String dir1) {
        String[] res = null;
        if (sorts==null) {                                                 // Plain old parameter cSort
            if (sort1 != null) {
                res = new String[1];
                res[0]="a_"+sort1;
                if (null != dir1 && !"".equals(dir1))
                    res[0] = "d_"+sort1;
            }
        } else {                                                           // Parameter cSorts
            String delimiter = ",";
            // A newline after the first character switches the delimiter to newline, so
            // "a_PANM\nd_DATE" splits on lines and commas inside a line stay part of the key.
            if(sorts.indexOf('\n') > 0)
                delimiter = "\n";

            StringTokenizer st = new StringTokenizer  (sorts, delimiter);
            res = new String[st.countTokens()];
            int i=0;
            while (st.hasMoreTokens())
                res[i++] = st.nextToken();
        }
        return res;
    }
    
    /**
     * Multi-valued cSorts is used as given; without it the single cSort/cDir pair is turned into a
     * key.
     */
    protected String[] createSortArray (String[] sorts, String sort1, String dir1) {
        if (sorts != null)
            return sorts;
        return createSortArray((String)null, sort1, dir1);
    }
    
    /**
     * Returns defaultValue for null, empty or non-numeric input; for example "abc" with
     * PAGE_NUMBER_UNDEFINED stays undefined.
     */
    protected int intValue (String str, int defaultValue) {
        int res = defaultValue;
        try {
            res = Integer.parseInt(str);
        } catch (Throwable e) {}
        return res;
    }

    /**
     * Unparseable input gives -1, which is the refresh sentinel.
     */
    protected int intValue (String str) {
        return intValue(str, -1);
    }

    /**
     * Splits entries that contain newlines into separate column codes and drops empty ones.
     * Example: {" PANM\nPAID ", "", "DATE"} gives {"PANM","PAID","DATE"}. It returns null when
     * every entry is blank, or when an exception happens before the result array is allocated.
     */
    public static String[] decomposeFields (String[] fields) {
        // assemble fields decomposing embedded multiline fields
        // Multiline fields are substituted with straight list

        String[] resFields = null;

        try {

            int n = 0;
            for(int i=0; i < fields.length; i++) {
                // Trims the caller's array entries in place; the second pass depends on these
                // trimmed values.
                fields[i] = fields[i].trim();
                if (! "".equals(fields[i])) {
                    n++;
                    int p = -1;
                    // Each newline adds one more result slot, so the array is sized exactly before
                    // it is filled.
                    while (-1 != (p = fields[i].indexOf('\n', p+1)) )
                        n++;
                }
            }

            // With n of 0 no array is allocated and null is returned.
            if(n > 0) {
                resFields = new  String[n];
                int k = 0;

                for(int i=0; i < fields.length; i++) {
                    if (! "".equals(fields[i])) {
                        int p = 0;
                        int q = 0;
                        while( -1 != (q = fields[i].indexOf('\n', p) ) ) {
                            resFields[k++] = fields[i].substring(p,q).trim();
                            p = q+1;
                        }
                        // The text after the last newline, or the whole entry when it has none,
                        // becomes the final code for that entry.
                        resFields[k++] = fields[i].substring(p).trim();
                    }
                }
            } // if array of decoded fields
        } catch(Throwable th) {
            // Logs the exception together with the input fields and returns whatever resFields
            // holds at that point.
            Helper.ERRORLOG("TableParams.decomposeFields", "EXCEPTION:"+Helper.throwable2String(th)+'\n'+
            "FIELDS: "+Helper.toString(fields));
        }
        return resFields;
    }

    /**
     * For a list that is not expanded, this applies the page's registered fields and sorts, and
     * its filters too unless the list is saved, a folder or a new compound. An expanded list only
     * gets a non-null filter set. Page 1 and size 20 are applied in either case, but only where
     * still undefined.
     */
    @Override
    public void setDefaults(String pageName, ListDescriptor listDescriptor, Session session) {
        if (!listDescriptor.isListExpanded()) {
            if(!listDescriptor.isStateSaved() && !listDescriptor.isStateFolder() && !listDescriptor.isStateNewCompound())
                setDefaultFilters (TableParamsImpl.getDefaultFilters(pageName, session));          
            setDefaultFields(TableParamsImpl.getDefaultFields(pageName, session));
            setDefaultSort(TableParamsImpl.getDefaultSorts(pageName));
        } else if (m_filters == null)
            m_filters = new Properties();
        setDefaultPage(1);
        setDefaultPageSize(20);
    }

    @Override
    public void initParams(ListDescriptor listDescriptor, boolean initializeParams) {
        initParams (listDescriptor, initializeParams, null);
    }

    /**
     * Resets every value to its unset sentinel, then, when asked and when params are given, reads
     * the request parameters. The given descriptor is used only when m_listDesc is null; otherwise
     * the held descriptor supplies the expand mode and the custom-state flag.
     */
    public void initParams(ListDescriptor listDescriptor, boolean initializeParams, IMProperties params) {
        if (m_listDesc == null && listDescriptor!= null)
            m_listDesc = listDescriptor;

        m_fields = null;
        m_sort   = null;
        m_page   = PAGE_NUMBER_UNDEFINED;
        m_pageSize = PAGE_SIZE_UNDEFINED;
        m_refreshTime = -1;
        m_filters = null;
        m_id = null;
        m_extraParams = null;
        // Clearing both caches and the flag forces createPassParams to rebuild from the new state.
        m_passParams.clear();
        m_passRmiParams.clear();
        m_passParamsCreated = false;

        if (m_listDesc.getExpandMode() != null)
            m_expMode = m_listDesc.getExpandMode();
        if (initializeParams && params != null) {
            m_id = params.getProperty("cResultID");

            // cSorts values take priority over the single cSort and cDir pair; see
            // createSortArray.
            String[] sorts = params.getValues("cSorts");
            String cS = params.getProperty("cSort");
            String cD = params.getProperty("cDir");
            m_sort = createSortArray(sorts, cS, cD);

            // Missing or unparseable paging values keep their sentinels, so setDefaults can fill
            // them later.
            m_page = intValue(params.getProperty("cPage"), PAGE_NUMBER_UNDEFINED);
            m_pageSize = intValue(params.getProperty("cPageSize"), PAGE_SIZE_UNDEFINED);
            m_refreshTime = intValue(params.getProperty("cRefr"));
            // Must be set before setDefaults, because setDefaultFilters checks it.
            isUnSaved = m_listDesc.isStateCustom();

            // Here is the code for decoding field lists
            String[] parFieldsArray = params.getValues("cFields");
            Helper.DEBUG("DBLogs cFields found in request:" + Helper.toString(parFieldsArray));
            // Without cFields the columns stay null, leaving them for setDefaultFields.
            if (parFieldsArray != null)
                m_fields = decomposeFields(parFieldsArray);
            // Filters are rebuilt from scratch on each call, even when the request has none,
            // leaving an empty set that setDefaultFilters may replace.
            m_filters = new Properties();
            for (Object key: params.keySet()) {
                String pname = key.toString();
                // Only qf_-prefixed keys are filters; for example qf_DATE=x becomes the filter
                // DATE=x.
                if(pname.startsWith("qf_")) {
                    String value = params.getProperty(pname);
                    if (value != null)
                        m_filters.setProperty(pname.substring(3), value);
                }
            }
        }
    }

    /**
     * An empty instance with every value unset.
     */
    public TableParamsImpl() {
        initParams(null, false);
    }

    public TableParamsImpl (ListDescriptor listDescriptor, boolean initializeParams) {
        initParams(listDescriptor, initializeParams);
    }

    /**
     * Reads all values from the given request parameters, using the descriptor the field already
     * holds.
     */
    public TableParamsImpl (IMProperties params) {
        initParams(null, true, params);
    }

    /**
     * Fills the columns only if none were set; setFields below overwrites them unconditionally.
     */
    @Override
    public void setDefaultFields (String[] defFields) {
        if (m_fields == null && defFields != null)
            m_fields = defFields;
    }

    @Override
    public void setFields (String[] Fields) {
        if (Fields != null)
            m_fields = Fields;
    }

    /**
     * Fills the sort keys only if none were set; setSort overwrites them unconditionally.
     */
    @Override
    public void setDefaultSort (String[] defSort) {
        if (m_sort == null && defSort != null)
            m_sort = defSort;
    }

    @Override
    public void setSort(String[] Sort) {
        if (Sort != null)
            m_sort = Sort;
    }

    /**
     * Applies only while the page is still PAGE_NUMBER_UNDEFINED.
     */
    @Override
    public void setDefaultPage (int defPage) {
        if (m_page == PAGE_NUMBER_UNDEFINED)
            m_page = defPage;
    }

    /**
     * Overwrites the page unconditionally, the same as setPage.
     */
    @Override
    public void setPageDirectly (int page) {
        m_page = page;
    }

    @Override
    public void setDefaultPageSize (int defPageSize) {
        if (m_pageSize == PAGE_SIZE_UNDEFINED)
            m_pageSize = defPageSize;
    }

    @Override
    public void setPageSize (int pageSize) {
        m_pageSize = pageSize;
    }

    /**
     * Applies only while the refresh time is unset (-1) and the default is positive.
     */
    @Override
    public void setDefaultRefreshTime (int defRefreshTime) {
        if (m_refreshTime == -1 && defRefreshTime > 0)
            m_refreshTime = defRefreshTime;
    }

    /**
     * Stores the given object itself, so with registry defaults this instance shares the page's
     * registered Properties.
     */
    @Override
    public void setDefaultFilters (Properties defFilters) {
	    // Existing filters and custom list states keep their filters.
        if ((m_filters == null || m_filters.size() == 0) && defFilters != null && !isUnSaved)
            m_filters = defFilters;
    }

    @Override
    public void setFilters (Properties Filters) {
        if (Filters != null )
            m_filters = Filters;
    }

    @Override
    public void setExtraFilters (Properties extraFilters) {
        if (extraFilters != null )
            m_extraFilters = extraFilters;
    }
    
    @Override
    public Properties getExtraFilters() {
        return m_extraFilters;
    }
    
    @Override
    public void setExtraParams (String[] extraParams) {
        m_extraParams = extraParams;
    }
    
    /**
     * Updates both caches directly, so the new ID appears in links without clearing the cache
     * flag.
     */
    @Override
    public void setResultID (String resultID) {
        m_id = resultID;
        m_passParams.setProperty("RESULTID", "&cResultID="+m_id);
        m_passRmiParams.setProperty("cResultID", m_id);
    }

    @Override
    public String getResultID() {
        return m_id;
    }

    @Override
    public String[] getFields() {
        return m_fields;
    }

    @Override
    public String[] getSort() {
        return m_sort;
    }

    /**
     * An unset page is reported as 1.
     */
    @Override
    public int getPage() {
        return m_page == PAGE_NUMBER_UNDEFINED ? DEFAULT_PAGE_NUMBER : m_page;
    }

    @Override
    public int getPageSize() {
        // An unset page size is reported as 20.
        return m_pageSize == PAGE_SIZE_UNDEFINED ? DEFAULT_PAGE_SIZE : m_pageSize;
    }

    /**
     * The -1 sentinel is reported as 0.
     */
    @Override
    public int getRefresh() {
        return -1 == m_refreshTime ? 0 : m_refreshTime;
    }

    /**
     * Never returns null; an empty Properties object is created and kept on first access.
     */
    @Override
    public Properties getFilters() {
        if (m_filters == null)
            m_filters = new Properties();
        return m_filters;
    }

    @Override
    public String getQueryString() {
        return m_queryString == null ? "" : m_queryString;
    }

    @Override
    public void reCreatePassParams() {
        m_passParamsCreated = false;
        createPassParams();
    }

    /**
     * Returns a new Properties copy of the RMI cache, so callers can change it without touching
     * this object. The multi-valued entries are copied as whatever IMProperties stores under each
     * key.
     */
    @Override
    public Properties getPassRmiParams() {
        createPassParams();
        Properties res = new Properties();
        res.putAll(m_passRmiParams);
        return res;
    }
    
    @Override
    public boolean isUnSaved () {
        return isUnSaved;
    }
    
    /**
     * Joins the columns with newlines, for example {"DATE","PANM"} gives "DATE\nPANM". m_fields
     * must not be null here.
     */
    @Override
    public String getFieldsParamsValue() {
        String passFields = "";
        for (int i=0; i<m_fields.length; i++)
            passFields += '\n'+m_fields[i];
        if (!"".equals(passFields))
            passFields = passFields.substring(1);
        
        return passFields;
    }

    /**
     * Fills both caches from the current state, once per cache flag. Every fragment key is
     * written, empty when its value is unset, so getPassParamsExcept always sees the full key set.
     */
    protected void createPassParams() {
        if (m_passParamsCreated)
            return;
        m_passParams.clear();
        m_passRmiParams.clear();

        String passSort = "";
        // A null sort array throws inside the try block, and the exception is swallowed, leaving
        // SORT empty. Example: {"a_PANM","d_DATE"} gives "&cSorts=" followed by the URL-encoded
        // "a_PANM,d_DATE".
        try {
            for (int i=0; i<m_sort.length; i++)
                passSort += ","+m_sort[i];
            if (!"".equals(passSort))
                passSort = "&cSorts="+Helper.URLEncodeUTF8(passSort.substring(1));
        } catch (Throwable e) {}
        m_passParams.setProperty("SORT", passSort);
        // The RMI map gets an empty array rather than null when there are no sorts.
        m_passRmiParams.setValues("cSorts", m_sort == null ? new String[0]: m_sort);

        String passFilter = "";
        // Each filter becomes "&qf_<code>=<encoded value>" in the link and an unencoded qf_<code>
        // entry in the RMI map.
        if (m_filters != null) {
            Enumeration<?> e = m_filters.propertyNames();
            while (e.hasMoreElements()) {
                String pname = (String)e.nextElement();
                String value = (String)m_filters.get(pname);
                passFilter += "&qf_"+pname+"="+Helper.URLEncodeUTF8(value);
                m_passRmiParams.setProperty("qf_"+pname, value);
            }
        }
        m_passParams.setProperty("FILTER", passFilter);
        
        // The whole newline-joined column list is URL-encoded as one cFields value.
        String passFields = getFieldsParamsValue();
        if (!"".equals(passFields))
            passFields = "&cFields="+Helper.URLEncodeUTF8(passFields);
        m_passParams.setProperty("FIELDS", passFields);
        m_passRmiParams.setValues("cFields", getFields());

        // Paging and refresh values are passed only when set, so unset ones fall back to defaults
        // on the next request.
        if (m_page != PAGE_NUMBER_UNDEFINED) {
            m_passParams.setProperty("PAGE", "&cPage="+m_page);
            m_passRmiParams.setProperty("cPage", m_page+"");
        }

        if (m_pageSize != PAGE_SIZE_UNDEFINED) {
            m_passParams.setProperty("PAGESIZE", "&cPageSize="+m_pageSize);
            m_passRmiParams.setProperty("cPageSize", m_pageSize+"");
        }

        if (-1 == m_refreshTime)
            m_passParams.setProperty("REFRESH", "");
        else {
            m_passParams.setProperty("REFRESH", "&cRefr="+m_refreshTime);
            m_passRmiParams.setProperty("cRefr", m_refreshTime+"");
        }

        // A null result ID stores an empty fragment instead of leaving an old one in place.
        if (null == m_id)
            m_passParams.setProperty("RESULTID", "");
        else {
            m_passParams.setProperty("RESULTID", "&cResultID="+m_id);
            m_passRmiParams.setProperty("cResultID", m_id);
        }

        String passExtraParams="";
        try {
            if (null != m_extraParams) {
                for (int i=0; i<m_extraParams.length; i++) {
                }
            }
        } catch (Throwable e) {}
        m_passParams.setProperty("EXTRA", passExtraParams);
        // Set last, so an exception above leaves the cache marked as not built and it is rebuilt
        // on the next call.
        m_passParamsCreated = true;
    }

    /**
     * Each getPass* method builds the caches if needed and returns one fragment, or "" when that
     * key is missing.
     */
    @Override
    public String getPassFields() {
        createPassParams();
        return m_passParams.getProperty("FIELDS", "");
    }

    @Override
    public String getPassFilters() {
        createPassParams();
        return m_passParams.getProperty("FILTER", "");
    }

    @Override
    public String getPassSort() {
        createPassParams();
        return m_passParams.getProperty("SORT", "");
    }

    @Override
    public String getPassPage() {
        createPassParams();
        return m_passParams.getProperty("PAGE", "");
    }

    @Override
    public String getPassPageSize() {
        createPassParams();
        return m_passParams.getProperty("PAGESIZE", "");
    }

    @Override
    public String getPassRefresh() {
        createPassParams();
        return m_passParams.getProperty("REFRESH", "");
    }

    @Override
    public String getPassResultID() {
        createPassParams();
        return m_passParams.getProperty("RESULTID", "");
    }
    
    @Override
    public String getPassExtraParams() {
        createPassParams();
        return m_passParams.getProperty("EXTRA", "");
    }

    /**
     * Returns false for a null array or value; otherwise it compares with equals.
     */
    private boolean isInArray (String[] array, String value) {
        if (null==array || value==null)
            return false;
        for (int i=0; i<array.length; i++)
            if (value.equals(array[i]))
                return true;
        return false;
    }

    /**
     * Concatenates every cached fragment whose key is not in except; a null except keeps them all.
     * The order follows the Properties enumeration, not insertion order. Because each fragment
     * starts with "&" or is empty, callers change the first character to "?".
     */
    protected String getPassParamsExcept (String[] except) {
        // A request context, when present, stands in for all passed parameters
        if (m_imRequest != null && m_imRequest.m_context != null)
            return "&cContext=" + m_imRequest.m_context;

        String passString="";
        try {
            Enumeration<?> e = m_passParams.propertyNames();
            while (e.hasMoreElements()) {
                String name = (String)e.nextElement();
                if (!isInArray(except, name))
                    passString += m_passParams.getProperty(name, "");
            }
        } catch (Throwable e) {}
        return passString;
    }
    
    /**
     * Builds a link that sorts ascending by field alone, dropping any other sort keys. Example:
     * "DATE" gives "JavaScript: redirPage_eSP('&cSorts=a_DATE')".
     */
    @Override
    public String getSortLinkFirst (String field, TableDescriptor descriptor) {
        createPassParams();
        String sortParam = "&cSorts=a_"+encodeSortLinkValue(field);
        String linkParam = "JavaScript: redirPage_eSP('"+(sortParam)+"')";
        return linkParam;
    }
    
    /**
     * Flips the direction of the clicked field and keeps the other keys as they are. Example:
     * m_sort {"d_DATE","a_PANM"} and field "DATE" give "&cSorts=a_DATE%250Aa_PANM" inside the
     * JavaScript call. m_sort must not be null.
     */
    @Override
    public String getSortLinkChange (String field, TableDescriptor descriptor) {
        createPassParams();
        String sortParam = "";
        // A newline URL-encoded twice ("%250A"), to match the double encoding of each key.
        String delim = Helper.URLEncodeUTF8(Helper.URLEncodeUTF8("\n"));
        for (int i = 0;i < m_sort.length; i++)
            if (field.equals(m_sort[i].substring(2)))
                sortParam += delim+(m_sort[i].startsWith ("d_") ? "a_" : "d_") + encodeSortLinkValue(m_sort[i].substring(2));
            else
                sortParam += delim+encodeSortLinkValue(m_sort[i]);
        if (!"".equals(sortParam))
            sortParam = "&cSorts="+(sortParam.substring(delim.length()));
        String linkParam = "JavaScript: redirPage_eSP('"+(sortParam)+"')";
        return linkParam;

    }

    /**
     * Encodes twice, so one decoding still leaves a URL-encoded value; null gives "".
     */
    private static String encodeSortLinkValue (String value) {
        if (value == null)
            return "";
        return Helper.URLEncodeUTF8(Helper.URLEncodeUTF8(value));
    }

    /**
     * Carries all current parameters except the page, so a new filter starts from the default
     * page. The query is then rewritten to start with "?".
     */
    @Override
    public String getFilterLink(TableDescriptor descriptor) {
        createPassParams();
        String indexPar = "&cIndexPage="+Helper.URLEncodeUTF8(descriptor.getIndexPage());
        String[] exceptParams = { "PAGE" }; 
        String linkParam = getPassParamsExcept(exceptParams) + indexPar;
        if (!"".equals(linkParam))
            linkParam = "?"+linkParam.substring(1);
        return linkParam; 
    }

    /**
     * Only saved lists are identified, by "&cList_<type>=" followed by the encoded owner/name.
     */
    @Override
    public String getPassList() {
        if (m_listDesc.isStateSaved())
            return "&cList_"+m_listDesc.getListType()+"="+Helper.URLEncodeUTF8(m_listDesc.getListOwner()+"/"+m_listDesc.getListName());
        else
            return "";
    }
    
    /**
     * A saved list gets a plain URL carrying the result ID, the extra fragment and the list
     * identity. Any other list gets a JavaScript redirect such as "JavaScript:
     * redirPage_eP('<index page>?cPage=3&cResultID=r1')".
     */
    @Override
    public String getPageLink (TableDescriptor descriptor, int page) {
        createPassParams();
        String linkParam = "?cPage="+page;

        if (m_listDesc.isStateSaved()) {
            linkParam = m_passParams.getProperty("RESULTID", "")+m_passParams.getProperty("EXTRA", "")+ getPassList() +"&cPage="+page;
            // The combined fragment starts with "&", which is replaced by "?".
            linkParam = "?"+linkParam.substring(1);
            return descriptor.getIndexPage()+linkParam;
        }

        linkParam = "?cPage="+page+m_passParams.getProperty("RESULTID", "");
        return "JavaScript: redirPage_eP('"+descriptor.getIndexPage()+linkParam+"')";
    }

    @Override
    public String getPassParams() {
        createPassParams();
        return getPassParamsExcept(null);
    }

    /**
     * Encodes all pass parameters as the single value cTableParams, then appends the fields
     * fragment again in plain form.
     */
    @Override
    public String getRelevParams() {
        return "&cTableParams="+Helper.URLEncodeUTF8(getPassParams())+getPassFields();
    }

    public final static String getBackParams (JspSession session) {
        return "";
    }
    
    public final static String getBackParamsForForms (Session session) {
        return "";
    }
    
    public final static String getLoginBackParams (Session session) {
        return "";
    }
    
    /**
     * Writes one hidden cFields input with newline-joined, HTML-encoded codes. A null or empty
     * column array writes nothing.
     */
    @Override
    public void printFieldsAsForm (PrintWriter out) throws IOException  {
        try {
            String passFields = "";
            for (int i=0; i<m_fields.length; i++)
                passFields += '\n'+m_fields[i];
            if (!"".equals(passFields))
                out.println("<input type=hidden name=cFields value=\""+Helper.htmlEncode(passFields.substring(1))+"\">");
        } catch (Throwable e) {}
    }
    
    /**
     * Writes one hidden qf_<code> input per filter, HTML-encoding only the value.
     */
    @Override
    public void printFiltersAsForm (PrintWriter out) throws IOException  {
        if (m_filters != null) {
            Enumeration<?> e = m_filters.propertyNames();
            while (e.hasMoreElements()) {
                String pname = (String)e.nextElement();
                String value = (String)m_filters.get(pname);
                out.println("<input type=hidden name=qf_"+pname+" value=\""+Helper.htmlEncode(value)+"\">");
            }
        }
    }
    
    /**
     * Writes cSorts with all keys, then cSort and cDir from the first key only; a key without the
     * a_ prefix gives cDir "desc". A null or empty sort array throws inside the try block, and the
     * exception is swallowed before cSort is written.
     */
    @Override
    public void printSortAsForm (PrintWriter out) throws IOException  {
        String passSort = "";
        try {
            for (int i=0; i<m_sort.length; i++)
                passSort += '\n'+m_sort[i];
            if (!"".equals(passSort))
                out.println("<input type=hidden name=cSorts value=\""+Helper.htmlEncode(passSort.substring(1)) +"\">");
        
            String sortDir = m_sort[0].startsWith ("a_") ? "" : "desc";
            String sortFld = m_sort[0].substring(2);
            out.println("<input type=hidden name=cSort value=\""+Helper.htmlEncode(sortFld)+"\">");
            out.println("<input type=hidden name=cDir value=\""+sortDir+"\">");
        } catch (Throwable e) {}
    }
    
    /**
     * The paging, refresh and result-ID inputs are written only when their values are set.
     */
    @Override
    public void printPageAsForm (PrintWriter out) throws IOException  {
        if (PAGE_NUMBER_UNDEFINED != m_page)
            out.println("<input type=hidden name=cPage value=\""+m_page +"\">");
    }
    
    @Override
    public void printPageSizeAsForm (PrintWriter out) throws IOException  {
        if (PAGE_SIZE_UNDEFINED != m_pageSize)
            out.println("<input type=hidden name=cPageSize value=\""+m_pageSize +"\">");
    }
    
    @Override
    public void printRefreshAsForm (PrintWriter out) throws IOException  {
        if (-1 != m_refreshTime)
            out.println("<input type=hidden name=cRefr value=\""+m_refreshTime +"\">");
    }

    @Override
    public void printResultIDAsForm (PrintWriter out) throws IOException  {
        if (null != m_id)
            out.println("<input type=hidden name=cResultID value=\""+Helper.htmlEncode(m_id) +"\">");
    }
    
    /**
     * This and the following three methods only issue a deprecation warning and write nothing.
     */
    @Override
    public void printExtraParamsAsForm (PrintWriter out) throws IOException  {
        Helper.deprecationWarning();
    }

    @Override
    public void printLocalOnlyAsForm(PrintWriter out) throws IOException {
        Helper.deprecationWarning();
    }

    @Override
    public boolean printContextFormParam() throws IOException  {
        Helper.deprecationWarning();
        return false;
    }

    @Override
    public void printPageFormParams() throws IOException {
        Helper.deprecationWarning();
    }

    /**
     * Joins the descriptor's table names with newlines as the encoded cIndexTab; a null name array
     * gives "".
     */
    private String getIndexTabParam (TableDescriptor descriptor) {
        String[] tables = descriptor.getFieldManager().getTableNames();
        if (tables==null)
            return "";

        String indexTab = "";
        for (int i=0; i<tables.length; i++)
            indexTab += "\n"+tables[i];
        if (!"".equals(indexTab))
            indexTab = "&cIndexTab="+Helper.URLEncodeUTF8(indexTab.substring(1));
        return indexTab;
    }

    /**
     * Links to the descriptor's Fields page with all current parameters, the table names, the
     * index page and the layout type, followed by any extra fragment.
     */
    @Override
    public String getEditFieldsLink (TableDescriptor descriptor, String extra) {
        createPassParams();
        String tablePar = getIndexTabParam(descriptor);
        String indexPar = "&cIndexPage="+Helper.URLEncodeUTF8(descriptor.getIndexPage());
        String layoutTypeParam = "&cLayoutType=" + m_layoutType;
        String linkParam = getPassParamsExcept(null) + tablePar + indexPar + layoutTypeParam;
        if (extra != null)
            linkParam += extra;
        if (!"".equals(linkParam))
            linkParam = "?"+linkParam.substring(1);
        return descriptor.getTableProperties().getPage("Fields")+linkParam;
    }

    /**
     * Links to the descriptor's Filter page without the page number, adding the tables, the index
     * page and the main table.
     */
    @Override
    public String getEditFiltersLink (Session is, TableDescriptor descriptor, String extra) {
        String linkParam = "";
        createPassParams();

        String tablePar = getIndexTabParam(descriptor);
        String indexPar = "&cIndexPage="+Helper.URLEncodeUTF8(descriptor.getIndexPage());
        String[] exceptParams = { "PAGE" };
        
        linkParam = getPassParamsExcept(exceptParams) + tablePar + indexPar + getMainTableParam(descriptor);
        if (extra != null)
            linkParam += extra;
        if (!"".equals(linkParam))
            linkParam = "?"+linkParam.substring(1);

        return descriptor.getTableProperties().getPage("Filter")+linkParam;
    }

    /**
     * Links to the descriptor's Sorts page. The table names here are joined with commas rather
     * than newlines, and the name array must have at least one entry. The sort depth is passed as
     * cSortNum, and the page number is left out.
     */
    @Override
    public String getEditSortsLink (TableDescriptor descriptor, String extra) {
        createPassParams();
        String[] tableNames = descriptor.getFieldManager().getTableNames();
        StringBuffer indexTabs = new StringBuffer(tableNames[0]);
        for (int i=1; i<tableNames.length; i++) {
            indexTabs.append(",");
            indexTabs.append(tableNames[i]);
        }
        String tablePar = "&cIndexTab="+Helper.URLEncodeUTF8(indexTabs.toString());
        String indexPar = "&cIndexPage="+Helper.URLEncodeUTF8(descriptor.getIndexPage());
        String sortDepthPar = "&cSortNum=" + descriptor.getSortDepth();
        String[] exceptParams = { "PAGE" };
        String linkParam = getPassParamsExcept(exceptParams) + tablePar + indexPar + sortDepthPar;
        if (extra != null)
            linkParam += extra;
        if (!"".equals(linkParam))
            linkParam = "?"+linkParam.substring(1);
        return descriptor.getTableProperties().getPage("Sorts")+linkParam;
    }
                
    @Override
    public Result.ExpandMode getExpMode() {
        return m_expMode;
    }

    @Override
    public boolean isExtraOrderingEnabled () {
        return m_bExtraOrderingEnabled;
    }

    @Override
    public void disableExtraOrdering () {
        m_bExtraOrderingEnabled = false;

    }

    /**
     * Overwrites the page unconditionally, the same as setPageDirectly.
     */
    @Override
    public void setPage(int m_page)
    {
        this.m_page = m_page;
    }

}
