/*
 * Builds, once at class load, the lists of study fields a user may edit and the set of fields
 * stored in database tables, and offers static helpers for edit pages. The static block combines
 * table broker data with two database queries to fill allEditColids, allDbColids and DBFIELDSET.
 * fromDicom and the getValue overloads that take a Result use DBFIELDSET to decide whether a value
 * is read from DICOM data or from the database result. The other helpers check whether a study may
 * be edited, read DICOM tag values, build the select-popup link and merge string arrays while
 * dropping nulls.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.ObjectDB;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.MultiFileDataExtractor;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.DcmLDSRecord;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;
import mellevex.util.StoreState;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Various helper methods to handle study edit workflows
 */
public class EditToolbox
{
    /*
     * List of all colids that can be edited
     * Note: This list DOES NOT contain colids that
     * are not editiable, like
     * colids that belong to the Object table
     */
    public static List<String> allEditColids = null;
    /*
     * subset of allEditColids with db name defined
     */
    public static List<String> allDbColids = null;
    /**
     * Colids of the Dcstudy table, plus those of the mapped object table unless this device runs
     * without an object table; filled near the end of the static block and read by fromDicom.
     */
    public static final Set<String> DBFIELDSET;
    /**
     * Holds PAID, PANM, PHRF, PHRD and PHPR, the same fields for which isSelect can return true.
     */
    public static final String[] selectFields;

