package cases;

import com.calretro.pacs.store.EPDBConnector;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates the hard_edit_pbr_tags.lst file.
 * This file contains all the Dicom tags which are linked to fields which are only enabled for PbR.
 * A field is only linked to PbR if it's flag is 'R' ...
 * And a field flag is 'R' for read-only. So if a field is read-only it needs to be hard-edited for export non-PbR.
 * White list and black list support.
 */
public class GenPbrOnlyFieldList implements AutoCloseable {

	Connection m_db;
	// A copy of the SQL query results for all a handful of fields:
	// map of key = colid values = array of tags (could be more than one when multiple fields link to same column)
	HashMap<String, ArrayList<String>> m_fields = new HashMap<String, ArrayList<String>>();

	// White list defines fields and tags to be ADDED into the above result list.
	// Allowed are colids and tags. Definitions are line by line.
	// Tags are in format (7B81,1111), brackets `(` is optional (no prefix for VRs)
	List<String> m_whiteList = null;
	// Black list defines fields and tags to be REMOVED from the above result list.
	List<String> m_blackList = null;

	Pattern m_tagPattern = Pattern.compile("[(]?(\\p{XDigit}{4},\\p{XDigit}{4})[)]?");

	PreparedStatement m_fldPs;

	// Final sorted, unique, list of Dicom tags
	TreeSet<String> m_tags = new TreeSet<String>();

	GenPbrOnlyFieldList () throws SQLException {
		m_db = EPDBConnector.tl_instance().getDB();
	}

	/**
	 * Generate the file
	 * @throws SQLException
	 * @throws IOException
	 */
	void generate() throws SQLException, IOException {
		fillList();
		readBlackAndWhite();
		addWhites();
		removeBlackColids();
		createTagList();
		removeBlackTags();
		saveTagList();
	}

	/**
	 * Fill list with results from DB for predefined set of table/modflag.
	 * @throws SQLException
	 */
	void fillList() throws SQLException {
		String query ="select COLID,DICOMTAG from "+IMEnvBase.getEnv("TABLESTBL")+" natural left join "+IMEnvBase.getEnv("FIELDSTBL")
			+" where TABLENAME IN (?,?) AND MODFLAG='R' AND DICOMTAG IS NOT NULL AND DICOMTAG<>''";
		try (PreparedStatement ps = m_db.prepareStatement(query)) {
			ps.setString(1, EntryLayoutFactory.studyTable);
			ps.setString(2, "DcstudyDcm");
			try (ResultSet rs = ps.executeQuery()) {
				while( rs.next() ) {
					// Create array of tags of COLID does not exist
					m_fields.computeIfAbsent(rs.getString("COLID"), k -> new ArrayList<>()).add(rs.getString("DICOMTAG"));
				}
			}
		}
	}

	/**
	 * Read black and white list file(s)
	 */
	void readBlackAndWhite() {
		Path whiteListFile = Paths.get(IMEnvBase.getEnv("CONF")+"/hardEditPbrOnly.whitelist");
		Path blackListFile = Paths.get(IMEnvBase.getEnv("CONF")+"/hardEditPbrOnly.blacklist");
		try {
			m_whiteList = Files.readAllLines(whiteListFile);
		}catch( IOException ioe ) {
			// ok
		}
		try {
			m_blackList = Files.readAllLines(blackListFile);
		}catch( IOException ioe ) {
			// ok
		}
	}

	/**
	 * Add given fields and tags to our list
	 * @throws SQLException
	 */
	void addWhites() throws SQLException {
		if( m_whiteList==null ){
			return;
		}
		for( String entry: m_whiteList ) {
			Matcher m = m_tagPattern.matcher(entry);
			if( m.matches() ) {
				// Use unmodified value as key !!
				m_fields.computeIfAbsent(entry, k -> new ArrayList<>()).add(m.group(1));
			}else {
				if( m_fldPs==null ) {
					String query ="select DICOMTAG from "+IMEnvBase.getEnv("FIELDSTBL")+" where COLID=? AND DICOMTAG IS NOT NULL AND DICOMTAG<>''";
					m_fldPs = m_db.prepareStatement(query);
				}
				m_fldPs.setString(1, entry);
				try( ResultSet rs = m_fldPs.executeQuery() ){
					while( rs.next() ) {
						// Use unmodified value as key !!
						m_fields.computeIfAbsent(entry, k -> new ArrayList<>()).add(rs.getString("DICOMTAG"));
					}
				}
			}
		}
	}

