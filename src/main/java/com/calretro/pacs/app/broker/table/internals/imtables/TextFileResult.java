/*
 * Serves a paged, filtered and sorted table result from a space-separated text file kept in the
 * TMP directory, and reuses that file between requests while its recorded fields, filters and sort
 * still match. objectInit sets up the field list and result ID and loads the TextFileMeta that
 * sits beside the file. generateContent then either reuses the file or has the subclass's
 * createTextFile write it. It reads the file into m_content, filters and sorts in memory, and
 * writes both files back if either step changed the rows. generateResult picks the page window,
 * and nextRow, prevRow, getFieldValue and findRowByID all move the shared m_currentRow cursor
 * between m_firstRow and m_endRow.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.ResultImpl;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.filters.IMFilter;
import mellevex.imsession.IMEnvBase;
import mellevex.types.quicksearch.IMTypeqs;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.IMStringTokenizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Implements Comparator over rows so that sortContent can pass this object to Arrays.sort; compare
 * reads the sort state that sortContent fills in just before sorting.
 */
public abstract class TextFileResult extends ResultImpl implements Comparator<String[]> {

	/**
	 * One String array per row, with values in the column order held by m_field_index; it stays
	 * null until readContent succeeds.
	 */
	protected  String[][] m_content;
	protected String m_resultID;
	protected String[] m_fields;
	/**
	 * Maps a field ID to its column in a row; getIndex turns a missing entry into -1.
	 */
	protected Hashtable<String, Integer> m_field_index;
	protected java.util.Properties m_filters;
	protected IMFilter[] m_filter_machine;
	protected TextFileMeta m_metaData;
	/**
	 * Codes stored in m_sortType: _NUM compares values as numbers, _STR compares them as
	 * case-insensitive text.
	 */
	final static int _NUM=0;
	final static int _STR=4;
	/**
	 * Parallel arrays with one slot per sort key in priority order; m_sortDepth keys are in use.
	 */
	protected int[] m_sortType;
	protected int[] m_sortIndex;
	protected boolean[] m_isDescending;
	protected int m_sortDepth;
	/**
	 * Row cursor; -1 means no position yet, and nextRow and prevRow treat it as a start from the
	 * matching end of the window.
	 */
	int m_currentRow;
	/**
	 * The page window covers rows from m_firstRow up to, but not including, m_endRow.
	 */
	int m_firstRow;
	int m_endRow;

	/**
	 * When true, generateContent rebuilds the text file even if the existing one matches the
	 * request.
	 */
	boolean m_isRefreshing = false;

	/**
	 * Returns the filter keys that are not among the requested fields, so that objectInit can
	 * append them as extra columns and rows can still be filtered on them.
	 */
	protected  List<String> getHiddenFields() {
		List<String> hiddenFields = new Vector<String>();

		if (null != m_filters && !m_filters.isEmpty()) {
			for (Enumeration<?> e = m_filters.propertyNames(); e.hasMoreElements();) {
			    String fid = (String) e.nextElement();
			    if (!m_field_index.containsKey(fid)) {
			    	hiddenFields.add(fid);
			    }
			}
		}

		return  hiddenFields;
	}

