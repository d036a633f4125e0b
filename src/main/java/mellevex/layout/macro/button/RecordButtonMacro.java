/*
 * Renders Add or Del record buttons for editing forms and carries out the record operation that
 * such a button submits. getHtml builds an operation name "Record" + oper + "_" + the form input
 * name of a FieldInstancePointer and wires it to doSubmit on saveForm. The static
 * doRecordOperation parses that same string back, validates the operation, then flags a child
 * record deleted or adds new child records in the data source entry. It returns a
 * RefreshProperties telling the caller what to redraw. checkProperties must run before getHtml,
 * because it fills m_soper and m_sjoinedTable and resets the parent table lookup.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.AreaGroup;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class RecordButtonMacro extends ButtonMacro {
	protected static final String RECORDDESC = "table";
	public static final String EDITRECORDOPER = "oper";
	protected static final String RECORDOPERADD = "Add";
	public static final String RECORDOPERDEL = "Del";

	/**
	 * Operations accepted both from the layout property and from a submitted descriptor; anything
	 * else is rejected in both places.
	 */
	private static Set<String> VALIDOPERSET = new HashSet<String>();
	static {
		VALIDOPERSET.add(RECORDOPERADD);
		VALIDOPERSET.add(RECORDOPERDEL);
	}

	/**
	 * Maps each operation to the image name passed to the button renderer.
	 */
	private static Properties IMAGENAMES = new Properties();

	static {
		IMAGENAMES.setProperty(RECORDOPERADD, "recadd");
		IMAGENAMES.setProperty(RECORDOPERDEL, "recdelete");
	}

	/**
	 * Returns null for any descriptor it cannot parse; for example "RecordAdd_xyz" loses the
	 * six-character "Record" prefix to give "Add_xyz", splits at index 3 into operation "Add" and
	 * pointer text "xyz", and then acts on the table named by the pointer's field ID.
	 */
	public static RefreshProperties doRecordOperation(DBLayoutDataSource ds, String cOp, String cFIDColid, String[] cID) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
		RefreshProperties result = new RefreshProperties();
		String oper = cOp;
		String foreignIDColid = cFIDColid;
		if ((oper == null) || (!oper.startsWith("Record"))) {
			Helper.DEBUG("RecordButtonMacro.doRecordOperation", "The parameter \"cOp\" does not seem to contain a valid operDescriptor. (0)");
			return null;
		}
		Helper.DEBUG("RecordButtonMacro.doRecordOperation", "oper=\"" + oper + "\"");
		oper = oper.substring(6);
		// The first underscore separates the operation from the encoded pointer; neither operation
		// name contains one.
		int p = oper.indexOf('_');
		if (p < 0) {
			Helper.DEBUG("RecordButtonMacro.doRecordOperation", "The parameter \"cOp\" does not seem to contain a valid operDescriptor. (1)");
			return null;
		}
		FieldInstancePointer fp = FieldInstancePointer.decomposeFormInputName(oper.substring(p + 1));
		Helper.DEBUG("RecordButtonMacro.doRecordOperation", "fp=\"" + fp + "\"");
		if (fp == null) {
			Helper.DEBUG("RecordButtonMacro.doRecordOperation", "The parameter \"cOp\" does not seem to contain a valid FieldPointer.");
			return null;
		}
		// The pointer's source table is the parent, and its field ID carries the joined child
		// table, matching how getHtml composes it.
		String parentTable = fp.m_source.m_stable;
		List<String> rowID = fp.m_rowIDs;
		String joinTable = fp.m_sfieldID;
		oper = oper.substring(0, p);
		if (!VALIDOPERSET.contains(oper)) {
			Helper.DEBUG("RecordButtonMacro.doRecordOperation", "The parameter \"cOp\" contains an invalid operation \"" + oper + "\"");
			return null;
		}
		LDSRecord newRec;
		LDSRecord parentRec = null;
		List<String[]> joinFields = null;
		DBLDSEntry entry = ds.getEntry();
		if (RECORDOPERDEL.equals(oper)) {
			// For Del the row IDs identify the child record, so the parent is read from that
			// record before it is flagged.
			parentRec = entry.getFormRecord(joinTable, rowID).getParent();
			joinFields = tb.getCommonFields(parentRec.m_stable, joinTable);
			// The record is only marked deleted here; nothing is removed from the entry at this
			// point.
			entry.getFormRecord(joinTable, rowID).setDeleted();
			result.setRefreshType("recDel");
			if (parentRec != null) {
				result.setRefreshingRecParent(new RecordPointer(parentRec.m_stable, parentRec.m_rowID).encode());
			}
		} else if (RECORDOPERADD.equals(oper)) {
			result.setRefreshType("recAdd");
			// For Add the row IDs identify the parent record, because getHtml uses the parent
			// table's ID values for this operation.
			parentRec = entry.getFormRecord(parentTable, rowID);
			result.setRefreshingRecParent(new RecordPointer(parentRec.m_stable, parentRec.m_rowID).encode());
			joinFields = tb.getCommonFields(parentRec.m_stable, joinTable);
			Helper.DEBUG("RecordButtonMacro.doRecordOperation", " \"" + oper + "\"");
			String[] ids = cID;
			// Each supplied ID creates one child record whose foreign ID column holds that ID, so
			// cID {"7","9"} yields two records and two encoded pointers.
			if ((ids != null) && (ids.length != 0)) {
				List<String> newRecPointers = new Vector<String>();
				for (int i = 0; i < ids.length; i++) {
					newRec = entry.addRecord(joinTable, parentRec);
					newRec.setValue(foreignIDColid, ids[i]);
					newRecPointers.add(new RecordPointer(newRec.m_stable, newRec.m_rowID).encode());
				}
				parentRec.setID(parentRec.m_rowID);
				result.setRefreshingRecs(newRecPointers);
			} else {
				// Without IDs a single empty child record is added and becomes the only refreshing
				// record.
				newRec = entry.addRecord(joinTable, parentRec);
				Helper.DEBUG("new Record: " + newRec);
				result.setRefreshingRecs(new RecordPointer(newRec.m_stable, newRec.m_rowID).encode());
			}
			Helper.debugTrace();
		} else {
			return null;
		}
		// joinFields is set on both paths that reach here; the second element of the first common
		// field names the parent field to refresh.
		if (joinFields.size() > 0) {
			FieldInstancePointer fip = new FieldInstancePointer(parentRec.m_stable, parentRec.m_rowID, joinFields.get(0)[1]);
			result.setRefreshingField(fip.composeFormInputName());
		}
		return result;
	}

	/**
	 * Table names and operation set by checkProperties; the parent table stays null until the
	 * first getHtml resolves it.
	 */
	private String m_sparentTable;
	private String m_sjoinedTable;
	private String m_soper;

	/**
	 * Cleared by checkProperties so the parent table is looked up again on the next render.
	 */
	protected boolean isTableConnectionChecked = false;

	public RecordButtonMacro(LayoutPart parent) {
		super(parent);
	}

	public void checkProperties(JspSession js) throws IMException {
		String id = getID();
		// The ID only decorates error messages, with a leading space when present.
		if (id == null) {
			id = "";
		} else {
			id = " " + id;
		}
		m_soper = getProperty(EDITRECORDOPER);
		if (m_soper == null) {
			throw new IMException("Required property \"" + EDITRECORDOPER + "\" missing in RecordButtonMacro" + id + "!");
		}
		if (!VALIDOPERSET.contains(m_soper)) {
			throw new IMException("The property \"" + EDITRECORDOPER + "\" contains an invalid value (" + m_soper + "), valid values are "
					+ Helper.array2String(VALIDOPERSET.toArray()));
		}
		String recordDesc = getProperty(RECORDDESC);
		// A Del button may omit the table property and fall back to the table of the repeating
		// type it sits in.
		if ((recordDesc == null) && (RECORDOPERDEL.equals(m_soper))) {
			recordDesc = getRepeatingType().m_stable;
		}
		if (recordDesc == null) {
			throw new IMException("Required property \"" + RECORDDESC + "\" missing in RecordButtonMacro" + id + "!");
		}
		m_sjoinedTable = recordDesc;
		m_sparentTable = null;
		isTableConnectionChecked = false;
	}

	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource _dataSource, String renderID) {
		if (!(_dataSource instanceof DBLayoutDataSource)) {
			throw new RuntimeException("GenericDBInputMacro should be used with a DBLayoutDataSource.");
		}
		DBLayoutDataSource dataSource = (DBLayoutDataSource) _dataSource;
		// Resolves the parent of the joined table once per checkProperties call and fails the
		// render if none exists.
		if (!isTableConnectionChecked) {
			if (m_sparentTable == null) {
				m_sparentTable = dataSource.getParentOf(m_sjoinedTable);
				if (m_sparentTable == null) {
					throw new RuntimeException("Invalid value of property" + " \"" + RECORDDESC + "\" (" + m_sjoinedTable
							+ "), parent table could not be determined in AddRecordButtonMacro " + getID() + "!");
				}
			}
			isTableConnectionChecked = true;
		}
		// Outside editing mode only a non-breaking space is rendered.
		if (!operatingMode.equals(EDITING)) {
			return "&nbsp;";
		}
		// Add uses the parent table's ID values and Del the joined table's, which is what
		// doRecordOperation expects when it looks records up.
		FieldInstancePointer fp = new FieldInstancePointer(m_sparentTable, dataSource.getIDFieldVals("Add".equals(m_soper) ? m_sparentTable
				: m_sjoinedTable), m_sjoinedTable);
		String operName = "Record" + m_soper + "_" + fp.composeFormInputName();
		StringBuffer result = new StringBuffer(1024);
		String jsLink = "";
		if ("Add".equals(m_soper)) {
			// Inside a collapsable AreaGroup, adding a record first expands the group through
			// showCollapsed with an ID built from the group's ID.
			boolean collapsable = (getParent() != null) && ((getParent() instanceof AreaGroup))
					&& ("true".equals(getParent().getProperty("collapsable")))
					&& ((operatingMode.equals(EDITING)) || (operatingMode.equals(VIEWING)));
			if (collapsable) {
				String collID = "collID_" + Helper.encodeByRty(getParent().getID());
				jsLink = jsLink + "showCollapsed('" + collID + "'); ";
			}
		}
		// The script text carries its own closing quote and an onMouseOver handler for the status
		// bar, so it depends on how the button renderer quotes it.
		jsLink = jsLink + "doSubmit(self.document.saveForm,'" + operName + "');\"" + " onMouseOver=\"window.status='" + m_soper
				+ " record'; return true";

		String buttonHelpMsg = new String();

		if ("Add".equals(m_soper))
		{
			buttonHelpMsg = LocalizedMessage.getSimpleMessage("LAYOUT_MACRO_BUTTON_RECORDOPERADD_RECORD");
		} else if ("Del".equals(m_soper))
		{
			buttonHelpMsg = LocalizedMessage.getSimpleMessage("LAYOUT_MACRO_BUTTON_RECORDOPERDEL_RECORD");
		}
		// The button image is 24 by 24 and its help text is localized for the operation.
		result.append(JSHelper.getJsButtonLink(js.m_browserInfo, jsLink, IMAGENAMES.getProperty(m_soper), 24, 24, buttonHelpMsg));

		return result.toString();
	}

	protected LayoutPart createCloneInstance(LayoutPart parent) {
		return new RecordButtonMacro(parent);
	}

	public void init(JspSession js) throws IMException {
	}
}
