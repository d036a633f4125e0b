/*
 * Builds, once per class load, the list of field ids an edit form may offer and the set of fields
 * stored in the study and object tables, then offers helpers for edit pages. Two static blocks run
 * in textual order: the first fills allEditColids and derives allDbColids from it, and the second
 * fills DBFIELDSET, which fromDicom later consults. The getValue overloads use fromDicom to read a
 * field either from DICOM data or from a query Result. Other helpers check whether a study may be
 * edited, render a select-button link, and merge string arrays while skipping nulls.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dicom.DicomFile;
import mellevex.dicom.DicomItem;
import mellevex.dicom.DicomParser;
import mellevex.dicom.DicomSequence;
import mellevex.dicom.MultiFileDataExtractor;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.imsession.IMEnv;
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
import java.sql.Statement;
import java.text.Format;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class EditToolbox {
	/**
	 * Field ids offered for editing, as an unmodifiable list in the order returned by
	 * tb.sortFieldsByUiName. Filled by the static block below, and any SQL failure there aborts
	 * class initialization.
	 */
	public static List<String> allEditColids = null;
	/**
	 * Same order as allEditColids, keeping only ids whose tb.getDbName is non-null and non-empty.
	 */
	public static List<String> allDbColids = null;

	static {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		// Fields that are never editable: the broker's internal fields, the two fixed ids below
		// and, from the query that follows, every column of the object table.
		Set<String> dontEditFields = new HashSet<String>();
		dontEditFields.addAll(tb.getInternalFields());
		dontEditFields.add("PSYU");
		dontEditFields.add("WFLG");
		// the fields of the object table are not editable
		try (ResultSet objColids = IMEnv.getDB().createStatement().executeQuery("select COLID from "+IMEnvBase.getEnv("TABLESTBL")+" where TABLENAME='"+EntryLayoutFactory.objectTable+"'")){
			while(objColids.next())
				dontEditFields.add(objColids.getString("COLID"));
		}catch(SQLException se){
			// A failure here makes class initialization fail, so the class cannot be used at all.
			throw new RuntimeException(Helper.throwable2String(se));
		}
		try {
			Set<String> excludedColids = new HashSet<String>();
			// The exclusion set starts with every object-table colid.
			excludedColids.addAll(tb.getColidSet(EntryLayoutFactory.objectTable));
			// report fields are excluded unless they also belong to another table
			Set<String> repcolids = tb.getColidSet(EntryLayoutFactory.reportTable);
			excludedColids.addAll(repcolids);
			// A report colid that the broker lists under more than one table name is taken out of
			// the exclusion again, so a field shared by the report table and another table stays
			// editable.
			Iterator<String> rcIter = repcolids.iterator();
			while (rcIter.hasNext()) {
				String colid = rcIter.next();
				if (tb.getTableNames(colid).size() > 1)
					excludedColids.remove(colid);
			}
			// dontEditFields is added after the report pass, so those ids stay excluded even when
			// they were removed above.
			excludedColids.addAll(dontEditFields);
			
			Statement sql = IMEnv.getDB().createStatement();
			// Candidates are fields with a DICOM tag or a custom-field entry whose MODFLAG is 'R'
			// or empty. DISTINCT collapses several rows for one COLID.
			ResultSet cols = sql.executeQuery("SELECT DISTINCT COLID,UINAME FROM "+IMEnvBase.getEnv("FIELDSTBL")+" WHERE (DICOMTAG<>'' OR CUSTOMFIELD<>'') AND MODFLAG in ('R','') ORDER BY UINAME");
			Vector<String> v = new Vector<String>();
			while (cols.next()) {
				String colid = cols.getString("COLID");
				// do not add if it's in the excludedColids set
				if (!excludedColids.contains(colid)) {
					v.add(colid);
				}
			}
			// MODI and RPDT are always editable
			v.add("MODI");
			v.add("RPDT");
			// The SQL ORDER BY is superseded here, because the final order is whatever
			// sortFieldsByUiName returns.
			allEditColids = Collections.unmodifiableList(Arrays.asList(tb.sortFieldsByUiName(v)));
			
			v = new Vector<String>();
			for (String colid : allEditColids) {
				String dbName = tb.getDbName(colid);
				if (dbName != null && dbName.length() > 0) {
					v.add(colid);
				}
			}
			allDbColids = Collections.unmodifiableList(v);
		} catch (SQLException se) {
			// Logged as well as rethrown, so the cause appears in the error log even though class
			// loading fails.
			Helper.ERRORLOG(Helper.toString(se));
			throw new RuntimeException(Helper.toString(se));
		}
	}
	
	/**
	 * Colids stored in the study table and, unless the local device has no object table, in the
	 * object table. fromDicom treats every id outside this set as DICOM-sourced.
	 */
	public static final Set<String> DBFIELDSET = new HashSet<String>();
	static {
		// fields of the study table, and of the object table unless the device has none
		boolean isObjectless = false;
		try {
			// If the device lookup throws, isObjectless stays false and the object table is
			// included.
			isObjectless = DotcomConfig.selfDevice().isNoObjectTable();
		} catch (IMException e) {
			Helper.ERRORLOG("couldn't call DotcomConfig.selfDevice().isNoObjectTable(): "+ Helper.toString(e));
		}
		// Yields TABLENAME in ('Dcstudy') for an objectless device and TABLENAME in ('Dcstudy',
		// 'Dcobject') otherwise.
		try (ResultSet rs = IMEnv.getDB().createStatement().executeQuery("select COLID from Dctables where TABLENAME in ('Dcstudy'"+(isObjectless ? "" : ", 'Dcobject'")+")")) {
			while (rs.next())
				DBFIELDSET.add(rs.getString("COLID"));
		} catch (SQLException e) {
			throw new RuntimeException(Helper.throwable2String(e));
		}
	}

	public static final String[] selectFields = new String[]{"PAID", "PANM", "PHRF", "PHRD", "PHPR"};

	public static boolean isRetrieved(StoreState storestate)
	{
		// A missing attribute yields null, which never equals "yes", so a study with neither
		// attribute counts as not retrieved.
		return (   "yes".equals(storestate.getAttribute("Retrieved"))
				|| "yes".equals(storestate.getAttribute("FromQR")));
	}
	
	/**
	 * Returns normally when editing is allowed. When the stored state has DontEdit set to "yes",
	 * it throws an IMGeneralException whose localized text depends on whether the study was
	 * retrieved. Both cases point to cases/index.jsp and carry the back target.
	 */
	public static void isStudyEditable(
			Session session, 
			String study, 
			String patientName, 
			String back) throws IMGeneralException {
		
		StoreState storestate = new StoreState(study);
		// A load failure is ignored, and the check then runs on the StoreState as constructed.
		try { storestate.load(); } catch (IMException e) {}
		if ("yes".equals(storestate.getAttribute("DontEdit"))) {
			if (isRetrieved(storestate)) {
				throw new IMGeneralException(
						session, 
						"<center>"+ LocalizedMessage.getCompoundMessage("CASES_WORKLIST_CANNOT_EDIT_RETRIEVED_STUDY", new Format[]{null, null}, new Object[] {patientName, "<BR><font size=-1>(" + study + ")</font><p>"}, false) + "&nbsp;&nbsp;</center>", 
						"cases/index.jsp", 
						LocalizedMessage.getSimpleMessage("CASES_WORKLIST_EDIT_ERROR_PRIOR_STUDY"), back );
			} else {
				throw new IMGeneralException(
						session, 
						"<center>"+ LocalizedMessage.getCompoundMessage("CASES_WORKLIST_CANNOT_EDIT_DISABLED_STUDY", new Format[]{null, null}, new Object[] {patientName, "<BR><font size=-1>(" + study + ")</font><p>"}, false) + "</center>", 
						"cases/index.jsp", 
						LocalizedMessage.getSimpleMessage("CASES_WORKLIST_EDIT_ERROR_EDIT_DISABLED"), back);
			}
		}		
	}

	public static boolean fromDicom(String fld) {
		TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
		// Calculated fields and fields held in DBFIELDSET are read from the Result, and every
		// other field from DICOM data.
		return !tb.isCalculated(fld) && !DBFIELDSET.contains(fld);
	}

	// physician fields get a select button unless their config list file holds more than one line
	public static boolean isSelect(String fld) {
		// Patient id and name always get a select button, with no file lookup.
		if (fld.equals("PAID") || fld.equals("PANM")) {
			return true;
		}

		if ("PHRF".equals(fld) || "PHRD".equals(fld) || "PHPR".equals(fld)) {
			String configListFileName = IMEnvBase.getEnv("CONF")+"/"+fld+".lst";
			String list = Helper.readTextFile(configListFileName);
			if (null != list) {
				// Any newline means false, so a file holding "A\nB", or even a single line that
				// ends in a newline, disables the button. A missing file (null) or one bare line
				// without a newline gives true.
				if (-1 != list.indexOf('\n')) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * tb.getDicomTag returns "_"-separated "group,element" tokens in hex. Each token is resolved
	 * with getElementValueRecursively and the results are joined with "_". For
	 * "0010,0010_0010,0020" with only the first element present, the result is the name followed
	 * by "_". A token without a comma contributes an empty part. An empty tag string gives null,
	 * and so does any exception, including a bad hex token.
	 */
	public static String getValue(DicomItem item, String fld) {
		try {
			TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
			String value = "";
			String tags = tb.getDicomTag(fld);
			StringTokenizer st = new StringTokenizer(tags,"_");
			while (st.hasMoreTokens()) {
				String val = null;
				String tag = st.nextToken();
				int idx = tag.indexOf(",");
				if (idx==-1) {
					val = "";
				} else {
					// Both halves are parsed as hex, so "0010" becomes 16.
					int g = Integer.parseInt(tag.substring(0,idx),16);
					int n = Integer.parseInt(tag.substring(idx+1),16);
					val = item.getElementValueRecursively(g,n);
					if (val==null) val = "";
				}
				value = value + "_" + val;
			}
			if ("".equals(value)){
				return null;
			} else {
				// Drops the leading "_" that the loop puts before the first part.
				return value.substring(1);
			}
		} catch (Throwable th) {
			return null;
		}
	}

	/**
	 * Parses the file and returns true when the dataset holds either of the two sequence elements,
	 * and false for a null path or when both are absent.
	 */
	public static boolean hasReport(String pbrFile) {
		if (pbrFile == null) {
		    return false;
		}
		    
		DicomParser dParser = new DicomParser(pbrFile);
		DicomFile dicomFile = DicomFile.createDicomFile(dParser);
		DicomParser parser = dicomFile.getDicomParser();
		DicomItem item = parser.getDataset();
		    
		DicomSequence seq1 = (DicomSequence)item.getElement(0xF215, 0x1031);
		DicomSequence seq2 = (DicomSequence)item.getElement(0xF215, 0x1032);
		    
		if ((seq1 == null) && (seq2 == null))
			return false;

		return true;
	}

	public static String getValue(Session session, String fld, boolean isOrderCreation, DicomItem item, Result result) {
		// Dispatches on fromDicom, reading from the DICOM item through the tag-based getValue
		// above or else from the Result. The overloads below do the same for multi-item and
		// multi-file sources.
		return fromDicom(fld) ? getValue(item, fld) : result.getValue(session, fld);
	}

	public static String getValue(Session session, String fld, boolean isOrderCreation, DcmLDSRecord.MultiDicomItem mdi, Result result) {
		return fromDicom(fld) ? mdi.getValueForColid(fld) : result.getValue(session, fld);
	}

	public static String getValue(Session session, String fld, boolean isOrderCreation, MultiFileDataExtractor mfde, Result result) {
		return fromDicom(fld) ? mfde.getValueForColid(fld) : result.getValue(session, fld);
	}

	public static void printSelectButton(
			PrintWriter pw, 
			BrowserInfo bi, 
			String fld, 
			String form, 
			String value, 
			String altText) throws IOException {
		
		pw.println(getSelectButton(bi, fld, form, value, altText));
	}
		
	public static String getSelectButton(BrowserInfo bi, String fld, String form, String value, String altText) {
		return getSelectButton(bi, fld, form, value, altText, false);
	}

	/**
	 * Returns an anchor whose href calls openSelect with a JSON-quoted editselect.jsp URL and the
	 * width 460, followed by the dotdot image. The field id is URL-encoded twice, while the form
	 * name is inserted unencoded. cUseLst=true is added only when useListFile is set.
	 */
	public static String getSelectButton(BrowserInfo bi, String fld, String form, String value, String altText, boolean useListFile) {
		StringBuilder res = new StringBuilder();
		if (value == null)
			value = "";
		
		res.append("<A href='javascript:openSelect( " + JSHelper.toJSON("editselect.jsp?cField=" + Helper.URLEncodeUTF8(Helper.URLEncodeUTF8(fld)) + "&cFormName=" + form + (useListFile ? ("&cUseLst=true") : "")) + ", 460);'>");
		// The alt text is wrapped in backslash-escaped quotes in the generated markup.
		res.append(Button.getJsImage(bi, "dotdot", 18, 18, " align=top vspace=3 hspace=2 alt=\\\""+ altText +"\\\""));
		res.append("</a>\n");
		return res.toString();
	}
	
	/**
	 * Counts non-null entries, so {"a", null, "b"} gives 2 and a null array gives 0.
	 */
	public static int getNumOfValidValues(String[] array) {
		if (array == null)
			return 0;
		int n = 0;
		for (int i = 0; i < array.length; i++)
			if (array[i] != null)
				n += 1;
		return n;
	}
	
	/**
	 * Copies the non-null entries of src into dest starting at curr and returns the next free
	 * index. dest must have room for them or an ArrayIndexOutOfBoundsException is thrown. A null
	 * src leaves curr unchanged.
	 */
	public static int addValidValuesToArray(String[] src, String[] dest, int curr) {
		if (src == null)
			return curr;
		for (int i = 0; i < src.length; i++)
			if (src[i] != null)
				dest[curr++] = src[i];
		return curr;
	}

	/**
	 * Sizes the result exactly from the non-null counts, then fills it in order. For a1 = {"a",
	 * null} and a2 = {"b"}, n is 2 and the result is {"a", "b"}. Two null arrays give an empty
	 * array.
	 */
	public static String[] addArrays(String[] a1, String[] a2) {
		int n = getNumOfValidValues(a1) + getNumOfValidValues(a2);
		String[] res = new String[n];
		n = 0;
		n = addValidValuesToArray(a1, res, n);
		n = addValidValuesToArray(a2, res, n);
		return res;
	}
}