	/**
	 * Remove built-in black listed colids and those found in black list
	 */
	void removeBlackColids() {
		// specials
		m_fields.remove("PSYU");
		m_fields.remove("STAT");
		m_fields.remove("SPID");
		m_fields.remove("SPUI");
		m_fields.remove("SRUI");
		m_fields.remove("MODA");
		if( m_blackList==null ){
			return;
		}
		for( String fld: m_blackList ) {
			Matcher m = m_tagPattern.matcher(fld);
			if( !m.matches() ) {
				m_fields.remove(fld);
			}
		}
	}

	/**
	 * Add to tag list
	 * @param tag which is added if is matches our pattern
	 */
	void addTag(String tag) {
		Matcher m = m_tagPattern.matcher(tag);
		if( m.matches() ) {
			m_tags.add(m.group(1));
		}
	}

	/**
	 * Create a sorted, unique, list of Dicom tags in m_tags.
	 * Drop any fields which has definitions which we can't handle.
	 */
	void createTagList() {
		// Values of above sub set can be DICOMTAG as well as COLIDs like "(0002,0001)|0x002E,0x22,0x32"
		// So in order to get all tags we must expand this
		for( ArrayList<String> tags: m_fields.values() ) {
			for( String tag: tags ) {
				if( tag.startsWith("(") ) {
					// definitions like "(0018,7008).(0018,7076)" are skipped
					tag = tag.split("\\|")[0];
					if( tag.indexOf(").(")!=-1 ) {
						continue;
					}
					if( tag.indexOf("_")!=-1 ) {
						for( String t: tag.split("_") ) {
							addTag(t);
						}
					}else {
						addTag(tag);
					}
				}else {
					addTag(tag);
				}
			}
		}
	}

	/**
	 * Remove all tags found in m_blackList from m_tags
	 */
	void removeBlackTags() {
		if( m_blackList==null ){
			return;
		}
		for( String fld: m_blackList ) {
			Matcher m = m_tagPattern.matcher(fld);
			if( m.matches() ) {
				m_tags.remove(m.group(1));
			}
		}
	}

	/**
	 * Create file through temp file and move in place
	 * @throws IOException
	 */
	void saveTagList() throws IOException {
		Path dicomVar = Paths.get(IMEnvBase.getEnv("DICOM_VAR"));
		Path tagsFile = dicomVar.resolve("hard_edit_pbr_tags.lst");
		Path tempFile = dicomVar.resolve(".tmp_hard_edit_pbr_tags");
		try( FileWriter fw = new FileWriter(tempFile.toFile()) ){
			fw.write("# This file controls hard editing the PbR only fields during an export\n");
			fw.write("#\n");
			fw.write("# DO NOT EDIT\n");
			fw.write("#\n");
			fw.write("# Can be customized by creating/editing\n");
			fw.write(String.format("#   %s/hardEditPbrOnly.whitelist\n" +
								   "#   %s/hardEditPbrOnly.blacklist\n",
								   IMEnvBase.getEnv("CONF"),
								   IMEnvBase.getEnv("CONF")));
			fw.write("# for listing additional fields and tags to be included or excluded\n");
			fw.write("# Both files supports colids and dicom tags\n");
			fw.write("#\n");
			for( String tag: m_tags ) {
				fw.write(String.format("(%s)\n", tag));
			}
		}
		Files.move(tempFile, tagsFile, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void close() throws Exception {
		if( m_fldPs!=null ) {
			m_fldPs.close();
		}
	}

	/**
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		try( GenPbrOnlyFieldList generator = new GenPbrOnlyFieldList() ){
			generator.generate();
		}
	}
}
