/*
 * Runs a study-level DICOM find against the host m_host through an external find.sh script and
 * turns the responses into table rows. createTextFile writes a query dump from the request filters
 * merged with the host's access filters, runs the script, parses its tag lines into per-response
 * props, and addRowToContent maps them onto m_fields. The rows and the Cancelled and Host metadata
 * are saved via writeContent; checkTextFile reuses saved content only for the same host, and
 * readContent restores the cancel flag. filterContent and checkValue then apply both the request
 * filters and the access filters to the rows locally.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.taskd.IMNetScript;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.ObsolescenceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class QRResult extends TextFileResult implements Limited {
	
	/**
	 * Set when the host is down or the script prints CANCELLED; isComplete reports its negation.
	 */
	boolean m_isCancelled;
	String m_host;
	int m_limit;
	/**
	 * DICOM tag per entry of m_fields, filled in createTextFile and read by addRowToContent.
	 */
	String[] m_tags;
	/**
	 * Per-host filters from DicomSrvToolbox, or null when the host has none.
	 */
	IMProperties m_accessFilters;
	
	/**
	 * Leaves out studies that ObsolescenceInfo marks obsolete or that have a moveto.<study> file
	 * in TMP, then builds one value per field from the response's tag props; a tag missing from
	 * the response gives null.
	 */
	private void addRowToContent(Properties prpRow, Vector<String[]> content)
	{
		//check if the study has GARBAGE, and exclude if so
		String study = prpRow.getProperty("0020,000d");
		if (study != null) {
			if(ObsolescenceInfo.isStudyObsolete(study))
			{
				Helper.INFOLOG("QRResult: Excluding study from result due to nuked flag: "+study);
				return;
			}
			if(new File(IMEnvBase.getEnv("TMP")+"/moveto."+study).exists())
			{
				Helper.INFOLOG("QRResult: Excluding study from result due to moveto flag: "+study);
				return;
			}
		}
		String[] row = new String[m_fields.length];
		for (int i = 0; i < m_fields.length; i++) {
			String value = null;
			try {
				//non-standard compound tags, encode as 2 tags connected by underscore
				int p = m_tags[i].indexOf("_");
				if (p == -1)
					value = prpRow.getProperty(m_tags[i]);
				else {
					int startPos = m_tags[i].startsWith("(") ? 1 : 0;
					String tag1 = m_tags[i].substring(startPos, p); 
					value = (String)prpRow.getProperty(tag1);
					if (value != null) {
						int len = m_tags[i].length();
						int endPos = m_tags[i].endsWith(")") ? len - 1 : len;
						String tag2 = m_tags[i].substring(p+1, endPos); 
						String v2 = (String)prpRow.getProperty(tag2);
						if (v2 != null) {
							value += "_"+v2;
						}
					}
				}
			} catch( Throwable t ) {
			} 
			row[i] = value;
		}
		content.add(row);
	}

	@Override
	public boolean generateResult(final Session session)
	{
		DEBUG("QRResult::generateResult()");
		// Reuses content that is already loaded, and otherwise generates it; all rows are exposed,
		// and m_currentRow -1 means the first advance reads row 0.
		if (m_content == null) {
			generateContent(session);
		}
		if (m_content == null) {
			DEBUG("QRResult::generateResult() returns false");
			return false;
		}
		m_firstRow = 0;
		m_endRow = m_content.length;
		m_currentRow = -1;
		return true;
	}


	@Override
	protected boolean createTextFile(final Session session)
	{
		m_isCancelled = false;
		if (m_host == null) return false;
		
		// A host reported down counts as cancelled, and no query is run.
		if( IMNetScript.isPeerDown( m_host) ) {
			m_isCancelled = true;
			return false;
		}

		m_tags = new String[m_fields.length];
		IMFieldManagerImpl fm = (IMFieldManagerImpl)m_fieldManager;
		Properties fields_filters = (Properties)m_filters.clone();
		if (m_accessFilters!=null)
			fields_filters = Helper.mergeProperties(fields_filters, m_accessFilters);
		Helper.DEBUG("QR properties:"+Helper.toString(fields_filters));
		for(int i = 0; i < m_fields.length; i++) {
			// DATE maps to the compound study date and time pair. Each field without a filter gets
			// an empty one so that the query asks the host to return it.
			if ("DATE".equals(m_fields[i])) {
				m_tags[i] = "0008,0020_0008,0030";
			} else
				m_tags[i] = fm.getDicomTag(m_fields[i]);
			if (!fields_filters.containsKey(m_fields[i])) {
				fields_filters.setProperty(m_fields[i], "");
			}
		}
		if (!fields_filters.containsKey("SYUI")){
			//eliminate MWL locally created over one
			fields_filters.setProperty("SYUI", ""); 
		}
		// The dump file is named after the result ID and starts with the STUDY query level,
		// followed by the query built from the merged filters.
		String strDumpFile = IMEnvBase.getEnv("TMP")+"/qr."+m_resultID+".dmp";
		try (FileWriter fout = new FileWriter(strDumpFile)) {
			DCMFilter dcmFilter = fm;
			fout.write("(0008,0052) CS [STUDY]\n");
			String dumpFileContent = dcmFilter.getDicomQuery(session, fields_filters);
			fout.write(dumpFileContent);
		} catch (IOException e) {
		}
		Vector<String> cmd = new Vector<String>();
		cmd.add(IMEnvBase.getEnv("QR_HOME")+"/find.sh");
		cmd.add("-h");
		cmd.add(m_host);
		cmd.add("-f");
		cmd.add(strDumpFile);
		cmd.add("-l");
		cmd.add(""+m_limit);
		// The script runs with HOME as its only environment variable.
		String[] env = new String[] {
			"HOME="+IMEnvBase.getEnv("HOME")
		};
		Process p = null;
		Helper.DEBUG("find.sh command:"+Helper.toString(cmd));
		try {
			p = Runtime.getRuntime().exec((String[])cmd.toArray(new String[0]), env);
		} catch (IOException ioEx) {
			DEBUG(Helper.throwable2String(ioEx));
			Helper.writeTextFile(strDumpFile, null);
			return false;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line = null;
		Vector<String[]> responses = new Vector<String[]>();
		Properties prpLine = new Properties();
		
		try {
			while (null != (line=br.readLine())) {
				//find -v represents beginning of each  study found (responses) with String"----- RESPONSE: 1 -----"
				if (line.startsWith("RESPONSE: ")) {
					if (!prpLine.isEmpty()) {
						addRowToContent(prpLine, responses);
						prpLine.clear();
					}
				} else if (line.startsWith("CANCELLED")) {
					m_isCancelled = true;
				} 
				else if (line.startsWith("(")) {
					String tag = null;
					String value = null;
					try {
						// Example line "(0010,0010) PN [ABC ]": the tag is "0010,0010", and v
						// starts at index 15, after the two-letter type and its space, as "[ABC
						// ]".
						tag = line.substring(1, 10);
						String v = line.substring(15);
						if (v.startsWith("(")) {
							//empty string value as first symbol in value
							value = "";
						} 
						// extract values correctly
						// (values may contain blank symbols in between)
						else if (v.startsWith("[")) {
							int q1 = line.indexOf("[");
							int q2 = line.indexOf("]", q1);
							// For "[ABC ]", q2 - q1 is 5, which is odd, and the character before
							// "]" is a blank, so the value becomes "ABC"; with an even gap the
							// whole bracket content is kept.
							if (((q2 - q1) & 1 ) == 1 && line.charAt(q2-1) == ' ') {
								// q2 points to the ending square brace,
								// we need to exclude the trailing blank
								value = line.substring(q1+1, q2-1);
							} else {
								value = line.substring(q1+1, q2);
							}
						} else {
							// Unbracketed values end at the first blank.
							int q3 = v.indexOf(" ");
							if (q3==-1)
								value = v;
							else
								value = v.substring(0, q3);
						}
					} catch(Throwable t) {
						//ignore
					}
					if (tag!=null && value!=null)
						prpLine.setProperty(tag, value);
				}
			}
		} catch (IOException ioEx) {
			DEBUG(Helper.throwable2String(ioEx));
		}
		p.destroy();
		// The last response has no RESPONSE line after it, so it is flushed here.
		if (!prpLine.isEmpty()) {
			addRowToContent(prpLine, responses);
		}
		
		m_content = (String[][])responses.toArray(new String[0][]);
		m_metaData.setFields(m_fields);
		// Stored so that a later readContent restores the cancel flag and isRightHost can compare
		// the host.
		m_metaData.setMetaValue("Cancelled", ""+m_isCancelled);
		m_metaData.setMetaValue("Host", m_host);
		writeContent();
		return true;
	}

	@Override
	protected boolean checkTextFile()
	{
		return super.checkTextFile() && isFilteredCorrectly() && isRightHost();
	}
	/**
	 * Saved content counts as valid only when its stored Host equals this result's host, together
	 * with the parent and filter checks in checkTextFile.
	 */
	protected boolean isRightHost()
	{
		if (m_resultID == null) {
			DEBUG("TextFileResult::isFilteredCorrectly() m_resultID is null -> false");
			return false;
		}
		if (m_metaData == null) {
			DEBUG("TextFileResult::isFilteredCorrectly() m_metaData is null -> false");
			return false;
		}
		if (m_host == null) return false;
		return m_host.equals(m_metaData.getMetaValue("Host"));
	}
	@Override
	protected void readContent() {
		super.readContent();
		if (m_metaData != null) {
			m_isCancelled = "true".equals(m_metaData.getMetaValue("Cancelled"));
		}
	}
	
	public QRResult(TableDescriptor tableDescriptor, String host, String model, String level, int limit) {
		super(tableDescriptor);
		m_limit = limit;
		m_host = host;
		initAccessFilter();
		objectInit();
	}
	
	/**
	 * Loads the host's filter text as props; keys starting with "qf_" drop that prefix, so
	 * "qf_MOD" becomes "MOD", and other keys are kept as they are.
	 */
	private void initAccessFilter() {
		m_accessFilters = null;
		String existingFilter = DicomSrvToolbox.getQRFilter(m_host);
		Helper.DEBUG("QRResult Filter for device:"+m_host+" : "+existingFilter);
		if (existingFilter != null) {
			m_accessFilters = new IMProperties();
			IMProperties props = new IMProperties();
			try	{
				InputStream stream = new ByteArrayInputStream(existingFilter.getBytes("UTF-8"));
				props.recLoad(stream);
				Enumeration<?> names = props.keys(); 
				while (names.hasMoreElements()){
					String name = (String)names.nextElement();
					if (name.startsWith("qf_")) {
						m_accessFilters.setProperty(name.substring(3), props.getProperty(name));
						Helper.DEBUG("qf_ starting property set, key:"+name.substring(3)+" ,value:"+props.getProperty(name));
					} else {
						m_accessFilters.setProperty(name, props.getProperty(name));
						Helper.DEBUG("NOT qf_ starting property set, key:"+name+" ,value:"+props.getProperty(name));
					}
				}
			}
			catch (UnsupportedEncodingException e) {
				Helper.defaultCatch(e);
			}
		}
    }
	
	public QRResult(FieldManager fieldManager, TableParams tableParams, String[] requiredFields, String host, int limit) {
		super(fieldManager, tableParams, requiredFields);
		m_host = host;
		m_limit = limit;
		initAccessFilter();
		objectInit();
	}
	
	public boolean isCancelled() {
		return m_isCancelled;
	}
	
	@Override
	public boolean isComplete() {
		return !m_isCancelled;
	}

	@Override
	public int getLimit() {
		return m_limit;
		
	}
	
	/**
	 * Cached after the first call as host@selfId, or host@ when there is no config or self id.
	 */
	private String RSRCValue = null;
	@Override
	public String getFieldValue(final Session session, final String strField, final String strDefault) {
		if ("RSRC".equals(strField)) {
			if (RSRCValue == null) {
				DotcomConfig dotcomConfig = DotcomConfig.getConfig(); 
				if (dotcomConfig == null) {
					RSRCValue = m_host+"@";
				} else {
					String selfId = dotcomConfig.getSelfId();
					if (selfId == null) {
						RSRCValue = m_host+"@";
					} else {
						RSRCValue = m_host+"@"+selfId;
					}
				}
			}
			return RSRCValue;
		}
		return super.getFieldValue(session, strField, strDefault);
	}
	
	@Override
	protected void filterContent(final Session session) {
		// Keeps only rows where every column passes checkValue and records the filters applied in
		// the metadata; with no filters the content stays as it is.
		if (m_content == null) return;
		if (m_filters == null || m_filters.isEmpty()) return;
		Vector<String[]> content = new Vector<String[]>();
		IMFieldManager fm = (IMFieldManager)m_fieldManager;
		for (int j = 0; j < m_content.length; j++) {
			String[] row = m_content[j];
			if (row != null) {
				boolean rowFit = true;
				String value;
				for (int i = 0; rowFit && i < row.length; i++) {
					value = row[i]; 
					// The RSRC column is checked against the computed host@selfId value, not
					// against the value stored in the row.
					if ("RSRC".equals(m_fields[i])) value = getFieldValue(session, "RSRC", "");
					rowFit = rowFit && checkValue(session, fm, m_fields[i], value);
				}
				if (rowFit) {
					content.add(row);
				}
			}
		}
		m_content = content.toArray(new String[0][]);
		m_metaData.setFilters(m_filters);
	}

	@Override
	public boolean isPostLimit() {
		return false;
	}
	
	@Override
	protected boolean checkValue(Session session, IMBaseFieldManager fm, String field, String value) {
		String filter = (String)m_filters.getProperty(field);
		if (filter != null && !"".equals(filter)) {
			if (!fm.isMatching(session, field, filter, value, true)) return false;				
		}
		//added condition for allowing access for QUERY functionality
		if (m_accessFilters!=null) {
			filter = (String)m_accessFilters.getProperty(field);
			if (filter != null && !"".equals(filter)) {
				if (!fm.isMatching(session, field, filter, value, true)) return false;				
			}
		}
		return true;
	}
}
