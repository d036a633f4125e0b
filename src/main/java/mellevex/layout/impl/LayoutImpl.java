/*
 * Routes a layout request by its first path element to a subclass, then by the cOp request value
 * to list, new, edit, refresh, save or delete handling, and builds the HTML pages for each.
 * Editing spans several requests: doEdit writes the working DBLDSEntry to a file and puts its name
 * in the hidden cEntryName field, and doRefresh and doSave read that file back and lay the posted
 * values over it. Save and confirmed delete commit the entry, write a log record and, when the
 * subclass names targets, proliferate the entry. Subclasses supply titles, columns, required
 * fields, log fields and proliferation targets through the abstract hooks.
 */
package mellevex.layout.impl;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableImpl;
import com.calretro.pacs.app.broker.table.internals.TablePropertiesImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperNatSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListSaveForm;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.table.Column;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.Table;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.TopCell;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.TabToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.LayoutRoot;
import mellevex.layout.OperatingMode;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.macro.button.RecordButtonMacro;
import mellevex.layout.validator.Validator;
import mellevex.scheduler.SchedulerInterface;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;

/**
 * helper class common for LDAP and Practice Lists/Edits
 */
public abstract class LayoutImpl {

	/**
	 * Values of the cOp request parameter that doOper dispatches on; the edit and delete forms
	 * post them back.
	 */
	public static final String OPER_LIST = "List";
	public static final String OPER_NEW = "New";
	public static final String OPER_EDIT = "Edit";
	public static final String OPER_SAVE = "Save";
	public static final String OPER_DELETE = "Delete";
	public static final String OPER_DELETESURE = "DeleteSure";
	public static final String OPER_REFRESH = "Refresh";

	/**
	 * Per-request session; all request values, the servlet request and the user session are read
	 * through it.
	 */
	protected final JspSession m_js;
	protected final String m_layoutType;

	/**
	 * pathElements[0] picks the subclass, so an empty array fails with an index exception; any
	 * layout type other than "ldapConfig" or "practice" gets a RuntimeException naming the path.
	 */
	public static final void doOper(JspSession js, PrintWriter out, String path, String[] pathElements)
			throws Exception {
		String layoutType = pathElements[0];

		if ("ldapConfig".equals(layoutType)) {
			new LdapLayoutImpl(js, layoutType).doOper(out);
		} else if ("practice".equals(layoutType)) {
			new PracticeLayoutImpl(js, layoutType).doOper(out);
		} else {
			throw new RuntimeException("Malformed servlet path (" + path
					+ ") contains unknown layoutType (" + layoutType + ").");
		}
	}

	/**
	 * Reads the hidden isNew field, which doEdit writes only when the form was opened for a new
	 * entry.
	 */
	private boolean isNew() {
		return "Yes".equals(m_js.getRequestVal("isNew"));
	}

	protected LayoutImpl(JspSession js, String layoutType) {
		m_js = js;
		m_layoutType = layoutType;
	}

	/**
	 * With no cOp the list is shown. The refresh test runs before the plain Edit test, so Edit
	 * with isNew=Yes re-renders the posted entry instead of loading it from the database. Any cOp
	 * starting with "Record" also goes to refresh, where RecordButtonMacro handles it.
	 */
	protected boolean doOper(PrintWriter out) throws Exception {
		String oper = m_js.getRequestVal("cOp", OPER_LIST);
		if (OPER_LIST.equals(oper)) {
			doList(out);
		} else if (OPER_REFRESH.equals(oper) || oper.startsWith("Record")
				|| (isNew() && OPER_EDIT.equals(oper))) {
			doRefresh();
		} else if (OPER_NEW.equals(oper)) {
			doNew();
		} else if (OPER_EDIT.equals(oper)) {
			doEdit();
		} else if (OPER_SAVE.equals(oper)) {
			doSave();
		} else if (OPER_DELETE.equals(oper)) {
			doDelete(out, false);
		} else if (OPER_DELETESURE.equals(oper)) {
			doDelete(out, true);
		} else {
			throw new RuntimeException("Malformed servlet path (" + m_js.m_request.getPathInfo()
					+ ") contains unknown operation (" + oper + ").");
		}
		return false;
	}