	protected void objectInit() {
		m_content = null;
		m_sortType = null;
		m_sortIndex = null;
		m_isDescending = null;
		m_sortDepth = 0;
		m_firstRow = 0;
		m_currentRow = 0;
		m_endRow = -1;
		m_filters = getTableParams().getFilters();
		m_fields = getFields(getTableParams().getFields());

		Set<String> allFields = new HashSet<String>();

		// Creates a map from the field ID to its index
		m_field_index = new Hashtable<String, Integer>();

		for(String field: m_fields){
			if(!m_field_index.containsKey(field)){
				allFields.add(field);
			}
		}

		for (int i = 0; i < m_fields.length; i++) {
			m_field_index.put(m_fields[i], new Integer(i));
		}

		// Filter keys missing from the requested fields are appended after them, each taking the
		// next column index; for example, fields A and B with filters on B and C give columns A=0,
		// B=1, C=2.
		List<String> hiddenFields = getHiddenFields();

		if (!hiddenFields.isEmpty()) {
			String[] fields = new String[(m_fields.length + hiddenFields.size())];

			int i = 0;
			for (; i < m_fields.length; ++i) {
				fields[i] = m_fields[i];
			}

			while (!hiddenFields.isEmpty()) {
				String fid = hiddenFields.remove(0);

				fields[i] = fid;
				m_field_index.put(fid, new Integer(i));

				++i;
			}


			m_fields = fields;
		}

		m_resultID = getTableParams().getResultID();
		// A result ID that would not name a plain file directly inside TMP is dropped, and a new
		// one is then made below.
		if ((m_resultID != null) && !isFileNameInTmp(m_resultID)) {
			DEBUG("TextFileResult::objectInit() ResultID does not name a file in TMP: " + m_resultID);
			m_resultID = null;
		}
		m_metaData = new TextFileMeta(m_resultID);
		m_metaData.load();

		DEBUG(m_metaData.getDebug());
		DEBUG("TextFileResult::objectInit() ResultID=" + m_resultID);

		// Without a usable existing file, a new ID is built from the current time in milliseconds
		// and a counter, and stored back into the table params so that later requests find the
		// same file.
		if (!checkTextFile()) {
			m_resultID = System.currentTimeMillis() + "." + Helper.getCounter();
			m_metaData = new TextFileMeta(m_resultID);
			getTableParams().setResultID(m_resultID);
			DEBUG("TextFileResult::objectInit() new ResultID=" +m_resultID);
		}
	}

	/**
	 * Either reuses the existing text file or asks the subclass to create it, then loads it and
	 * filters or sorts only where the meta data differs from the current request.
	 */
	protected void generateContent(Session session) {
		boolean filteredCorrectly = isFilteredCorrectly();

		if (!isRefreshing() && checkTextFile() && filteredCorrectly) {
			// A reused file holds its columns in the order recorded in the meta data, so the index
			// map is rebuilt from that order before reading.
			String[] fieldsTmp = m_metaData.m_fields;

			for (int i = 0; i < fieldsTmp.length; i++) {
				m_field_index.put(fieldsTmp[i], new Integer(i));
			}
		} else if (!createTextFile(session)) {
			return;
		}

		readContent();

		boolean needToWrite = false;

		if (!filteredCorrectly) {
			filterContent(session);

			needToWrite = true;
		}

		if (!isSortedCorrectly()) {
			sortContent();

			needToWrite = true;
		}

		// Writing back stores the filtered or sorted rows together with the updated meta data, so
		// the next request with the same params can use them unchanged.
		if (needToWrite) {
			writeContent();
		}
	}

	public TextFileResult(FieldManager fieldManager,
	                      TableParams tableParams,
	                      String[] requiredFields,
	                      boolean isRefreshing) {
		super(fieldManager, tableParams, requiredFields);
		m_isRefreshing = isRefreshing;
	}

	public TextFileResult(FieldManager fieldManager,
	                      TableParams tableParams,
	                      String[] requiredFields) {
		super(fieldManager, tableParams, requiredFields);
	}

	public TextFileResult(TableDescriptor tableDescriptor) {
		super(tableDescriptor);
	}

	@Override
	public int countAll(Session session) {
		if (m_content == null)
			return 0;

		return m_content.length;
	}


	/**
	 * Builds the content on the first call, then sets the page window. Pages are one-based, so
	 * page 3 with size 20 gives rows 40 to 59, or rows 40 to 49 if only 50 rows exist. A value of
	 * -1 for either setting selects every row.
	 */
	@Override
	public boolean generateResult(Session session) {
		DEBUG("TextFileResult::generateResult()");

		if (m_content == null) {
			generateContent(session);
		}

		if (m_content == null) {
			DEBUG("TextFileResult::generateResult() returns false");

			return false;
		}

		int page = getTableParams().getPage();
		int pageSize = getTableParams().getPageSize();

		if (pageSize != -1 && page != -1) {
			m_firstRow = (page - 1) * pageSize;
			m_endRow = Math.min(m_content.length, m_firstRow + pageSize);
		} else {
			m_firstRow = 0;
			m_endRow = m_content.length;
		}

		// Resets the cursor so that the first nextRow call lands on m_firstRow.
		m_currentRow = -1;

		return true;
	}