    /**
     * Runs once when the class loads; an SQLException from either query is rethrown as a
     * RuntimeException, so class initialization fails and the class cannot be used.
     */
    static
    {
        // Let's create the list of all editiable colids
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        Set<String> dontEditFields = new HashSet<String>();
        dontEditFields.addAll(tb.getInternalFields());
        dontEditFields.add("PSYU");
        dontEditFields.add("WFLG");
        dontEditFields.addAll(IMBaseFieldManagerImpl.getColidSet(ObjectDB.MAPPEDOBJTABLE));
        /*
         * The editable fields are the ones, mapped to a single table
         */
        Set<String> excludedColids = new HashSet<String>();
        // Exclusion starts with every colid of the mapped object table and every colid of the
        // report table.
        excludedColids.addAll(tb.getColidSet(ObjectDB.MAPPEDOBJTABLE));
        Set<String> repcolids = tb.getColidSet(EntryLayoutFactory.reportTable);
        excludedColids.addAll(repcolids);
        Iterator<String> rcIter = repcolids.iterator();
        while (rcIter.hasNext())
        {
            String colid = rcIter.next();
            // A report colid that the broker also maps to another table is readmitted: a colid
            // found in two tables leaves the exclusion set, while one found only in the report
            // table stays excluded.
            if (tb.getTableNames(colid).size() > 1)
                excludedColids.remove(colid);
        }
        // Added after the loop so that internal fields, PSYU, WFLG and object-table colids stay
        // excluded even if the loop removed one of them.
        excludedColids.addAll(dontEditFields);
        try
        (
         // Loop over all displayable fields
         SmartPreparedStatement sps = EPDBConnector
                                                   .getCachedSps("SELECT DISTINCT COLID,UINAME FROM " +
                                                                         IMEnvBase.getEnv("FIELDSTBL") +
                                                                         " WHERE (DICOMTAG<>'' OR CUSTOMFIELD<>'') AND MODFLAG in ('R','') ORDER BY UINAME")
        )
        {
            // The query returns only fields that have a DICOM tag or a custom field and a MODFLAG
            // of R or empty; each returned colid not in excludedColids becomes editable.
            try (ResultSet cols = sps.executeQuery();) {
                // Put all fields which are not connected to the object table in here
                Vector<String> v = new Vector<String>();
                while (cols.next()) {
                    String colid = cols.getString("COLID");
                    if (!excludedColids.contains(colid))
                        v.add(colid);
                }
                // MODI and RPDT are appended after the filter, so they are in the editable list
                // whatever the query and the exclusions say.
                v.add("MODI");
                v.add("RPDT");
                /*
                 * Sort everything
                 */
                allEditColids =
                      Collections.unmodifiableList(Arrays
                            .asList(tb.sortFieldsByUiName(v)));
                /*
                 * Retain only the fields with a database mapping
                 */
                v = new Vector<String>();
                // allDbColids keeps the sorted order of allEditColids and drops each colid whose
                // database name is null or empty.
                for (String colid : allEditColids) {
                    String dbName = tb.getDbName(colid);
                    if (dbName != null && dbName.length() > 0)
                        v.add(colid);
                }
                allDbColids =
                      Collections.unmodifiableList(v);
            }
        }
        catch (SQLException se)
        {
            Helper.ERRORLOG(Helper.toString(se));
            throw new RuntimeException(Helper.toString(se));
        }

        DBFIELDSET = new HashSet<String>();
        // Stays false when the device lookup throws IMException, so the object table's colids are
        // then included in DBFIELDSET.
        boolean isObjectless = false;
        try
        {
            try
            {
                isObjectless = DotcomConfig.selfDevice().isNoObjectTable();
            }
            catch (IMException ne)
            {
                Helper.ERRORLOG("couldn't call DotcomConfig.selfDevice().isNoObjectTable(): " + Helper.toString(ne));
            }
            // On an objectless device only Dcstudy is queried; otherwise the mapped object table
            // is added to the IN list.
            try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select COLID from Dctables where TABLENAME in ('Dcstudy'" + (isObjectless ? "" : (", '" + ObjectDB.MAPPEDOBJTABLE + "'")) + ")");
                 ResultSet rs = sps.executeQuery()) {
                while (rs.next())
                    DBFIELDSET.add(rs.getString("COLID"));
            }
        }
        catch (SQLException e)
        {
            throw new RuntimeException(Helper.throwable2String(e));
        }
        selectFields = new String[]{"PAID", "PANM", "PHRF", "PHRD", "PHPR"};
    }

    /**
     * True when the store state's Retrieved or FromQR attribute is exactly "yes"; any other value,
     * including an absent one, does not count.
     */
    public static boolean isRetrieved(StoreState storestate)
    {
        return "yes".equals(storestate.getAttribute("Retrieved")) ||
               "yes".equals(storestate.getAttribute("FromQR"));
    }

    /**
     * Returns normally when the study may be edited and throws IMGeneralException otherwise. The
     * message tells a retrieved study apart from one whose editing is disabled, shows the patient
     * name and the study, and links back to cases/index.jsp with the given back target.
     */
    public static void isStudyEditable(Session session, String study, String patientName, String back) throws IMGeneralException
    {
        StoreState storestate = new StoreState(study);
        try
        {
            // A failed load is ignored, so the state has no DontEdit attribute and the study
            // counts as editable.
            storestate.load();
        }
        catch (IMException ime)
        {
        }
        if ("yes".equals(storestate.getAttribute("DontEdit")))
        {
            if (isRetrieved(storestate))
                throw new IMGeneralException(session, "<center>" + LocalizedMessage.getCompoundMessage("CASES_WORKLIST_CANNOT_EDIT_RETRIEVED_STUDY", new Format[]
                                                   {null, null}, new Object[]
                                                                                {patientName,
                                                                                        "<BR><font size=-1>(" + study + ")</font><p>"},
                                                                                                                     false) + "&nbsp;&nbsp;</center>",
                                             "cases/index.jsp",
                                             LocalizedMessage.getSimpleMessage("CASES_WORKLIST_EDIT_ERROR_PRIOR_STUDY"),
                                             back);
            else
                throw new IMGeneralException(session, "<center>" + LocalizedMessage.getCompoundMessage("CASES_WORKLIST_CANNOT_EDIT_DISABLED_STUDY", new Format[]
                                                   {null, null}, new Object[]
                                                                                {patientName,
                                                                                        "<BR><font size=-1>(" + study + ")</font><p>"},
                                                                                                                     false) + "</center>",
                                             "cases/index.jsp",
                                             LocalizedMessage.getSimpleMessage("CASES_WORKLIST_EDIT_ERROR_EDIT_DISABLED"),
                                             back);
        }
    }

    /**
     * True when the field's value must come from DICOM data, that is, when the broker does not
     * calculate it and DBFIELDSET does not hold it.
     */
    public static boolean fromDicom(String fld)
    {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        return !tb.isCalculated(fld)
               &&
               !DBFIELDSET.contains(fld);
    }

    /**
     * PAID and PANM always use a select popup; PHRF, PHRD and PHPR use one unless their list file
     * holds a newline; every other field returns false.
     */
    public static boolean isSelect(String fld)
    {
        if (fld.equals("PAID") || fld.equals("PANM"))
            return true;
        else if ("PHRF".equals(fld) ||
                 "PHRD".equals(fld) ||
                 "PHPR".equals(fld))
        {
            // For PHRF the file is <CONF>/PHRF.lst. Content "A\nB" returns false. Content "A" with
            // no newline returns true, and so does a missing file if readTextFile returns null for
            // it.
            String configListFileName = IMEnvBase.getEnv("CONF") + "/" + fld + ".lst";
            String list = Helper.readTextFile(configListFileName);
            if ((list != null) && (-1 != list.indexOf('\n')))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Reads every DICOM tag mapped to fld and joins their values with underscores. Tag text
     * "0010,0010_0010,0020" yields the two element values joined as "value1_value2", each searched
     * recursively in the item.
     */
    public static String getValue(DicomItem item, String fld)
    {
        try
        {
            TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
            String value = "";
            int idx;
            String tags = tb.getDicomTag(fld);
            StringTokenizer st = new StringTokenizer(tags, "_");
            while (st.hasMoreTokens())
            {
                String val = null;
                String tag = st.nextToken();
                // A token without a comma, or an element with no value, adds an empty part, so the
                // parts stay in tag order.
                if (-1 == (idx = tag.indexOf(",")))
                    val = "";
                else
                {
                    // Group and element are parsed as hexadecimal numbers from the text before and
                    // after the comma.
                    int g = Integer.parseInt(tag.substring(0, idx), 16);
                    int n = Integer.parseInt(tag.substring(idx + 1), 16);
                    val = item.getElementValueRecursively(g, n);
                    if (val == null)
                        val = "";
                }
                value += ("_" + val);
            }
            // An empty tag list leaves value empty and returns null; otherwise the leading
            // underscore added by the first part is cut off.
            if ("".equals(value))
                return null;
            else
                return value.substring(1);
        }
        catch (Throwable e)
        {
            // Any failure returns null rather than a partial value, for example a tag part that is
            // not hexadecimal.
            return null;
        }
    }

    /**
     * Parses the DICOM file at pbrFile and returns true when its dataset holds either of the two
     * sequence elements looked up below; a null path returns false without parsing.
     */
    public static boolean hasReport(String pbrFile)
    {
        if (pbrFile == null)
            return false;
        DicomParser dParser = new DicomParser(pbrFile);
        DicomFile dicomFile = DicomFile.createDicomFile(dParser);
        DicomParser parser = dicomFile.getDicomParser();
        DicomItem item = parser.getDataset();
        DicomSequence seq1 = (DicomSequence) item.getElement(61973, 4145);
        DicomSequence seq2 = (DicomSequence) item.getElement(61973, 4146);
        if ((seq1 == null) && (seq2 == null))
            return false;
        return true;
    }

    /**
     * Takes the value from the multi-file DICOM item when fromDicom says so, otherwise from the
     * database result; isOrderCreation plays no part in the choice.
     */
    public static String getValue(Session session, String fld, boolean isOrderCreation, DcmLDSRecord.MultiDicomItem mdi, Result result)
    {
        return fromDicom(fld) ? mdi.getValueForColid(fld) : result.getValue(session, fld);
    }

    /**
     * Same choice as the overload above, with a MultiFileDataExtractor supplying the DICOM values.
     */
    public static String getValue(Session session, String fld, boolean isOrderCreation, MultiFileDataExtractor mfde, Result result)
    {
        return fromDicom(fld) ? mfde.getValueForColid(fld) : result.getValue(session, fld);
    }

    public static void printSelectButton(PrintWriter pw, BrowserInfo bi, String fld, String form, String value, String altText) throws IOException
    {
        pw.println(getSelectButton(bi, fld, form, value, altText));
    }

    public static String getSelectButton(BrowserInfo bi, String fld, String form, String value, String altText)
    {
        return getSelectButton(bi, fld, form, value, altText, false);
    }

    /**
     * Returns an anchor whose JavaScript opens editselect.jsp for fld through openSelect with the
     * argument 460, wrapped around a dotdot image button. A null value becomes empty, and value is
     * not used in the output.
     */
    public static String getSelectButton(BrowserInfo bi, String fld, String form, String value, String altText, boolean useListFile)
    {
        StringBuilder res = new StringBuilder();
        if (value == null)
            value = "";
        // The field name is URL-encoded twice, and the whole URL is turned into a JSON string
        // literal so it can be passed as a JavaScript argument. cUseLst=true is appended only when
        // useListFile is set.
        res.append("<A href='javascript:openSelect( " +
                   JSHelper.toJSON("editselect.jsp?cField=" + Helper.URLEncodeUTF8(Helper.URLEncodeUTF8(fld)) +
                                   "&cFormName=" + form +
                                   (useListFile ? "&cUseLst=true" : ""))
                   + ", 460);'>");
        res.append(Button.getJsImage(bi, "dotdot", 18, 18, " align=top vspace=3 hspace=2 alt=\\\"" + altText + "\\\""));
        res.append("</a>\n");
        return res.toString();
    }

    /**
     * Counts the non-null entries; a null array counts as 0, so {"A", null, "B"} gives 2.
     */
    public static int getNumOfValidValues(String[] array)
    {
        if (array == null)
            return 0;
        int n = 0;
        for (int i = 0; i < array.length; i++)
            if (array[i] != null)
                n++;
        return n;
    }

    /**
     * Copies non-null entries of src into dest starting at index curr and returns the next free
     * index. dest must have room for them, and a null src returns curr unchanged.
     */
    public static int addValidValuesToArray(String[] src, String[] dest, int curr)
    {
        if (src == null)
            return curr;
        for (int i = 0; i < src.length; i++)
            if (src[i] != null)
                dest[curr++] = src[i];
        return curr;
    }

    /**
     * Concatenates the non-null entries of both arrays in order; {"A", null} and {"B"} give {"A",
     * "B"}, and two null arrays give an empty array.
     */
    public static String[] addArrays(String[] a1, String[] a2)
    {
        int n = getNumOfValidValues(a1) + getNumOfValidValues(a2);
        String[] res = new String[n];
        // n is reused as the write position, so it restarts at 0 after sizing the result.
        n = 0;
        n = addValidValuesToArray(a1, res, n);
        n = addValidValuesToArray(a2, res, n);
        return res;
    }
}
