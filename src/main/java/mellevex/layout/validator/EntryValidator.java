/*
 * Validates a single entry held by an EntryLayoutDataSource. init binds the entry and its root
 * record. The field and attachment checks then read values from that root record and add localized
 * messages to the inherited warning or error lists. shouldBeFilled and mustBeFilled share one
 * emptiness rule and differ only in which list receives the messages, and the attachment checks
 * share one lookup in the same way. RecordIterator instances created here walk child or refreshed
 * records and call back into this validator for value lookups. init must run before the field
 * checks, getValue, setValue or the iterator factories, because they dereference the root record
 * that init sets.
 */
package mellevex.layout.validator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.AttachmentManager;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.datasource.EntryLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSEntry;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.MacroInstancePointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.layout.macro.button.CopyButtonMacro;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeEnum;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class EntryValidator extends Validator {
	
	
	/**
	 * Entry taken from the data source in init; null until init runs.
	 */
	protected LDSEntry m_entry;
	
	/**
	 * Top-level record of m_entry; the field checks, getValue and setValue all operate on it.
	 */
	protected LDSRecord m_rootRec;
	
	/**
	 * Created empty in init, so every init call starts with a fresh map.
	 */
	protected Map<RecordPointer,LDSRecord> m_dbrecordMap;
	
	/**
	 * Fetches the table broker from the connector on each call and returns its UI display name for
	 * the column id.
	 */
	protected static String getLabel(String field) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		return tb.getUiName(field);
	}


	public EntryValidator() {
	}

	/**
	 * Calls the parent init first. It then throws a RuntimeException for any other data source
	 * type or for a data source without an entry, so later methods can rely on both the entry and
	 * the root record being set.
	 */
	public void init(LayoutDataSource dataSource, LayoutRoot layoutRoot) {
		super.init(dataSource, layoutRoot);
		if (!(dataSource instanceof EntryLayoutDataSource))
			throw new RuntimeException("DBValidator should be used with EntryLayoutDataSource (called with "+dataSource+").");
		m_entry = ((EntryLayoutDataSource)dataSource).getEntry();
		if (m_entry == null) throw new RuntimeException("Missing entry in presented EntryLayoutDataSource.");
		m_rootRec = m_entry.getRootRecord();
		m_dbrecordMap = new HashMap<>();
	}

	
	/**
	 * Passes null as the default, so a value absent from the root record comes back as null;
	 * copyValues relies on that null to skip the copy.
	 */
	public String getValue(Session session, String colid) {
		String value = m_rootRec.getCurrentValue(colid,null);
		return value;
	}



	/**
	 * Iterates the root record's children in tableName; the iterator's parent wraps the root
	 * record itself.
	 */
	protected RecordIterator getIterator(String tableName) {
		return new RecordIterator(this, m_rootRec, tableName);
	}

	/**
	 * Picks the records by refresh type. fieldChange yields the one record addressed by the
	 * refresh field's table and row IDs. Any type starting with rec yields the refresh records,
	 * with the refresh parent as the iterator's parent. button yields the row of the copy button
	 * macro's table. Any other type returns null, so callers must check for it.
	 */
	protected RecordIterator getRefreshingRecords() {
		if ("fieldChange".equals(getRefreshType())) {
			FieldInstancePointer fip = getRefreshField();
			List<LDSRecord> record = new ArrayList<>();
			record.add(m_entry.getRecord(fip.m_source.m_stable,fip.m_rowIDs));
			// A null parent makes RecordIterator take the parent from the record itself.
			return new RecordIterator(this, null, record);
		}
		if (getRefreshType().startsWith("rec")) {
			List<RecordPointer> refreshRecs = getRefreshRecords();
			RecordPointer refreshParent = getRefreshParent();
			List<LDSRecord> records = new ArrayList<>();
			for (int i = 0; i < refreshRecs.size(); i++) 
				records.add(m_entry.getRecord(refreshRecs.get(i)));
			return new RecordIterator(this, m_entry.getRecord(refreshParent), records);
		}
		if ("button".equals(getRefreshType())) {
			String refreshingField = "";
			MacroInstancePointer mip = MacroInstancePointer.decomposeID(refreshingField);
			// The macro has to exist in the layout and be a CopyButtonMacro, because its table
			// property names the table whose row is used.
			LayoutPart macro = m_layoutRoot.getDescendant(mip.m_smacroID);
			if (macro == null) {
				throw new RuntimeException("getRefreshidingMacroRecord didn't find the macro: "+mip.m_smacroID);
			}
			if (!(macro instanceof CopyButtonMacro)) {
				throw new RuntimeException("The ID: "+mip.m_smacroID+" doesn't identify a Copy(User)ButtonMacro");
			}
			String table = macro.getProperty("table");
			List<LDSRecord> record = new ArrayList<>();
			record.add(m_entry.getRecord(table,mip.m_rowIDs));
			return new RecordIterator(this, null, record);
		}
		return null;
	}

	/**
	 * Returns null instead of failing when there is no refresh field, by catching the
	 * NullPointerException from dereferencing it.
	 */
	protected String getRefreshingColid() {
		try { return getRefreshField().m_sfieldID; }
		catch (NullPointerException e) {
			return null;
		}
	}

	protected String getRefreshingMacroID() {
		String refreshingField = "";
		MacroInstancePointer mip = MacroInstancePointer.decomposeID(refreshingField);
		return mip.m_smacroID;
	}

	protected DBIterator getDBIterator(String[] colids, Properties filters) {
		return new DBIterator(colids,filters);

	}

	protected MTDBIterator getMTDBIterator(String[] colids, Properties filters) {
		return null;
	}


	protected boolean doErrors(Session session, LayoutDataSource dataSource, MessageList errorMsgs, String editURL) {
		return true;
	}
	protected void doWarnings(Session session, LayoutDataSource dataSource, MessageList warnMsgs, String editURL, String saveAnywayURL) {
		
	}

	/**
	 * For each layout type that refers to this entry, except the schLog and billing short types,
	 * adds a warning when any referring record exists. The warning names the layout's table and
	 * links to the referrers. A lookup failure is only logged, so one failing layout type does not
	 * stop the checks of the others.
	 */
	protected void deleteValidate() {
		String layoutType;
		Set<String> layouts = getLayoutTypesReferringTo();
		for (String layout : layouts) {
			layoutType = LayoutPart.getShortLayoutType(layout);

			if ("schLog".equals(layoutType)) continue;

			if ("billing".equals(layoutType)) continue;

			try {
				String linkPlus = "";
	
				Properties extraPars = new Properties();
				// Both flags are true so that internal and deleted records are hidden; the same
				// extraPars object is then passed on to getLinkToReferrersOf.
				Set<RecordPointer> records = getRecordsReferringTo(layout, true, true, extraPars);
				if (records.size() > 0) {
					m_warnings.add(LocalizedMessage.getCompoundMessage("DBVALIDATOR_REFERRING_RECORDS_FOUND",
						new Format[] {null,null,null},
						new Object[] {getTableUiNameForLayout(layout),
							getLinkToReferrersOf(layout, extraPars),linkPlus},false));
				}
			}
			catch (IMException e) {
				Helper.DEBUG("Exception in deleteValidate: "+Helper.toString(e));
			}
		}
	}

	protected void doDeleteWarnings(Session session, LayoutDataSource dataSource, MessageList warnMsgs, String deleteAnywayURL) {
		
	}



	/**
	 * Short forms pass null for the record name and the foreword.
	 */
	protected void shouldBeFilled(String[] fields) { shouldBeFilled(fields,null,null); }
	protected void shouldBeFilled(String[] fields, String recordName) { shouldBeFilled(fields,recordName,null); }
	/**
	 * Adds one warning for each empty root-record field, naming the field by its UI label and
	 * appending the localized "in" word plus recordName when one is given. An empty foreword
	 * counts as none. A foreword is written once, just before the first empty field's message,
	 * framed by line breaks. For example, with fields a, b, c where only b and c are empty, the
	 * list gets a break, the foreword, b's message, c's message and a closing break.
	 */
	protected void shouldBeFilled(String[] fields, String recordName, String foreword) {
		if (foreword != null && foreword.length() == 0) foreword = null;
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		boolean isStarted = false;
		for (int i = 0; i < fields.length; i++) {
			if (isEmpty(m_rootRec,fields[i])) {
				if (!isStarted && foreword != null) {
					isStarted = true;
					m_warnings.addEx("");
					m_warnings.add(foreword);
				}
				m_warnings.add(LocalizedMessage.getCompoundMessage("DBVALIDATOR_EMPTY_FIELD",
					new Format[] {null},new Object[] {tb.getUiName(fields[i]),
					recordName == null ? "" : " "+LocalizedMessage.getSimpleMessage("GENERIC_IN")+" "+recordName}
				,false));
			}
		}
		// The closing break is added only when a foreword was written, which keeps the block
		// balanced.
		if (isStarted) m_warnings.addEx("");
	}

	/**
	 * Looks for an attachment of the given type under the root record's single row ID. When the
	 * exact name is missing it tries one alternative: a name without an extension is retried with
	 * .jpg appended, and a .jpg name is retried without its extension. Any other extension counts
	 * as not found. For example, photo is found as photo.jpg, and scan.jpg is found as scan.
	 */
	private boolean detectAttachment(String type, String name) {
		// Composite row IDs are rejected because the attachment lookup takes a single ID value.
		if (m_rootRec.m_rowID.size() != 1) {
			throw new RuntimeException("Attachment handling is not ready for complex ID fields.");
		}
		String idValue = (m_rootRec.m_rowID.get(0));
		boolean found = true;
		if (AttachmentManager.getFile(type,idValue,name) == null) {
			String ext = AttachmentManager.getExtension(name);
			if ("".equals(ext)) {
				if (AttachmentManager.getFile(type,idValue,name+".jpg") == null)
					found = false;
			}
			else if (".jpg".equals(ext)) {
				if (AttachmentManager.getFile(type,idValue,AttachmentManager.getNameWithoutExtension(name)) == null)
					found = false;
			}
			else
				found = false;
		}
		return found;
	}

	/**
	 * Adds a warning holding the foreword and file name when detectAttachment finds nothing.
	 * shouldHaveAttachment runs this same check, and mustHaveAttachment sends the same message to
	 * m_errors instead.
	 */
	protected void needAttachment(String foreword, String type, String name) {
		if (!detectAttachment(type,name)) 
			m_warnings.add(LocalizedMessage.getCompoundMessage("DBVALIDATOR_ATTACHMENT_NOT_FOUND",
				new Format[] {null,null}, new Object[] {foreword,name}, false));
			}

	protected void shouldHaveAttachment(String foreword, String type, String name) {
		needAttachment(foreword,type,name);
	}

	protected void mustHaveAttachment(String foreword, String type, String name) {
		if (!detectAttachment(type,name)) 
			m_errors.add(LocalizedMessage.getCompoundMessage("DBVALIDATOR_ATTACHMENT_NOT_FOUND", 
				new Format[] {null,null}, new Object[] {foreword,name}, false));
			}


	/**
	 * A value read with an empty default, a single dash or three dashes counts as empty. A lone
	 * asterisk counts as empty only for enumeration-typed columns, so an asterisk in any other
	 * column is a real value.
	 */
	private boolean isEmpty(LDSRecord record, String field) {
		String value = record.getCurrentValue(field,"");
		if ("".equals(value)||"-".equals(value)||"---".equals(value)) return true;
		if ("*".equals(value) && (IMType.getTypeForColid(field) instanceof IMTypeEnum)) return true;
		return false;
	}

	protected void mustBeFilled(String[] fields) { mustBeFilled(fields,null,null); }
	protected void mustBeFilled(String[] fields, String recordName) { mustBeFilled(fields,recordName,null); }
	/**
	 * Same flow as shouldBeFilled, but the messages go to m_errors and use the mandatory-field
	 * message key.
	 */
	protected void mustBeFilled(String[] fields, String recordName, String foreword) {
		if (foreword != null && foreword.length() == 0) foreword = null;
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);

		boolean isStarted = false;
		for (int i = 0; i < fields.length; i++) {
			if (isEmpty(m_rootRec,fields[i])) {
				if (!isStarted && foreword != null) {
					isStarted = true;
					m_errors.addEx("");
					m_errors.add(foreword);
				}
				m_errors.add(LocalizedMessage.getCompoundMessage("DBVALIDATOR_EMPTY_FIELD_MUST",
					new Format[] {null,null},new Object[] {tb.getUiName(fields[i]),
					recordName == null ? "" : " "+LocalizedMessage.getSimpleMessage("GENERIC_IN")+" "+recordName}
				,false));
			}
		}
		if (isStarted) m_errors.addEx("");
	}

	/**
	 * The warning variants pass false to setMandatory and the error variants pass true.
	 */
	protected void setMandatoryWarning(String colid) { setMandatory(colid,false); }
	protected void setMandatoryWarning(FieldPointer field) { setMandatory(field,false); }
	protected void setMandatoryError(String colid) { setMandatory(colid,true); }
	protected void setMandatoryError(FieldPointer field) { setMandatory(field,true); }

	/**
	 * Resolves colid to a FieldPointer by intersecting the tables the broker reports for the
	 * column with all tables of this entry's data source. Exactly one table must remain, otherwise
	 * it throws. A column shared by two of the entry's tables therefore has to be passed as a
	 * FieldPointer instead.
	 */
	protected void setMandatory(String colid, boolean isError) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		Set<String> tables = tb.getTableNames(colid);
		if (tables == null)
			throw new RuntimeException("Invalid call setMandatory("+colid+", "+isError+"), table is null.");
		// The broker's set is copied into a new HashSet before retainAll, so the intersection does
		// not change the broker's set.
		HashSet<String> myTables = new HashSet<String>(tables);
		myTables.retainAll(((EntryLayoutDataSource)m_dataSource).getAllTables());
		if (myTables == null || myTables.size() != 1)
		throw new RuntimeException("Invalid call setMandatory("+colid+", "+isError+"), cannot determine table.");
		FieldPointer field = new FieldPointer((String)(myTables.iterator().next()), colid);
		setMandatory(field,isError);
	}

	/**
	 * Writes through setNewValue on the root record; copyValues uses this when no target iterator
	 * is given.
	 */
	public void setValue(String colid, String value) {
		m_rootRec.setNewValue(colid, value);
	}

	public void needRights(PacsRight right, String message) {}


	/**
	 * Each row of colids is a source and target column pair, and a pair with either side null is
	 * skipped. A null from reads from the root record, and a null to writes to the root record. A
	 * null value is not copied, so the target keeps its current value. Non-null iterators must
	 * already have been advanced with next, because their getValue and setValue throw otherwise.
	 */
	protected void copyValues(Session session, String[][] colids,
			RecordIterator from, RecordIterator to) {
		for (int i = 0; i  < colids.length; i++) {
			String colidFrom = colids[i][0];
			String colidTo = colids[i][1];
			if (colidFrom == null || colidTo == null) continue;
			Helper.DEBUG("copyValues","colidFrom: "+colidFrom+" colidTo: "+colidTo);
			String value = null;
			if (from == null) {
				Helper.DEBUG("copyValues","root");
				value = getValue(session,colidFrom);
				Helper.DEBUG("copyValues","value: "+value);
			}
			else {
				Helper.DEBUG("copyValues","not root");
				value = from.getValue(session,colidFrom);
				Helper.DEBUG("copyValues","value: "+value);
			}
			if (value != null) {
				if (to == null) setValue(colidTo,value);
				else to.setValue(colidTo,value);
			}
		}
	}

	public Set<String> getLayoutTypesReferringTo() {
		return null;
	}

	public Set<RecordPointer> getRecordsReferringTo(String layoutType, boolean hideInternal, boolean hideDeleted, Properties extraFilters) throws IMException {
		return null;
	}

	/**
	 * Maps the layout type to its descriptor's table and returns that table's UI name.
	 */
	public String getTableUiNameForLayout(String layoutType) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		return tb.getTableUiName(LayoutDescriptor.getLD4LayoutType(layoutType).m_stable);
	}

	/**
	 * Builds the link from a pointer made of the root record's table and row IDs, together with
	 * the layout type and the filters.
	 */
	public String getLinkToReferrersOf(String layoutType, Properties extraFilters) {
		RecordPointer rootRecPointer = new RecordPointer(m_rootRec.m_stable, m_rootRec.m_rowID);
		return EntryLayoutFactory.getLinkToReferrersOf(rootRecPointer, layoutType, extraFilters);
	}

}