	/**
	 * Any failure, such as no current row or an unknown field with index -1, yields defaultValue;
	 * an empty cell read from the file is "" and not the default.
	 */
	@Override
	public String getFieldValue(Session session,
	                            String field,
	                            String defaultValue) {
		String value = null;

		try {
			value = m_content[m_currentRow][getIndex(field)];
		} catch (Throwable t) {}

		return (null == value) ? defaultValue
		        : value;
	}

	/**
	 * Wraps the single value in a one-element array, or returns null when the cell is null or
	 * cannot be read.
	 */
	@Override
	public String[] getFieldValues(Session session,
	                               String field) {
		String value = getFieldValue(session, field, null);

		if (value == null) {
			return null;
		}

		String[] values = new String[1];

		values[0] = value;

		return values;
	}

	/**
	 * Steps forward through the page window and returns false once the cursor passes m_endRow - 1.
	 */
	@Override
	protected boolean nextRow(Session session) {
		if (m_content == null) {
			return false;
		}

		if (m_currentRow == -1) {
			m_currentRow = m_firstRow;
		} else {
			m_currentRow++;
		}

		return (m_currentRow < m_endRow);
	}

	/**
	 * Scans the page window for the row whose ID equals id and returns the IDs of the rows just
	 * before and after it, either of which is null at a window edge. The cursor is left on the
	 * matched row. Returns null when there is no content or no match.
	 */
	@Override
	protected String[] findRowByID(Session session, String id) {
		if (m_content == null) {
			return null;
		}

		if (id == null) {
			return null;
		}

		String[] returnVal = new String[2];

		returnVal[0] = null;
		returnVal[1] = null;

		boolean wasFound = false;

		m_currentRow = -1;
		// get a new row and check the UID
		while (nextRow(session)) {
			String s = getRowID(session);

			if (id.equals(s)) {
				wasFound = true;
			} else {
				// When several adjacent rows match, the later matches change nothing, so the next
				// ID comes from the first non-matching row after them.
				if (wasFound) {
					returnVal[1] = s;

					break;
				}
				else {
					returnVal[0] = s;
				}
			}
		} // end while

		if (!wasFound) {
			return null;
		}

		// The loop stops one row past the match, or at m_endRow, so stepping back puts the cursor
		// on the matched row (the last one, when several adjacent rows match).
		prevRow();

		return returnVal;
	}

	/**
	 * Must write the content file for m_resultID under TMP in the format that readContent parses,
	 * and return whether it succeeded.
	 */
	protected abstract  boolean createTextFile(Session session);

	/**
	 * When true, close deletes the content and meta files, so the result cannot be reused
	 * afterwards.
	 */
	boolean m_cleanupOnClose = false;

	public  void setCleanupOnClose(boolean cleanupOnClose) {
		m_cleanupOnClose = cleanupOnClose;
	}

	public  void cleanup() {
		String contentFN = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";

		new File(contentFN).delete();
		m_metaData.cleanup();
	}

	@Override
	public  void close() {
		if (m_cleanupOnClose) {
			cleanup();
		}

		super.close();
	}

	/**
	 * Compares rows key by key and returns the first nonzero result. Numeric keys treat missing or
	 * unparseable values as 0 and round the difference away from zero, so 2.3 against 2.0 gives 1
	 * rather than truncating to 0, and -0.3 gives -1. Text keys compare ignoring case. A null
	 * sorts before any value when ascending and after it when descending.
	 */
	@Override
	public int compare(String[] row1, String[] row2) {
		int nReturn = (int)0;

		for(int i = 0; i< m_sortDepth; ++i) {
			String val1 = null;
			try {
				val1 = row1[m_sortIndex[i]];
			} catch (Throwable t) {}
			String val2 = null;
			try {
				val2 = row2[m_sortIndex[i]];
			} catch (Throwable t) {}
			if(m_sortType[i] == _NUM) {
				double n1 = 0;
				double n2 = 0;
				try {
					n1 = Double.parseDouble(val1);
				} catch (Throwable t) {}
				try {
					n2 = Double.parseDouble(val2);
				} catch (Throwable t) {}
				double dReturn = m_isDescending[i] ? n2 - n1
				                                   : n1 - n2;

				nReturn = (int)((0.0d < dReturn) ? Math.ceil( dReturn ) : Math.floor( dReturn ));
			} else if(val1 != null && val2 != null) {
				nReturn = m_isDescending[i] ? val2.compareToIgnoreCase(val1)
				                            : val1.compareToIgnoreCase(val2);
			} else {
				if (val1 != null) {
					nReturn = m_isDescending[i] ? -1
					                            : 1;
				} else if(val2 != null) {
					nReturn = m_isDescending[i] ? 1
					                            : -1;
				} else {
					nReturn = (int)0;
				}
			}

			if (nReturn != (int)0) {
				break;
			}
		}

		return nReturn;
	}

