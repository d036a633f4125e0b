package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMContextException;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Format;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Serializable root of an entry's record tree. Records are indexed by RecordPointer in
 * m_recordMap, while the layout data source is transient and is reattached after every read.
 */
public abstract class LDSEntry
    implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Uses default serialization plus it reconstructs m_dataSource. It needs this,
     * because m_dataSource is transient - it is part of the live environment,
     * and does not serialize at all.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        // serialization "Special Handling" :)
        in.defaultReadObject();
        // m_layoutType is final and serialized, so it is the only key left to rebuild the
        // transient data source after default deserialization.
        m_dataSource = EntryLayoutFactory.getDefaultEntryLDS(m_layoutType);
    }

    /**
     * Reads entry from file with sessionless name AND
     * sets up the dataSource - it is typically not part of the stored
     * entry image, but must be recombined with the stored information
     * to create a full datasource.
     */
    protected static LDSEntry readFile_(String entryName, String fileName, EntryLayoutDataSource dataSource, boolean keepFile)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {

        // Reads the stored image first; the dataSource argument, when not null, takes precedence
        // over the default one for the stored layout type.
        LDSEntry result = readFile_(entryName, fileName, keepFile);
        if (dataSource != null)
            result.m_dataSource = dataSource;
        else
            result.m_dataSource = EntryLayoutFactory
                .getDefaultEntryLDS(result.m_layoutType);
        return result;
    }

    /** reads file with session specific name AND sets existing dataSource **/
    public static LDSEntry readFile(Session session, String entryName, EntryLayoutDataSource dataSource)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {
        return readFile(session, entryName, dataSource, false);
    }
    
    /** reads file with session specific name AND sets existing dataSource **/
    public static LDSEntry readFile(Session session, String entryName, EntryLayoutDataSource dataSource, boolean keepFile)
            throws FileNotFoundException, IOException, ClassNotFoundException,
            IMContextException {
		// getEntryFile throws IllegalArgumentException when the name resolves outside the session
		// directory. A file that is absent leaves fileName null, and readFile_ then reports a
		// missing context.
		UserFile userFile = getEntryFile(session, entryName);
		Helper.DEBUG("DBLDSEntry", "filename: " + userFile.getInfo());
		String fileName = null;
		if (userFile.exists())
            fileName = userFile.toString();
        return readFile_(entryName, fileName, dataSource, keepFile);
    }

    /** reads file with entry name AND sets existing dataSource **/
    public static LDSEntry readTmpFile(String entryName, EntryLayoutDataSource dataSource)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {
        return readTmpFile(entryName, dataSource, false);    
    }

    /** reads file with entry name AND sets existing dataSource **/
    public static LDSEntry readTmpFile(String entryName, EntryLayoutDataSource dataSource, boolean keepFile)
            throws FileNotFoundException, IOException, ClassNotFoundException,
            IMContextException {
        	
            // The temporary file name comes from TMP and the entry name only, so no session is
            // needed to read it back.
            return readFile_(entryName, getTmpEntryFileName(entryName), dataSource, keepFile);
    }
    
    private static int counter = 0;
    
    /**
     * Synchronized on the class so that two callers cannot both pick the same free name. The loop
     * skips names whose files already exist in the session directory.
     */
    protected static synchronized String generateEntryFileName(Session session){        
    		while (getEntryFile(session, "entry_" + counter).exists()){
    			// Wraps the counter to MIN_VALUE instead of letting it overflow silently. Names
    			// such as entry_-5 are then possible.
    			if (counter < java.lang.Integer.MAX_VALUE)
    				counter++;
    			else
    				counter = java.lang.Integer.MIN_VALUE;
    		}
        // Post-increment reserves the returned number, so the next call starts its probe one past
        // it.
        return "entry_" + (counter++);
    }
    
    /**
     * Builds <session dir>/<entryName>.rec. A name containing "../" that escapes the directory is
     * rejected here, before any read or write.
     */
    public static UserFile getEntryFile(Session session, String entryName) {
		UserFile dir = getEntryFileDir(session);
		UserFile entryFile = dir.resolve(entryName + ".rec");
		if (!isInside(new File(dir.toString()), new File(entryFile.toString())))
			throw new IllegalArgumentException("Invalid entry name: " + entryName);
		return entryFile;
	}

	/**
	 * Compares canonical paths, so symlinks and ".." are resolved first. A trailing separator is
	 * appended so that /a/bc does not count as inside /a/b. Any IOException is treated as outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 
	 * @param session -> user's session
	 * @return the session's directory inside the user dir
	 */
	public static UserFile getEntryFileDir(Session session){
		// One directory per user and session, for example Session_42 under the user's directory,
		// so entries of different sessions never share a path.
		return new UserDir(session.getUser().getUserId()).getUserFile("Session_" + session.getSessionId());
	}
    
    public static String getTmpEntryFileName(String entryName) {
    		// A forward slash is used as the separator here. isInside canonicalizes it, so the
    		// containment check still applies.
    		String baseDir = IMEnvBase.getEnv("TMP") + "/";
    		String fileName = baseDir + entryName + ".rec";
    		if (!isInside(new File(baseDir), new File(fileName)))
    			throw new IllegalArgumentException("Invalid entry name: " + entryName);
    		return fileName;
    }
        
    private static long TEFNCOUNTER = 0;    
    /**
     * Pre-increment means the first name tried is entry_1. Names are only checked against existing
     * files and are not reserved until the entry is written.
     */
    public static synchronized String generateTmpEntryName() {        
    		while (new java.io.File(getTmpEntryFileName("entry_" + (++TEFNCOUNTER))).exists());
        return "entry_" + TEFNCOUNTER;
    }
    
    private static String writeFile(Session session, LDSEntry entry, String fileName)
        throws FileNotFoundException, IOException {
        // The name is fetched before writing, which caches it in m_sFileName, so the serialized
        // image carries its own name.
        String entryName = entry.getEntryName(session);
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
            fileName));
        oos.writeObject(entry);
        // The stream is closed only on success. If writeObject throws, the file handle stays open.
        oos.close();
        return entryName;
    }
    
    public static String writeFile(Session session, LDSEntry entry)
	    throws FileNotFoundException, IOException {
    	
	    	UserFile entryFile = LDSEntry.getEntryFile(session, entry.getEntryName(session));
	    	// Creates the missing session directory. Failure to create it is reported as
	    	// FileNotFoundException.
	    	if (!entryFile.prepareForWrite())
	    		throw new FileNotFoundException("Directory could not be created for "+ entryFile.getInfo());			
	    return writeFile(session, entry, entryFile.toString());
	}
    
    public static String writeTmpFile(Session session, LDSEntry entry)
            throws FileNotFoundException, IOException {
            return writeTmpFile(session, entry, generateTmpEntryName());
    }
    
    public static String writeTmpFile(Session session, LDSEntry entry, String entryTmpName)
    throws FileNotFoundException, IOException {    
	return writeFile(session, entry, getTmpEntryFileName(entryTmpName));
    }

    /**
     * Read file WITHOUT setting the dataSource.
     */
    protected static LDSEntry readFile_(String entryName, String fileName, boolean keepFile)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {
    	
    		// A null name means the caller found no file. Both a null name and an absent file are
    		// reported as a localized context-missing error naming the entry.
    		if ((fileName==null) || 
    		   (!(new File(fileName).exists())))
	    		{    		
				throw new IMContextException(
				    LocalizedMessage.getCompoundMessage("EXCEPTION_CONTEXT_MISSING_MESSAGE",
				        new Format[] { null },
				        new Object[] { entryName },
				        false));
	    		}
    		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fileName));
    		LDSEntry result = (LDSEntry) ois.readObject();
    		ois.close();
    		// Reading consumes the file by default. keepFile=true is required to read the same
    		// entry twice.
    		if (!keepFile) (new File(fileName)).delete();
    		return result;
    		}
    
    public static LDSEntry readFile(Session session, String entryName)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {
        return readFile(session, entryName, false);
    }

    public static LDSEntry readFile(String entryName)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {
        return readFile(entryName, false);
    }

    public static LDSEntry readFile(String entryName, boolean keepFile)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {
    	// This calls itself with the same arguments, so any call recurses until the stack
    	// overflows.
    	return readFile(entryName, keepFile);
    }

    public static LDSEntry readFile(Session session, String entryName, boolean keepFile)
    		throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException {
       UserFile userFile = getEntryFile(session, entryName);
	   Helper.DEBUG("DBLDSEntry","filename: " + userFile.getInfo());
	   String fileName = null;
	   if (userFile.exists())
            fileName = userFile.toString();    
	   return readFile_(entryName, fileName, keepFile);
    }

    public static LDSEntry readTmpFile(Session session, String entryName)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {
        return readTmpFile(session, entryName, false);
    }
    
    public static LDSEntry readTmpFile(Session session, String entryName, boolean keepFile)
        throws FileNotFoundException, IOException, ClassNotFoundException,
        IMContextException {
        String fileName =  getTmpEntryFileName(entryName);
        return readFile_(entryName, fileName, keepFile);
    }

    /**
     * Cached entry name. It is set once by getEntryName and is serialized along with the entry.
     */
    private String m_sFileName = null;

    protected LDSRecord m_rootRecord;
    protected final String m_layoutType;

    transient protected EntryLayoutDataSource m_dataSource;

    /**
     * m_recordMap is re-created only in the constructor. m_formRecordMap is never assigned here,
     * so getFormRecord needs a subclass to set it.
     */
    public Map<RecordPointer, LDSRecord> m_recordMap;
    public Map<RecordPointer, LDSRecord> m_formRecordMap;
    public Set<String> m_wasPrinted = new HashSet<String>();

    /**
     * prefix for new ids
     */
    public static final String NEWTMPIDPREFIX = "newRecId";

    public LDSEntry(EntryLayoutDataSource dataSource) {
        m_recordMap = new HashMap<RecordPointer, LDSRecord>();
        m_dataSource = dataSource;

        //incase when LDSEntry was read from file,
        //then existing object's m_dataSource is null and so we have
        //also set m_layoutType
        m_layoutType = dataSource.getLayoutType();
    }

    /**
     * Shared by all entries. It is combined with the clock, so ids generated in the same
     * millisecond still differ.
     */
    private static int keyPointer = 0;

    /**
     * Generates new unieque key for record of "table" table.
     * I.e. calculates new ids.
     */
    synchronized public Vector<String> generateUniqueID(String table) {
        Vector<String> res = new Vector<String>();
        // Produces one placeholder per ID column of the table, for example
        // "newRecId1700000000000_7" and "newRecId1700000000000_8" for a two-column key.
        int keyDim = getDataSource().getIDField(table).size();
        for (int i = 0; i < keyDim; i++) {
            res.add(NEWTMPIDPREFIX + System.currentTimeMillis() + "_"
                + (keyPointer++));
        }
        return res;
    }

    /**
     * Returns generated file name for this entry. This is different
     * for every entry, and it is caching a single name so it does
     * not have to keep calculating it etc, but if someone reads
     * in another entry - from a file - the file's entry name is
     * of course the one from the serialized image, not a name
     * which is newly generated.
     */
    public String getEntryName(Session session) {
        // Generated lazily on first use and then reused, so every later write targets the same
        // file.
        if (m_sFileName == null) m_sFileName = generateEntryFileName(session);
        return m_sFileName;
    }
    
    public UserFile getEntryFile(Session session){
    		return getEntryFile(session, getEntryName(session));
	}

    /**
     * Wraps a single string into a list.
     */
    public static List<String> asList(String str){
    	   List<String> res = new Vector<String>();
    	   res.add(str);
    	   return res;
    }
    
    public List<FieldPointer> getIDField(String tableName){
    	return getDataSource().getIDField(tableName);
    }

    abstract public LDSRecord addRecord(String table, LDSRecord parent);
    
    public void initFromExisting(Session session, String rootRecRowID) throws Exception{
    		initFromExisting(session, asList(rootRecRowID));
    }
    
    public LDSRecord getRecord(String table, List<String>rowID){
    		return getRecord(new RecordPointer(table, rowID));
    };
    
    public LDSRecord getFormRecord(String table, List<String>rowID){
		return getFormRecord(new RecordPointer(table, rowID));
    };
    
    public LDSRecord getRecord(RecordPointer rp){
    		return m_recordMap.get(rp);
    };
    
    public LDSRecord getFormRecord(RecordPointer rp){
		return m_formRecordMap.get(rp);
    };
    
    /**
     * Re-keys the record map when a record's id changes. Without this, lookups by the new pointer
     * would miss the record.
     */
    void updateID(String table, List<String> oldID, List<String> newID){
		RecordPointer oldKey = new RecordPointer(table, oldID);
		LDSRecord rec = m_recordMap.get(oldKey);
		if (rec!= null){
			m_recordMap.remove(oldKey);
			RecordPointer key = new RecordPointer(table, newID);
			m_recordMap.put(key, rec);
		}	
    };

    /** 
     * Reads from database record with id <code>rootRecRowID</code>.
     * Uses <code>m_dataSource</code> for navigation in datamodel. 
     */
    public void initFromExisting(Session session, List<String> rootRecRowID) throws Exception {
        // Clears any previous tree. addRecord with a null parent then installs the new root
        // record.
        m_recordMap.clear();
        
        //get root record
        addRecord(m_dataSource.getTable(), null).initFromExisting(session, rootRecRowID);

        // The repeat pointer is reset to 0 only after the whole tree has been loaded.
        m_dataSource.setRepeatPointer(session, 0);
    }

    /**
     * Fills the records of this entry with values from the request parameters.
     */

    public void initFromRequest(Session session, Map<String, String[]> params) {        
        m_rootRecord.initFromRequest(session, params);
    }

    /**
     * Traverses the tree from the root record and resets all ids.
     */
    public void resetIDs(Session session) {
    		m_rootRecord.resetIDs(session);
    }

    public LDSRecord getRootRecord() {
        return m_rootRecord;
    }

    public EntryLayoutDataSource getDataSource() {
        return m_dataSource;
    }

    /**
     * THIS FUNCTION CAN ONLY BE CALLED FROM LDSRecord.setDeleted
     * USE LDSRecord.setDeleted() INSTEAD!
     */
    public void removeRecord(String table, List<String> rowID) {

        RecordPointer recPointer = new RecordPointer(table, rowID);
        Helper.DEBUG("DBLDSEntry.removeRecord", "removing " + recPointer);
        Helper.debugTrace();
        LDSRecord rec = m_recordMap.get(recPointer);
        // An unknown pointer is only logged. The next line then dereferences null and throws
        // NullPointerException.
        if (rec == null)
            Helper.DEBUG("DBLDSEntry.removeRecord", "recordMap="
                + Helper.toString(m_recordMap));
        if (rec.m_parent != null) {
            rec.m_parent.removeChild(rec);
        }

        for (Iterator<LDSRecord> recs = rec.getSubTreeRecs(true).iterator(); recs.hasNext();) {
            rec = recs.next();
            m_recordMap.remove(new RecordPointer(rec.m_stable, rec.m_rowID));
        }
    }

    /**
     * Adds the record to this entry and to the given parent.
     *  
     * @param record record you want to add to "parent"
     * @param parent parent record this "record" belongs to, can be <code>null</code>
     * if you add only new rootRecord - otherwise it must be specified.
     */
    protected void addRecord(LDSRecord record, LDSRecord parent) {
        if (parent == null) {
            // A parentless record must belong to the entry's own main table. Any joined table
            // needs a parent.
            if (m_dataSource.getJoinDataSource(record.m_stable) != m_dataSource)
                throw new RuntimeException(
                    "Adding a record into a joined table without defining a \"parent\" record.");
            m_rootRecord = record;
        } else {
            // The child's table must be one of the tables joined to the parent's table.
            if (!m_dataSource.getJoinDataSource(parent.m_stable)
                .getJoinedTableNames().contains(record.m_stable))
                throw new RuntimeException(
                    "Adding a record into a table that is not joined to the specified \"parent\" record's table.");
            parent.addChild(record);
        }
        RecordPointer rp = record.getRecPointer();
        m_recordMap.put(rp, record);
    }

    /**
     * This will commit the whole entry.
     */
    abstract public Set<FieldInstancePointer> commit(Session session) throws Exception;
}
