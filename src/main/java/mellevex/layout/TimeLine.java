/*
 * Renders a patient timeline layout part as an empty div plus a script that builds a client-side
 * Timeline and fills it with one JSON cell per record of a PatientFolderDataSource.
 * getNonXmlEditingHtml asks getCells for the cells. getCells moves the data source's repeat
 * pointer over every record, and each TlDataCellDesc reads whichever record the pointer is on, so
 * that pointer is the state they share. Cell text comes from the content property, with
 * four-character field tokens between "$$" pairs filled in by substituteFields.
 */
package mellevex.layout;

import com.calretro.pacs.common.interfaces.table.FieldValueProvider;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dcprocessing.StudyNotes;
import mellevex.exception.IMException;
import mellevex.jsputil.JsonObject;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.OperToolbox;
import mellevex.jsputil.ViewSessionProps;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.PatientFolderDataSource;
import mellevex.types.IMType;
import mellevex.types.date.TimeStamp;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TimeLine extends ChildlessLayoutPart {
	public static final String TAG = "timeline";
	private static final String CONTENT = "content";
	private static final String IFRAME = "iframe";
	/**
	 * Each valid property maps to an empty default; PROPSLIST keeps the order content, iframe, id
	 * for the properties form.
	 */
	private static final Map<String, Object> VALIDPROPS;
	private static final List<String> PROPSLIST = new ArrayList<String>();

	static {
		VALIDPROPS = new HashMap<String, Object>();
		VALIDPROPS.put(CONTENT, "");
		PROPSLIST.add(CONTENT);
		VALIDPROPS.put(IFRAME, "");
		PROPSLIST.add(IFRAME);
		VALIDPROPS.put("id", "");
		PROPSLIST.add("id");
	}

	public TimeLine(LayoutPart parent) {
		super(parent, VALIDPROPS);
	}

	/**
	 * When the iframe property is set, it must name a descendant of the layout root that is an
	 * Iframe, otherwise the layout is rejected.
	 */
	public void check(JspSession js) throws IMException {
		super.check(js);
		String iframeID = getProperty(IFRAME, "");
		if(iframeID.length() > 0) {
			LayoutPart iframe = getRoot().getDescendant(iframeID);
			if(iframe == null || !(iframe instanceof Iframe)){
				throw new IMException("Invalid Iframe reference: "+iframeID);
			}
		}
	}

	/**
	 * Copies the text between tokens and replaces each "$$"-delimited four-character column id
	 * with the HTML-encoded display text of its value. Example: "Name: $$PANM$$!" finds p=6 and
	 * q=12, appends "Name: " and the encoded PANM value, sets pos=14, then appends the tail "!".
	 */
	public static String substituteFields(JspSession js, String text, FieldValueProvider pfds) {
		if (text == null) return null;
		StringBuffer txt = new StringBuffer(64);
		int pos=0;
		int p;
		int q;
		try {
			while( -1 != (p = text.indexOf("$$", pos)) ) { // p points to beginning of first COLID
				q = text.indexOf("$$", p+2); // q points to end of first COLID
				String colid = text.substring(p+2, q);
				// An unclosed token leaves q at -1, so the substring call throws before this
				// check; any other length also throws, with the whole text in the message.
				if( colid.length() != 4 ) {
					throw new RuntimeException("Invalid COLID in TimeLineCell content ("+text+"): "+colid);
				}

				String val = pfds.getValue(js.m_session, colid);
				txt.append(text.substring(pos, p));
				// A null field value inserts nothing, so the token simply disappears from the
				// output.
				if( val != null )
					txt.append(Helper.htmlEncode(IMType.getTypeForColid(colid).displayText(js.m_session, val)));

				pos = q+2; // continue behind the closing "$$"
			}
		}
		catch( Throwable th ) {
			// Runtime exceptions from the parsing or lookup reach the caller unchanged.
			if( th instanceof RuntimeException )
				throw (RuntimeException)th;
		}

		if (pos < text.length())
			txt = txt.append(text.substring(pos));
		return txt.toString();
	}

	/**
	 * Null, non-numeric and zero or negative counts all count as false.
	 */
	boolean isPositive(String num) {
		try {
			return Integer.parseInt(num) > 0;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Inner class so that subclasses can read the owning part's properties; toJSON serialises
	 * whatever getContent returns.
	 */
	public abstract class TlCellDesc implements JsonObject {
		final String m_cellid; // ID of the cell in the 'page'
		final String m_type; // Cell type - "Study", "Order", "Remote" or "Msg"
		final String m_content; // Display value of the cell
		protected String m_json = null;

		protected TlCellDesc(String cellid, String type, String content) {
			m_cellid = cellid;
			m_type = type;
			m_content = content;
		}

		/**
		 * The JSON is built on the first call and reused afterwards; this works because every
		 * field feeding getContent is final.
		 */
		public String toJSON() {
			if(m_json == null) {
				Map<String, Object> content = getContent();
				m_json = JSHelper.toJSON(content);
			}
			return m_json;
		}

		public abstract Map<String, Object> getContent();
	}

	public class TlDataCellDesc extends TlCellDesc {
		final String m_displayStr;
		final String m_styiuid; // UID of the study
		final String m_date;
		final String m_mody;
		final String m_bdyp;
		final String m_dscr;
		final boolean m_isFinal; // RPST==Final
		final boolean m_isRelevant;
		final boolean m_isGroupLast;
		final boolean m_isSameBodypart;
		final boolean m_isSameModality;
		final boolean m_hasKeyImages;
		final boolean m_hasAttachment;
		final String m_href;
		final boolean m_hasNote;
		final String m_archiveDevice;
		final boolean m_isBase;
		final JsonObject m_studyState;

		/**
		 * Reads the record at the data source's current repeat pointer. The cell id is the record
		 * source, "_" and the study UID. A LOCAL record becomes "Order" or "Study", depending on
		 * OperToolbox.isOrder; any other source becomes "Remote".
		 */
		public TlDataCellDesc(JspSession js, PatientFolderDataSource pfds) {
			super(pfds.getRecordSource() + "_" + pfds.getValue(js.m_session, "SYUI")
					, "LOCAL".equals(pfds.getRecordSource()) ? (OperToolbox.isOrder(pfds.getValue(js.m_session, "SYUI")) ? "Order" : "Study") :"Remote"
							, substituteFields(js, getProperty(CONTENT, ""), pfds));
			Session session = js.m_session;
			m_displayStr = substituteFields(js, "$$PANM$$ - $$MODY$$ - $$DATE$$", pfds);
			m_styiuid = pfds.getValue(session, "SYUI");
			m_mody = pfds.getValue(session, "MODY");
			m_bdyp = pfds.getValue(session, "BDYP");
			m_dscr = pfds.getValue(session, "DSCR");
			// Marks the cell whose UID matches the data source's base study; the page later makes
			// that cell the actual one.
			m_isBase = m_styiuid.equals(pfds.getBaseStudy());
			m_date = new TimeStamp(pfds.getValue(session, "DATE")).getDA_TM();
			m_isFinal = String.valueOf(IMTypeos.getLastEPRangesAssignValue()).equals(pfds.getValue(session, "RPST"));
			m_isRelevant = pfds.isRelevant(m_styiuid);
			m_isGroupLast = pfds.isGroupLast(m_styiuid);
			m_isSameBodypart = Helper.equals(pfds.getBaseValue("BDYP"), pfds.getValue(session, "BDYP"));
			m_isSameModality = Helper.equals(pfds.getBaseValue("MODY"), pfds.getValue(session, "MODY"));
			m_hasKeyImages = isPositive(pfds.getValue(session, "KIMG"));
			// Either of the two attachment counts being positive is enough.
			m_hasAttachment = isPositive(pfds.getValue(session, "ATNM")) || isPositive(pfds.getValue(session, "ATNO"));
			if("Study".equals(m_type)) {
				boolean secure = js.m_requestInfo.isSecure();
				// Only Study cells get a link. The scheme is "erads" on a secure request and
				// "erad" otherwise, and the first seven characters of the HTTP host are dropped.
				m_href = "erad" + (secure ? "s" : "") + "://"
						+ js.m_requestInfo.getHttpHost().substring(7)
						+ "/appendStudy?cStudy=" + m_styiuid;
			} else {
				m_href = null;
			}
			Vector<StudyNotes.Note> notes = new Vector<StudyNotes.Note>();
			// Notes are fetched only when the data source is not local-only; a failed fetch is
			// logged and leaves the list empty, so hasNote becomes false.
			if (!pfds.isLocalOnly()) {
				try { notes = StudyNotes.getNotes(m_styiuid); }
				catch( Throwable th ) {
					Helper.ERRORLOG("Collecting notes for study " + m_styiuid + " failed: " + Helper.toString(th));
				}
			}
			m_hasNote = notes.size() > 0;
			m_studyState = new ViewSessionProps.StudyState(m_type, m_isFinal, ViewSessionProps.StudyState.add(pfds.getValue(session, "ATNO"), pfds.getValue(session, "ATNM")), notes);
			// The device name is kept only for non-LOCAL records and is null otherwise.
			if( ! ("LOCAL".equals(pfds.getRecordSource())) )
				m_archiveDevice = pfds.getValue(session, "RSRC"); // Remote device name. Only set if remote...
			else
				m_archiveDevice = null;
		}

		@Override
		public Map<String, Object> getContent() {
			Map<String, Object> content = new HashMap<String, Object>();
			content.put(CONTENT, m_content);
			content.put("ID", m_cellid);
			content.put("type", m_type);
			content.put("styiuid", m_styiuid);
			content.put("isBase", m_isBase);
			content.put("isFinal", Boolean.valueOf(m_isFinal));
			content.put("isRelevant", Boolean.valueOf(m_isRelevant));
			content.put("isGroupLast", Boolean.valueOf(m_isGroupLast));
			content.put("isSameBodypart", Boolean.valueOf(m_isSameBodypart));
			content.put("isSameModality", Boolean.valueOf(m_isSameModality));
			content.put("hasKeyImages", Boolean.valueOf(m_hasKeyImages));
			content.put("hasAttachment", Boolean.valueOf(m_hasAttachment));
			content.put("hasNote", Boolean.valueOf(m_hasNote));
			content.put("displayStr", m_displayStr);
			content.put("href", m_href);
			content.put("archiveDevice", m_archiveDevice);
			content.put("date", m_date);
			content.put("StudyState", m_studyState);
			content.put("bodyPart", m_bdyp);
			content.put("modality", m_mody);
			content.put("description", m_dscr);
			return content;
		}
	}

	public class TlMsgCellDesc extends TlCellDesc{

		protected TlMsgCellDesc(String cellid, String type, String displayStr) {
			super(cellid, type, displayStr);
		}

		@Override
		public Map<String, Object> getContent() {
			Map<String, Object> content = new HashMap<String, Object>();
			content.put(CONTENT, m_content);
			content.put("ID", m_cellid);
			content.put("type", m_type);
			return content;
		}
	}

	/**
	 * Returns one cell per record, keyed by study UID, plus an optional message cell.
	 */
	public Map<String, TlCellDesc> getCells(JspSession js, PatientFolderDataSource pfds) {
		Map<String, TlCellDesc> res = new HashMap<String, TlCellDesc>();
		// The pointer is saved here and restored after the loop, so that the caller sees the same
		// current record as before.
		int p = pfds.getRepeatPointer(null);
		for (int i = 0; i < pfds.getRepeatCount(null); i++) {
			pfds.setRepeatPointer(null, i);
			TlDataCellDesc tcd = new TlDataCellDesc(js, pfds);
			// Records sharing a study UID overwrite each other, so the last one wins.
			res.put(tcd.m_styiuid, tcd);
		}
		pfds.setRepeatPointer(null, p);
		// An incomplete result adds a localized partial-result message cell under the fixed key
		// "msg_cell".
		if (!pfds.isComplete()) {
			res.put("msg_cell", new TlMsgCellDesc("msg_cell","Msg", LocalizedMessage.getSimpleMessage("GROUPMEMBERS_PARTIALRESULT")));
		}
		return res;
	}

	/**
	 * Emits the container div and the script that creates every cell and adds it to the timeline,
	 * then sets the iframe id when one is configured.
	 */
	public String getNonXmlEditingHtml(JspSession js, String prefix,
			OperatingMode operatingMode, LayoutDataSource dataSource, String renderID) {
		StringBuilder result = new StringBuilder(1024);
		String id = getID();
		result.append("<div id=\""+id+"\" class=\"tlBox\"></div>\n<SCRIPT language=\"JavaScript\">");
		result.append("\n\tvar timeLine= new Timeline('"+id+"');\n\tvar tc;");
		if(dataSource instanceof PatientFolderDataSource) {
			PatientFolderDataSource pfds = (PatientFolderDataSource) dataSource;
			String baseStudy = pfds.getBaseStudy();
			Map<String, TlCellDesc> cellMap = getCells(js, pfds);
			// HashMap iteration gives the cells to the script in no fixed order.
			for(TlCellDesc cell : cellMap.values()) {
				result.append("\n\ttc = createIMTimelineCell( "+cell.toJSON()+");");
				result.append("\n\ttimeLine.addObject( tc );");
			}
			// The base study's cell is looked up by its UID, because getCells keys cells by UID
			// while the script needs the cell id.
			result.append("\n\taddLoadEvent(function(){ timeLine.setActual( '" + cellMap.get(baseStudy).m_cellid + "' );timeLine.render();}, 2);");
				// A local-only source registers a load event for fetchRemote; otherwise a load
				// event for scheduleRefresh is registered instead.
				if(pfds.isLocalOnly()) {
					result.append("\n\taddLoadEvent(function(){ timeLine.fetchRemote();}, 3);");
				} else {
					result.append("\n\taddLoadEvent(function(){ timeLine.scheduleRefresh();}, 3);");
				}
			String iframeID = getProperty(IFRAME, "");
			if(iframeID.length() > 0) {
				result.append("\n\ttimeLine.iframeID=\""+iframeID+"\";");
			}
			result.append("\n</SCRIPT>\n\n");
			return result.toString();
		} else {
			// Only a PatientFolderDataSource can supply the records this part needs.
			throw new RuntimeException("TimeLineCell incompatible with datasource "
					+ dataSource.getClass().getName());
		}
	}

	public String generateXML(String prefix) {
		return generateXML(prefix, TAG);
	}

	public String getPropertiesForm(JspSession js, String prefix) {
		return getPropertiesForm(js, prefix, VALIDPROPS, PROPSLIST, null);
	}

	public void parseXML(JspSession js, String firstLine, BufferedReader input)
	throws IMException {
		parseXML(js, firstLine, input, TAG);
	}

	/**
	 * Clones start as an empty TimeLine under the given parent.
	 */
	@Override
	protected TimeLine createCloneInstance(LayoutPart parent) {
		return new TimeLine(parent);
	}
}