	/**
	 * True only when a result ID is set, its content file exists in TMP and the meta data lists
	 * every requested field; extra fields in the meta data are allowed.
	 */
	protected boolean checkTextFile() {
		DEBUG("TextFileResult::createTextFile()");

		if (m_resultID == null) {
			DEBUG("TextFileResult::createTextFile() m_resultID is null -> false");

			return false;
		}

		String contentFN = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";

		// Make sure the content file exists.
		if (!new File(contentFN).exists()) {
			DEBUG("TextFileResult::createTextFile() CONTENT file (" + contentFN + ") does not exist -> false");

			return false;
		}

		if (m_metaData == null) {
			DEBUG("TextFileResult::createTextFile() Meta Data is null -> false");

			return false;
		}

		// Falls back to the fields requested in the table params when m_fields is not set yet.
		if (m_fields == null) {
			m_fields = getTableParams().getFields();  // Will initialize fields.
		}

		String[] resultFields = getFields(m_fields);
		String[] metaFields = m_metaData.getFields();

		HashSet<String> resultFieldSet = new HashSet<String>();

		if (resultFields != null) {
			for (int i = 0; i < resultFields.length; i++) {
				resultFieldSet.add(resultFields[i]);
			}
		}

		HashSet<String> metaFieldSet = new HashSet<String>();

		if (metaFields != null) {
			for (int i = 0; i < metaFields.length; i++) {
				metaFieldSet.add(metaFields[i]);
			}
		}

		DEBUG("TextFileResult::createTextFile() resultFieldSet: " + resultFieldSet.toString());
		DEBUG("TextFileResult::createTextFile() metaFieldSet: " + metaFieldSet.toString());
		DEBUG("TextFileResult::createTextFile() Does metaFieldSet contain all field from resultFieldSet? " + metaFieldSet.containsAll(resultFieldSet));

		return metaFieldSet.containsAll(resultFieldSet);
	}

	/**
	 * Reads one row per line, URL-decoding each line's space-separated tokens in column order.
	 * Missing trailing tokens stay null and extra tokens are ignored. Any failure, including a
	 * missing result ID or file, leaves m_content null.
	 */
	protected  void readContent() {
		try {
			if (m_resultID == null) {
				// Thrown only to reach the catch below, which clears m_content.
				throw new Throwable();
			}

			Vector<String[]> v = new Vector<String[]>();
			String line = null;
			String contentFN = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";
			BufferedReader contentBR = new BufferedReader(new FileReader(new File(contentFN)));

			while (null != (line = contentBR.readLine())) {
				String[] values = new String[m_fields.length];
				IMStringTokenizer st = new IMStringTokenizer(line, ' ');

				for (int i = 0; (i < values.length) && st.hasMoreTokens(); i++) {
					values[i] = Helper.URLDecodeUTF8(st.nextToken());

					// This marker is how writeContent stores empty and null cells, so it is turned
					// back into an empty string here.
					if ("\t.\t".equals(values[i])) {
						values[i] = "";
					}
				}

				v.add(values);
			}

			contentBR.close();
			m_content = v.toArray(new String[0][]);
		} catch (Throwable t) {
			m_content = null;
		}
	}

