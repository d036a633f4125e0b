/*
 * Reads two layout properties, "display" and "idfield", checks them against table metadata, and in
 * editing mode renders a button that opens a record-selector popup. checkProperties splits
 * "display" into a popup table, an ID colid and display colids, and resolves each against the
 * table broker. It also resolves the middle table for "idfield". getHtml reads the fields that
 * checkProperties sets, so checkProperties must run first. On its first render, getHtml looks up
 * the parent table from the data source and keeps it in m_sParentTable for later renders.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class PopupAddRecordButtonMacro extends RecordButtonMacro {
    protected static final String DISPLAY = "display";
    public static final String IDFIELD = "idfield";

    /**
     * Popup table: either named in "display" or deduced as the one table holding the ID colid and
     * every display colid.
     */
    public String m_sDispTableName;
    public String m_sDispIDColid;
    public String m_sDispIDDbName;
    public List<String> m_lDispColids;
    /**
     * Filled in checkProperties in the same order as m_lDispColids, so index i of each list
     * describes the same colid.
     */
    private List<IMType> m_lDispColTypes;
    private List<String> m_lDispDbNames;

    /**
     * m_sParentTable stays null until getHtml first resolves it from the data source.
     */
    public String m_sParentTable, m_sIDField, m_sMiddleTable;

    public PopupAddRecordButtonMacro(LayoutPart parent) {
        super(parent);
    }

    @Override
    public void checkProperties(JspSession js) throws IMException {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        String id = getID();
        // The ID gets a leading space so error messages read "ClassName id"; with no ID nothing is
        // added.
        if (id == null) id = "";
        else id = " " + id;
        String display = getProperty(DISPLAY);
        if (display == null) throw new IMException("Required property \"" + DISPLAY + "\" missing in " + this.getClass().getName() + " " + id + "!");
        // The last underscore separates the display colids, e.g. "person_pid_name;email" gives
        // "name;email" and leaves "person_pid". Display colids therefore cannot contain an
        // underscore.
        int p = display.lastIndexOf("_");
        if (p < 0)
            throw new IMException("The property " + DISPLAY + " should look like [<table>_]<IDcolid>_<Dispcolid0[;Dispcolid1[...]]> (" + display + ")");
        String dispColid = display.substring(p + 1);
        m_lDispColids = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(dispColid, ";");
        while (st.hasMoreTokens())
            m_lDispColids.add(st.nextToken());
        // StringTokenizer drops empty tokens, so a value such as "pid_;" yields an empty list and
        // fails here.
        if (m_lDispColids.size() == 0)
            throw new IMException("The list of dispcolids should not be empty.");

        display = display.substring(0, p);
        // The first underscore of the rest separates the table: "person_pid" gives table "person"
        // and ID colid "pid". With no underscore, as in "pid", the table is left null and deduced
        // below.
        p = display.indexOf("_");
        if (p < 0) {
            m_sDispIDColid = display;
            m_sDispTableName = null;
        } else {
            m_sDispIDColid = display.substring(p + 1);
            m_sDispTableName = display.substring(0, p);
        }

        Set<String> validTableSet = tb.getTableNames(m_lDispColids.get(0));
        if (validTableSet == null || validTableSet.size() < 1)
            throw new IMException("Unknown colid \"" + m_lDispColids.get(0) + "\" in " + this.getClass().getName() + " " + id + "!");

        // Each further display colid narrows the candidate tables to those that also contain it.
        // The check fails as soon as no common table remains.
        for (int i = 1; i < m_lDispColids.size(); i++) {
            Set<String> vts = tb.getTableNames(m_lDispColids.get(i));
            if (vts == null || vts.size() < 1) throw new IMException("Unknown colid \"" + m_lDispColids.get(i) + "\" in " + this.getClass().getName() + " " + id + "!");
            validTableSet.retainAll(vts);
            if (validTableSet.size() < 1)
                throw new IMException("The colids given as DispColids (upto \"" + m_lDispColids.get(i) + "\") cannot be located together in " + this.getClass().getName() + " " + id + "!");
        }

        Set<String> validIDTableSet = tb.getTableNames(m_sDispIDColid);
        if (validIDTableSet == null || validIDTableSet.size() < 1)
            throw new IMException("Unknown colid \"" + m_sDispIDColid + "\" in " + this.getClass().getName() + " " + id + "!");

        // Narrowing by the ID colid's tables can empty the set. A deduced table then fails the
        // size-1 check, and a named table fails the contains check.
        validTableSet.retainAll(validIDTableSet);

        if (m_sDispTableName == null) {
            if (validTableSet.size() != 1)
                throw new IMException("The fields with colid \"" + dispColid + "\" and \"" + m_sDispIDColid + "\" are present in multiple tables(" + Helper.array2String(validTableSet.toArray()) + ") in " + this.getClass().getName() + " " + id + "!");
            m_sDispTableName = validTableSet.iterator().next();
        } else {
            if (!validTableSet.contains(m_sDispTableName))
                throw new IMException("Invalid tablename \"" + m_sDispTableName + "\" for colids \"" + dispColid + "\" and \"" + m_sDispIDColid + "\"(valid ones are " + Helper.array2String(validTableSet.toArray()) + ") in " + this.getClass().getName() + " " + id + "!");
        }

        // The DB name is looked up for each display colid. An empty or missing name aborts the
        // check.
        m_lDispDbNames = new ArrayList<String>();
        m_lDispColTypes = new ArrayList<IMType>();
        for (int i = 0; i < m_lDispColids.size(); i++) {
            String colid = m_lDispColids.get(i);
            String dispDbName = tb.getDbName(colid);
            if (dispDbName == null || dispDbName.length() == 0)
                throw new IMException("DBNAME for colid \"" + colid + "\" could not be found in " + this.getClass().getName() + " " + id + "!");
            m_lDispDbNames.add(dispDbName);
            m_lDispColTypes.add(IMType.getTypeForColid(colid));
        }
        m_sDispIDDbName = tb.getDbName(m_sDispIDColid);
        if (m_sDispIDDbName == null || m_sDispIDDbName.length() == 0)
            throw new IMException("DBNAME for colid \"" + m_sDispIDColid + "\" could not be found in " + this.getClass().getName() + " " + id + "!");

        String idfield = getProperty(IDFIELD);
        if (idfield == null) throw new IMException("Required property \"" + IDFIELD + "\" missing in " + this.getClass().getName() + " " + id + "!");
        // "idfield" of the form "middle_field" names the middle table directly. A bare colid must
        // belong to exactly one table known to the root's field manager.
        p = idfield.indexOf("_");
        if (p > -1) {
            m_sIDField = idfield.substring(p + 1);
            m_sMiddleTable = idfield.substring(0, p);
        } else {
            m_sIDField = idfield;

            validTableSet = getRoot().getFieldManager().getTableNames(m_sIDField);
            if (validTableSet == null || validTableSet.size() < 1)
                throw new IMException("Unknown colid \"" + m_sIDField + "\" in " + this.getClass().getName() + " " + id + ".");
            if (validTableSet.size() > 1)
                throw new IMException("The field with colid \"" + m_sIDField + "\" is present in multiple tables(" + Helper.array2String(validTableSet.toArray()) + ") in " + this.getClass().getName() + " " + id + ".");
            m_sMiddleTable = validTableSet.iterator().next();
        }

        // Clearing the inherited flag lets getHtml resolve the parent table while m_sParentTable
        // is still null.
        isTableConnectionChecked = false;
    }

    @Override
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource _dataSource, String renderID) {
        if (!(_dataSource instanceof DBLayoutDataSource)) {
            throw new RuntimeException("ForeignIDInputMacro should be used with a DBLayoutDataSource.");
        }
        DBLayoutDataSource dataSource = (DBLayoutDataSource) _dataSource;

        // Only editing mode gets a button. Other modes render a non-breaking space.
        if (!operatingMode.equals(EDITING)) return "&nbsp;";

        // The lookup runs only while nothing is cached, so each instance asks the data source at
        // most once after the cache is filled.
        if (!isTableConnectionChecked && m_sParentTable == null) {
            m_sParentTable = dataSource.getParentOf(m_sMiddleTable);
            if (m_sParentTable == null)
                throw new RuntimeException("Invalid value of property \"" + IDFIELD + "\" (" + m_sMiddleTable + "), parent table could not be determined in PopupAddRecordButtonMacro " + getID() + ".");
        }

        // Points at the middle-table instances under the current parent record. Its form input
        // name becomes the operation name, "RecordAdd_<name>", passed to the popup.
        FieldInstancePointer fp = new FieldInstancePointer(m_sParentTable, dataSource.getIDFieldVals(m_sParentTable), m_sMiddleTable);
        String operName = "RecordAdd_" + fp.composeFormInputName();

        StringBuffer result = new StringBuffer();
        // The operation name is URL-encoded twice before it goes into the query string. The quote
        // opened around the URL is closed on the line that appends width and height.
        StringBuffer link = new StringBuffer("void IMpopup('/scheduler/valueSelectorPopupTable.jsp?cTable=" + m_sDispTableName + "&cIDField=" + m_sDispIDColid + "&cAddBatch=true&cTargetField=" + m_sIDField + "&cOperName=" + Helper.URLEncodeUTF8(Helper.URLEncodeUTF8(operName)));
        // Adds one cDispField parameter for each display colid, keeping the configured order.
        for (int i = 0; i < m_lDispColids.size(); i++) link.append("&cDispField=" + m_lDispColids.get(i));
        // Filters start enabled unless the property is exactly "false", so leaving it out also
        // enables them.
        if (!"false".equals(getProperty("startwithfilter"))) {
            link.append("&cStartWithFilters=true");
        }

        // With no properties set, the popup opens at 800 by 400. The values are placed unquoted
        // into the JavaScript call.
        String width = getProperty("width", "800");
        String height = getProperty("height", "400");
        link.append("', 'Record_selector', " + width + ", " + height + ")");
        result.append(JSHelper.getJsButtonLink(js.m_browserInfo, link.toString(), "recadd", -1, -1, LocalizedMessage.getSimpleMessage("LAYOUT_MACRO_INPUT_POPUP_SELECTOR")));

        return result.toString();
    }

    @Override
    protected LayoutPart createCloneInstance(LayoutPart parent){
        return new PopupAddRecordButtonMacro(parent);
    }
}