	// //// list //////////////////////////////

	public static String getPage(String layoutType) {
		return "/Layout/" + layoutType;
	}

	public String getPage() {
		return getPage(m_layoutType);
	}

	/**
	 * cBack defaults to this layout's page, and any value isWebLocation rejects is replaced by
	 * that page too.
	 */
	private String getBackPage() {
		String back = m_js.getRequestVal("cBack", getPage());
		return isWebLocation(back) ? back : getPage();
	}

	private static boolean isWebLocation(String url) {
		if (url == null) {
			return false;
		}
		int colon = url.indexOf(':');
		if (colon < 0) {
			return true;
		}
		for (int i = 0; i < colon; i++) {
			char c = url.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				return true;
			}
		}
		StringBuilder scheme = new StringBuilder();
		for (int i = 0; i < colon; i++) {
			char c = url.charAt(i);
			if (c > ' ') {
				scheme.append(c);
			}
		}
		String s = scheme.toString().toLowerCase();
		return "http".equals(s) || "https".equals(s);
	}

	/**
	 * Replaces the five HTML-significant characters with entities so a value can sit inside an
	 * attribute or text; null stays null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Without a cContext value nothing is written and the method returns.
	 */
	protected void doList(PrintWriter out) throws IOException, ServletException, IMException,
			SQLException {
		String thisPage = getPage();
		String context = m_js.getRequestVal("cContext");
		if (context == null || context.length() == 0) {
			return;
		}
		// The table is keyed by this layout's page, so list descriptors and saved list settings
		// are looked up per layout type.
		TableDescriptor tdesc = new TableDescriptorImpl(thisPage, true, true, true, false);
		TableProperties tprop = new TablePropertiesImpl();
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(
				TableBrokerFacade.Caller);
		ListDescriptor listDesc = tb.getListDescriptor();
		WorklistTableParams tparams = new WorklistTableParamsImpl(listDesc, m_js.m_session);
		tparams.setDefaults(thisPage, listDesc, m_js.m_session);
		FieldManager fm = EntryLayoutFactory.getDefaultFieldManager(m_js.m_session, m_layoutType);
		tdesc.setFieldManager(fm);
		tdesc.setTableParams(tparams);
		tdesc.setTableProperties(tprop);
		tdesc.setSortDepth(3);
		// A subclass may return null to add no action column; otherwise it is placed under the
		// "_FIRST" key.
		Column actionCol = getActionColumn(tdesc);
		if (actionCol != null) {
			tdesc.addExtraColumn("_FIRST", actionCol);
		}
		List<TopCell> topCells = getTopCells(tdesc);
		if (topCells.size() > 0) {
			tdesc.setTopCells(topCells);
		}

		if (m_js.getRequestVal("cExport") != null) {
			tparams.setPageSize(0); // No limit in export
		}

		DBLayoutDataSource dblds = EntryLayoutFactory
				.getDefaultDBLDS(m_layoutType, m_js.m_session);
		// The last argument is true unless cSeeDeleted is exactly "true"; a missing value defaults
		// to "" and so gives true.
		DBLDSWrapperNatSqlResult result = new DBLDSWrapperNatSqlResultImpl(tdesc, dblds,
				m_js.m_session.getUser(),
				!"true".equals(m_js.getRequestVal("cSeeDeleted", "")));
		result.setRequiredFields(getRequiredFields());
		tdesc.setResult(result);
		Table table = new TableImpl(tdesc);

		// The context value is written into a JavaScript string, hence escapeJs rather than
		// escapeHtml.
		out
				.println("<HTML><HEAD><TITLE>"
						+ getPageTitle()
						+ "</TITLE>\n <SCRIPT>\n 	var pageContext=\""
						+ escapeJs(context)
						+ "\";\n</script>\n"
				);
		TabToolbox.writeIMpopup(out);
		table.printScript(tparams, m_js.m_session);
		JSHelper.printJsInclude(out, "/cases/js/LayoutScripts.js");
		out.println("</head><BODY><CENTER>");
		table.printTableTop(m_js);
		table.print(m_js);
		out.println("</CENTER>\n"
				+ ListSaveForm.getListSaveForm(20, listDesc, m_js.m_session, tdesc,
						m_js.m_browserInfo) + "\n</BODY></HTML>");
	}

	// ////   list hooks  -----  BEGIN //////////////////////////////

	protected abstract String getPageTitle();

	protected abstract String getEditPageTitleResource();

	protected abstract String getDeleteMessageResource();

	protected abstract Column getActionColumn(TableDescriptor tdesc);

	protected abstract List<TopCell> getTopCells(TableDescriptor tdesc);

	protected abstract String[] getRequiredFields();

	protected abstract Set<RmiPeerType> getProliferateTargets();

	// ////   list hooks  -----  END //////////////////////////////

	// //// edit //////////////////////////////

	protected String doEdit(DBLayoutDataSource dblds, String origOper) throws Exception {
		// Builds the whole edit page as a string and returns it; origOper is OPER_NEW or OPER_EDIT
		// and selects the form mode and the isNew marker.
		StringWriter out = new StringWriter();
		out
				.append("<HTML><HEAD><TITLE>"
						+ getPageTitle()
						+ "</TITLE>\n<SCRIPT>\n  function doSubmit(frm, mod) {\n    while (frm.cOp.value != mod) {\n      frm.cOp.value=mod;\n    }\n    frm.submit();\n  }\n</script>\n");
		TabToolbox.writeIMpopup(out);
		JSHelper.printJsInclude(out, "/cases/js/TableScripts.js");
		JSHelper.printJsInclude(out, "/cases/js/LayoutScripts.js");
		out.append("</head><BODY>");
		SchedulerInterface.putLabel("LDAP_CONFIG", origOper);

		// Points the root table's repeat pointer at its first record (index 0) before the layout
		// is rendered.
		dblds.setRepeatPointer(dblds.getTable(), 0);
		out
				.append("<FORM action=\""
						+ getPage()
						+ "\" method=post name=\"saveForm\" id=\"saveForm\">\n <INPUT type=\"hidden\" name=\"cBack\" value=\""
						+ escapeHtml(m_js.getRequestVal("cBack"))
						+ "\">\n<input type=hidden name=cOp value=\"Save\">");
		if (OPER_NEW.equals(origOper)) {
			out.append("<input type=hidden name=isNew value=\"Yes\">");
		}
		// New entries render in CREATE mode, every other call in EDITING mode.
		OperatingMode mode = OPER_NEW.equals(origOper) ? LayoutPart.CREATE : LayoutPart.EDITING;
		LayoutRoot root = LayoutCache.getSystemLayout(m_js, m_layoutType);
		// When the subclass does not stretch, stretching is turned off on the cached root and the
		// layout is wrapped in a full-width single-cell table, closed after the HTML below.
		if (!shouldStretch()) {
			root.setStretching(false);
			out.append("<table cellspacing=0 cellpadding=0 width=100%><tr><td>");
		}
		String html = root.getHtml(m_js, "    ", mode, dblds);
		out.append(html);
		if (!shouldStretch()) {
			out.append("</td></tr></table>");
		}

		// The entry must be written after rendering and its file name posted back as cEntryName;
		// doRefresh and doSave cannot rebuild the entry without it.
		String savedName = DBLDSEntry.writeFile(m_js.m_session, dblds.getEntry());
		out.append("<input type=hidden name=cEntryName value=\"" + savedName + "\">\n"
				+ "</FORM>\n" + "</body>\n" + "</html>");

		return out.toString();
	}

	/**
	 * Starts an empty entry with one root record; when the first ID field is editable the ID is
	 * set from a one-element list before the form is shown in CREATE mode.
	 */
	protected void doNew() throws Exception {
		Session session = m_js.m_session;
		DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS(m_layoutType, session);
		DBLDSEntry entry = new DBLDSEntry(dblds);
		dblds.setEntry(entry);
		LDSRecord rootRec = entry.addRecord(dblds.getTable(), null);
		if (dblds.isEditable(session, rootRec.m_IDfields.get(0))) {
			rootRec.setID(Arrays.asList(""), true);
		}
		doEdit(dblds, OPER_NEW);
	}

	protected abstract boolean shouldStretch();

	/**
	 * A failure while reading the entry file is rethrown as a RuntimeException that names the
	 * file. The posted fields are applied before the record operation, so that operation sees the
	 * user's latest input.
	 */
	protected void doRefresh() throws Exception {
		Session session = m_js.m_session;
		DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS(m_layoutType, session);
		DBLDSEntry entry = null;
		String entryName = m_js.getRequestVal("cEntryName");
		try {
			entry = DBLDSEntry.readFile(session, entryName, dblds);
		} catch (Throwable th) {
			throw new RuntimeException("loading entry file \"" + entryName + "\" caused: "
					+ Helper.toString(th));
		}
		dblds.setEntry(entry);
		entry.initFromRequest(session, m_js.m_request.getParameterMap());
		RecordButtonMacro.doRecordOperation(dblds, m_js.getRequestVal("cOp"), m_js
				.getRequestVal("cFIDColid"), m_js.getRequestVals("cID"));
		doEdit(dblds, isNew() ? OPER_NEW : OPER_EDIT);
	}

	/**
	 * Passing null loads the layout's default data source. The root table must have exactly one ID
	 * field; its ID names the request parameter, for example ID "X" is read from "cX".
	 */
	private String getMainIdColid(DBLayoutDataSource dblds) {
		if (dblds == null) {
			dblds = EntryLayoutFactory.getDefaultDBLDS(m_layoutType, m_js.m_session);
		}
		List<FieldPointer> idFields = dblds.getIDField();
		if (idFields.size() != 1) {
			throw new RuntimeException("Error: layout type " + m_layoutType
					+ " contains compound id field in it's root table.");
		}
		return idFields.get(0).m_sfieldID;
	}

	/**
	 * Loads the existing record whose ID arrives in the "c"-prefixed ID parameter and renders it
	 * in EDITING mode.
	 */
	protected void doEdit() throws Exception {
		DBLayoutDataSource dblds = EntryLayoutFactory
				.getDefaultDBLDS(m_layoutType, m_js.m_session);
		DBLDSEntry entry = new DBLDSEntry(dblds);
		dblds.setEntry(entry);
		entry.initFromExisting(m_js.getRequestVal("c" + getMainIdColid(dblds)));
		doEdit(dblds, OPER_EDIT);
	}

	/**
	 * On failed validation only the page head and opening BODY are returned and nothing is
	 * committed. On success the commit's changed field pointers are logged as "Create" or "Edit",
	 * the subclass adds its own fields, the entry is proliferated when targets exist, and the page
	 * ends with a script that redirects to the back page.
	 */
	protected String doSave() throws Exception {
		StringWriter out = new StringWriter();
		out.append("<HTML><HEAD><TITLE>" + getPageTitle() + "</TITLE>\n");
		TabToolbox.writeIMpopup(out);
		JSHelper.printJsInclude(out, "/cases/js/TableScripts.js");
		JSHelper.printJsInclude(out, "/cases/js/LayoutScripts.js");
		out.append("</head><BODY>");

		DBLayoutDataSource dblds = EntryLayoutFactory
				.getDefaultDBLDS(m_layoutType, m_js.m_session);
		DBLDSEntry entry = DBLDSEntry.readFile(m_js.m_session, m_js.getRequestVal("cEntryName"),
				dblds);
		dblds.setEntry(entry);
		entry.initFromRequest(m_js.m_session, m_js.m_request.getParameterMap());
		if (!Validator.doValidation(m_js, m_layoutType, dblds, null, null)) {
			return out.toString();
		}
		Set<FieldInstancePointer> changedFIPs = entry.commit();
		Properties logFields = new Properties();
		if (isNew()) {
			logFields.setProperty("0LAC", "Create");
		} else {
			logFields.setProperty("0LAC", "Edit");
		}
		SchedulerInterface.logChangedFields(changedFIPs, logFields, entry);
		makeAdditionalLogFields(entry, logFields);
		SchedulerInterface.logIntoTable(m_js.m_session, logFields);
		Validator.makeLogs(m_js, dblds, m_layoutType);

		Set<RmiPeerType> proliferateTargets = getProliferateTargets();
		if (proliferateTargets != null && proliferateTargets.size() > 0) {
			ProliferateEntry pro = new ProliferateEntry(entry, proliferateTargets);
			pro.proliferateOnly(m_js.m_session);
		}

		String parBack = getBackPage();
		out.append("<script>document.location=\"" + escapeJs(parBack) + "\";</script>");
		return out.toString();
	}

	// //// delete //////////////////////////////

	protected void doDelete(PrintWriter out, boolean sure) throws Exception {
		String parBack = getBackPage();
		String mainColid = getMainIdColid(null);
		String recID = m_js.getRequestVal("c" + mainColid);
		if (recID == null || recID.length() == 0) {
			throw new RuntimeException("No ID specified for deletion.");
		}
		if (!sure) {
			out.append("<HTML><HEAD><TITLE>" + getPageTitle() + "</TITLE>\n");
			TabToolbox.writeIMpopup(out);
			JSHelper.printJsInclude(out, "/cases/js/TableScripts.js");
			JSHelper.printJsInclude(out, "/cases/js/LayoutScripts.js");
			out.append("</head><BODY>");
			out.append("  	<FORM name=\"operForm\" method=\"POST\" action=\"" + getPage()
					+ "\">\n" + "<CENTER><H2>&nbsp;\n<P>"
					+ LocalizedMessage.getSimpleMessage(getDeleteMessageResource())
					+ "</P>\n<P>");
			// The ID and back page must travel in the form, because the DeleteSure request builds
			// the entry from them alone.
			JSHelper.printHiddenInput(out, "c" + mainColid, recID);
			JSHelper.printHiddenInput(out, "cBack", parBack);
			out.append(JSHelper.getJsInputLocalizedButton(new BrowserInfo(), "BUTTON_DELETE",
					"cOp", OPER_DELETESURE)
					+ "&nbsp; &nbsp; &nbsp; &nbsp;<a href=\""
					+ escapeHtml(parBack)
					+ "\">"
					+ JSHelper.getJsLocalizedButton("BUTTON_CANCEL", "BUTTON_NULL", false)
					+ "</script></a></p></H2></CENTER></FORM></body></html>");
		} else {
			List<String> rowIDs = new ArrayList<String>();
			rowIDs.add(recID);
			DBLDSEntry entry = DBLDSEntry.createEntryFromDB(m_layoutType, rowIDs);
			entry.getRootRecord().setDeleted();
			entry.commit();
			// Here proliferation runs before logging, whereas doSave logs first.
			Set<RmiPeerType> proliferateTargets = getProliferateTargets();
			if (proliferateTargets != null && proliferateTargets.size() > 0) {
				ProliferateEntry pro = new ProliferateEntry(entry, proliferateTargets);
				pro.proliferateOnly(m_js.m_session);
			}
			Properties logFields = new Properties();
			logFields.setProperty("0LAC", "Delete");
			makeAdditionalLogFields(entry, logFields);
			SchedulerInterface.logIntoTable(m_js.m_session, logFields);
			out.append("<script>document.location=\"" + escapeJs(parBack) + "\";</script>");
		}
	}

	/**
	 * Subclasses add layout-specific entries to the log properties; doSave and doDelete set "0LAC"
	 * before calling it.
	 */
	protected abstract void makeAdditionalLogFields(DBLDSEntry entry, Properties logFields);
}