	/**
	 * Writes the rows in the format that readContent parses: each value URL-encoded, values
	 * separated by single spaces, one row per line, with null rows skipped. It then saves the meta
	 * data.
	 */
	protected void writeContent() {
		if ((m_resultID == null) || (m_content == null)) {
			return;
		}

		StringBuffer contentSB = new StringBuffer();

		for (int i = 0; i < m_content.length; i++) {
			if (m_content[i] != null) {
				for (int j = 0; j < m_content[i].length; j++) {
					String val = m_content[i][j];
					// Null and empty cells become the encoded marker, so every cell stays a
					// non-empty token and column positions survive the split on spaces.
					if ((val == null) || "".equals(val)) {
						contentSB.append(Helper.URLEncodeUTF8("\t.\t"));
					} else {
						contentSB.append(Helper.URLEncodeUTF8(val));
					}
					if (j < m_content[i].length - 1) {
						contentSB.append(' ');
					}
				}
				contentSB.append('\n');
			}
		}

		Helper.writeTextFile(IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content", contentSB.toString());
		writeContentMeta();
	}

	/**
	 * True when neither the request nor the meta data has filters, or when the request's filters
	 * equal those recorded with the file; a request with no filters against a file that has some
	 * gives false.
	 */
	protected  boolean isFilteredCorrectly() {
		if (m_resultID == null) {
			DEBUG("TextFileResult::isFilteredCorrectly() m_resultID is null -> false");

			return false;
		}

		if (m_metaData == null) {
			DEBUG("TextFileResult::isFilteredCorrectly() m_metaData is null -> false");

			return false;
		}

		java.util.Properties metaFilters = m_metaData.getFilters();

		if ((m_filters == null) && (metaFilters == null)) {
			// filters not in use
			DEBUG("TextFileResult::isFilteredCorrectly() both filters are null -> true");

			return true;
		} else if (metaFilters == null) {
			DEBUG("TextFileResult::isFilteredCorrectly() meta filter is null");
		} else {
			DEBUG("TextFileResult::isFilteredCorrectly() meta filter: " + metaFilters.toString());
		}

		if (m_filters == null) {
			DEBUG("TextFileResult::isFilteredCorrectly() result filter is null");
		} else {
			DEBUG("TextFileResult::isFilteredCorrectly() result filter: " + m_filters.toString());
		}

		DEBUG("TextFileResult::isFilteredCorrectly() Are the filters equal? " + ((m_filters != null) && m_filters.equals(metaFilters)));

		return (m_filters != null) && m_filters.equals(metaFilters);
	}

	/**
	 * Keeps only the rows that pass the filters. A non-empty QSRC filter switches to quick search,
	 * where a row fits if any quick-search field matches. Otherwise each column is checked against
	 * the filter for its field, and the first failing column rejects the row.
	 */
	protected  void filterContent(Session session) {
		if ((m_content == null) || (m_filters == null) 
				|| m_filters.isEmpty()
					) {
			return;
		}

		Vector<String[]> content = new Vector<String[]>();
		IMBaseFieldManager fm = (IMBaseFieldManager)m_fieldManager;

		for (int j = 0; j < m_content.length; j++) {
			String[] row = m_content[j];

			if (row != null) {
				boolean rowFit = true;
				String quickSearch = m_filters.getProperty("QSRC");

				if ((null != quickSearch) && !quickSearch.isEmpty()) {
					rowFit = checkQuickSearch(session, fm, quickSearch, row);
				} else {
					int i = 0;

					while (rowFit && (i < row.length)) {
						// Cell i is checked as field m_fields[i], so this relies on the rows
						// following the m_fields order.
						rowFit = checkValue(session, fm, m_fields[i], row[i++]);
					}
				}

				if (rowFit) {
					content.add(row);
				}
			}
		}

		m_content = content.toArray(new String[0][]);

		// Recording the filters lets isFilteredCorrectly accept this file on the next request.
		m_metaData.setFilters(m_filters);
	}

	/**
	 * True when no sort is requested, or when the requested keys equal, in order, the keys stored
	 * with the file.
	 */
	protected  boolean isSortedCorrectly() {
		String[] sort;

		if (m_resultID == null) {
			return false;
		}

		sort = getTableParams().getSort();

		if ((sort == null) || (sort.length == 0)) {
			// sorting not in use
			return true;
		}
		if (m_metaData == null) {
			return false;
		}

		String[] metaSorts = m_metaData.getSorts();

		return (Arrays.equals(sort, metaSorts)
		        ? true
		        : false);
	}

	/**
	 * Turns each sort key into a column, a direction and a type, then sorts the rows in place with
	 * compare. A key is a two-character prefix followed by a field ID; "d_" marks descending, so
	 * "d_LLMD" sorts the LLMD column in descending order.
	 */
	protected void sortContent() {
		if (m_content == null) {
			return;
		}

		String[] sort = getTableParams().getSort();

		if ((sort == null) || (sort.length == 0)) {
			return;
		}

		IMBaseFieldManager fm = (IMBaseFieldManager)m_fieldManager;

		m_sortDepth = sort.length;
		m_sortType = new int[m_sortDepth];
		m_sortIndex = new int[m_sortDepth];
		m_isDescending = new boolean[m_sortDepth];

		for (int i = 0;i<m_sortDepth;++i) {
			if(sort[i].length() >= 2) {
				String field = sort[i].substring(2);
				String type = fm.getDbType(field);

				m_isDescending[i] = sort[i].startsWith("d_") ? true
				                                              : false;
				m_sortIndex[i] = getIndex(field);
				// Numeric comparison is used only for INT and FLOAT field types; every other type
				// compares as text.
				m_sortType[i] = ("INT".equals(type) || "FLOAT".equals(type)) ? _NUM
					                                                            : _STR;
			}
		}

		Arrays.sort(m_content, this);
		// Recorded so that isSortedCorrectly can accept the existing order next time.
		m_metaData.setSorts(sort);
	}

	protected void writeContentMeta() {
		if (m_metaData != null) {
			m_metaData.save();
		}
	}

	/**
	 * Mirror of nextRow: from -1 it starts at the last row of the window, and it returns false
	 * once the cursor drops below m_firstRow.
	 */
	protected boolean prevRow() {
		if (m_content == null) {
			return false;
		}

		if (m_currentRow == -1) {
			m_currentRow = m_endRow - 1;
		} else {
			m_currentRow--;
		}

		return (m_currentRow >= m_firstRow);
	}

	/**
	 * The built name equals its own File.getName only when the result ID adds no directory part,
	 * so the file lies directly in TMP.
	 */
	private static boolean isFileNameInTmp(String resultID) {
		String name = "txt." + resultID + ".content";

		return name.equals(new File(IMEnvBase.getEnv("TMP") + "/" + name).getName());
	}

	/**
	 * Unknown fields, including a missing map entry, return -1.
	 */
	private int getIndex(String field) {
		try {
			return m_field_index.get(field).intValue();
		} catch (Throwable t) {

			return -1;
		}
	}

	public String getResultID() {
		return m_resultID;
	}

	/**
	 * Expands the quick-search value into per-field filters through an IMTypeqs limited to the
	 * field manager's quick-search fields. It returns true if any of those fields that is a column
	 * of this result matches its cell.
	 */
	protected boolean checkQuickSearch(Session session, IMBaseFieldManager fm, String quickSeachValue, String[] row) {
		final List<String> qsFields = fm.getQuickSearchFields();

		boolean rowFit = false;

		IMTypeqs qsType = new IMTypeqs() {
		    @Override
		    public String[] getQsFields() {
		        return qsFields.toArray(new String[qsFields.size()]);
		    }
		};

		IMProperties filters = qsType.getFilterOrProps(session, quickSeachValue);

		for (java.util.Map.Entry<Object,Object> entry : filters.entrySet()) {
			String field = (String)entry.getKey();
			String value = (String)entry.getValue();
			// Fields that are not columns of this result are skipped.
			if (getIndex(field) >= 0) {
				boolean match = fm.isMatching(session, field, value, row[getIndex(field)], false);
				rowFit |= match;
			}
		}

		return rowFit;
	}

	/**
	 * A field with no filter, or an empty one, passes; otherwise the field manager decides whether
	 * the value matches.
	 */
	protected boolean checkValue(Session session, IMBaseFieldManager fm, String field, String value) {
		String filter = m_filters.getProperty(field);

		if ((filter != null) && !"".equals(filter)) {
			return fm.isMatching(session, field, filter, value, true);
		}

		return true;
	}

	public boolean isRefreshing() {
		return m_isRefreshing;
	}

	public void setRefreshing(boolean isRefreshing) {
		this.m_isRefreshing = isRefreshing;
	}
}
