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
 * An entrance layout contains a single LDRecord and all
 * its descendants. The LDSEntry is a collection of LDSRecords
 * that will be saved/deleted as a group.
 */
public abstract class LDSEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private static int counter = 0;

    /**
     * generates a new unique entry file name.
     */
    protected static synchronized String generateEntryFileName(Session session) {
	// Probes for an unused "entry_N" file name under the session directory; counter is shared by
	// all sessions and only advances, so names already used by this process are skipped without a
	// file check.
	while(getEntryFile(session, "entry_"+counter).exists()) {
	    // Wraps from Integer.MAX_VALUE to Integer.MIN_VALUE instead of overflowing, so names may
	    // become "entry_-N" after wraparound.
	    if(counter<Integer.MAX_VALUE) {
		counter++;
	    } else {
		counter = Integer.MIN_VALUE;
	    }
	}
	// Post-increment returns the free name and moves counter past it, so the next call starts
	// probing at the following number.
	return "entry_"+(counter++);
    }

    public static UserFile getEntryFile(Session session, String entryName) {
	// Entry files live in a per-session subdirectory of the user's directory, named "Session_"
	// plus the session ID, with the ".rec" extension.
	return getEntryFileDir(session).resolve(entryName+".rec");
    }

    public static UserFile getEntryFileDir(Session session) {
	return new UserDir(session.getUser().getUserId())
	    .getUserFile("Session_"+session.getSessionId());
    }

    public static String getTmpEntryFileName(String entryName) {
	return IMEnvBase.getEnv("TMP")+"/"+entryName+".rec";
    }
    
    private static long TEFNCOUNTER = 0;
    
    public static synchronized String generateTmpEntryName() {
	// Pre-increment means the first temporary name is "entry_1"; the loop body is empty because
	// the condition itself advances the counter until no file exists in TMP.
	while((new java.io.File(getTmpEntryFileName("entry_"+(++TEFNCOUNTER)))).exists()) {
	    ;
	}
	return "entry_"+TEFNCOUNTER;
    }

    private void readObject(java.io.ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	// Transient data source is not serialized; after default deserialization it is rebuilt from
	// the stored layout type, so m_layoutType must be written before any data source is needed.
	m_dataSource = EntryLayoutFactory.getDefaultEntryLDS(m_layoutType);
    }

    /**
     * @param fileName entire path+filename
     * @param keepFile keep entry file on disk after read; otherwise it is deleted
     */
    private static LDSEntry readFile_(String fileName, boolean keepFile) 
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	// A null file name is how callers report that the entry file does not exist, so both cases
	// raise the same context-missing exception.
	if(fileName==null || !(new File(fileName)).exists()) {
	    throw new IMContextException(
		LocalizedMessage.getCompoundMessage("EXCEPTION_CONTEXT_MISSING_MESSAGE", new Format[]{null}, new Object[]{fileName}, false)
	    );
	}
	    
	java.io.ObjectInputStream ois =
	    new java.io.ObjectInputStream(new java.io.FileInputStream(fileName));
	LDSEntry result = (LDSEntry)ois.readObject();
	ois.close();
	// Without keepFile the file is deleted after a successful read, so a second read of the same
	// entry name fails with the context-missing exception.
	if(!keepFile) {
	    (new File(fileName)).delete();
	}
	return result;
    }

    protected static LDSEntry readFile_(String fileName, Session session, EntryLayoutDataSource dataSource, boolean keepFile)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	LDSEntry result = readFile_(fileName, keepFile);
	// A caller-supplied data source replaces the default one that readObject already attached.
	if(dataSource!=null) {
	    result.m_dataSource = dataSource;
	} else {
	    result.m_dataSource =
		EntryLayoutFactory.getDefaultEntryLDS(result.m_layoutType, session);
	}
	return result;
    }
    
    public static LDSEntry readFile(Session session, String entryName, EntryLayoutDataSource dataSource)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	return readFile(session, entryName, dataSource, false);
    }
    
    public static LDSEntry readFile(Session session, String entryName, EntryLayoutDataSource dataSource, boolean keepFile)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	UserFile f = getEntryFile(session, entryName);
	Helper.DEBUG("DBLDSEntry", "filename: "+f.getInfo());
	String fileName = null;
	if(f.exists()) {
	    fileName = f.toString();
	}
	// Passes null when the file is missing so readFile_ reports it as a missing context.
	return readFile_(fileName, session, dataSource, keepFile);
    }
    
    public static LDSEntry readTmpFile(String entryName, EntryLayoutDataSource dataSource)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	return readTmpFile(entryName, dataSource, false);
    }
    
    public static LDSEntry readTmpFile(String entryName, EntryLayoutDataSource dataSource, boolean keepFile)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	String fileName = getTmpEntryFileName(entryName);
	// Temporary files have no session, so the default data source is looked up with a null session
	// when none is given.
	return readFile_(fileName, null, dataSource, keepFile);
    }
    
    public static LDSEntry readFile(Session session, String entryName)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	return readFile(session, entryName, false);
    }
    
    public static LDSEntry readFile(Session session, String entryName, boolean keepFile)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	UserFile f = getEntryFile(session, entryName);
	Helper.DEBUG("DBLDSEntry", "filename: "+f.getInfo());
	String fileName = null;
	if(f.exists()) {
	    fileName = f.toString();
	}
	return readFile_(fileName, keepFile);
    }
    
    public static LDSEntry readTmpFile(Session session, String entryName)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	return readTmpFile(session, entryName, false);
    }
    
    public static LDSEntry readTmpFile(Session session, String entryName, boolean keepFile)
	throws FileNotFoundException, IOException, ClassNotFoundException, IMContextException
    {
	String fileName = getTmpEntryFileName(entryName);
	return readFile_(fileName, keepFile);
    }

    /** Returns the entry name.
     */
    private static String writeFile(Session session, LDSEntry entry, String fileName)
	throws FileNotFoundException, IOException
    {
	// Resolves the entry name before writing so that a newly generated name is part of the
	// serialized object.
	String entryName = entry.getEntryName(session);
	java.io.ObjectOutputStream oos =
	    new java.io.ObjectOutputStream(new java.io.FileOutputStream(fileName));
	oos.writeObject(entry);
	oos.close();
	return entryName;
    }
    
    public static String writeFile(Session session, LDSEntry entry)
	throws FileNotFoundException, IOException
    {
	UserFile entryFile = getEntryFile(session, entry.getEntryName(session));
	// The session directory may not exist yet; failing to create it is reported as
	// FileNotFoundException.
	if(!entryFile.prepareForWrite()) {
	    throw new java.io.FileNotFoundException("Directory could not be created for "
						    +entryFile.getInfo());
	}
	return writeFile(session, entry, entryFile.toString());
    }
    
    public static String writeTmpFile(Session session, LDSEntry entry)
	throws FileNotFoundException, IOException
    {
	// Temporary writes get a fresh name from generateTmpEntryName, independent of the entry's own
	// name.
	return writeTmpFile(session, entry, generateTmpEntryName());
    }
    
    public static String writeTmpFile(Session session, LDSEntry entry, String entryTmpName)
	throws FileNotFoundException, IOException
    {
	// Returns the entry's own name, not the temporary name, so the caller must keep entryTmpName
	// to read the file back.
	return writeFile(session, entry, getTmpEntryFileName(entryTmpName));
    }

    /**
     * The data from all records will be stored on this file
     */
    private String m_sFileName = null;

    /** The supercollection of all record trees.
     * Needed when joining to another table
     * if it's records already exist.
     */
    protected LDSRecord m_rootRecord;
    
    protected final String m_layoutType; // for deserialization purposes

    /** the data source of this record set.
     */
    protected transient EntryLayoutDataSource m_dataSource;

    /**
     * contains all the records of this entry for direct access.
     * The join entry pointers of the toplevel tables are never
     * in this map.
     */
    public Map<RecordPointer, LDSRecord> m_recordMap;

    /**
     * contains all the form records of this entry for direct access.
     */
    public Map<RecordPointer, LDSRecord> m_formRecordMap;

    /**
     * contains the contexts of all LDSRecords that were printed.
     */
    public Set<String> m_wasPrinted = new HashSet<String>();
	    
    public static final String NEWTMPIDPREFIX="newRecId";
    
    /** constructor
     * @param dataSource
     */
    public LDSEntry(EntryLayoutDataSource dataSource) {
	m_recordMap = new HashMap<RecordPointer,LDSRecord>();
	m_dataSource = dataSource;
	m_layoutType = dataSource.getLayoutType();
    }
    
    private static int keyPointer = 0;
    /** creates a new unique vector which prefix is "newRecId"
     */
    public synchronized Vector<String> generateUniqueID(String table) {
	Vector<String> res = new Vector<String>();
	// The number of generated values equals the number of ID fields of the table.
	int keyDim=getDataSource().getIDField(table).size();
	for(int i=0 ; i<keyDim ; i++) {
	    // Each key column gets its own value; the shared keyPointer keeps values distinct even
	    // within the same millisecond, e.g. "newRecId1700000000000_5" and "...000_6".
	    res.add(NEWTMPIDPREFIX+System.currentTimeMillis()+"_"+(keyPointer++));
	}
	return res;
    }

    /**
     * @return internal entry name, generated on first use
     */
    public String getEntryName(Session session) {
	// The name is generated once and then kept, so later writes of the same entry overwrite the
	// same file.
	if(m_sFileName==null) {
	    m_sFileName = generateEntryFileName(session);
	}
	return m_sFileName;
    }
    
    public UserFile getEntryFile(Session session) {
	return getEntryFile(session, getEntryName(session));
    }
    
    /**
     * only to wrap id string into a list
     */
    public static List<String> asList(String str) {
	List<String> res = new Vector<String>();
	res.add(str);
	return res;
    }

    /**
     * Returns the ID fields of the given table.
     */
    public List<FieldPointer> getIDField(String tableName) {
        return getDataSource().getIDField(tableName);
    }

    /** Initialize the data from there database and try to
     * initialize all joins
     * @param rootRecRowID is the unique_key of the root record 
     */
    public void initFromExisting(String rootRecRowID)
	throws Exception {
	initFromExisting(asList(rootRecRowID));
    }

    /** Returns the record of the given table and row ID, or null.
     * @param rowID is the unique_key of the searched record
     */
    public LDSRecord getRecord(String table, List<String> rowID) {
	return getRecord(new RecordPointer(table,rowID));
    }

    /** Returns the form record of the given table and row ID, or null.
     * @param rowID is the unique_key of the searched record
     */
    public LDSRecord getFormRecord(String table, List<String> rowID) {
	return getFormRecord(new RecordPointer(table,rowID));
    }

    public LDSRecord getRecord(RecordPointer rp) {
	return m_recordMap.get(rp);
    }
    
    public LDSRecord getFormRecord(RecordPointer rp) {
	return m_formRecordMap.get(rp);
    }
    
    // This HAS TO work with directly with the above map
    void updateID(String table, List<String> oldID, List<String>  newID) {
	// Records are keyed by table plus ID, so changing an ID requires re-keying the map entry; an
	// unknown old ID is ignored.
	RecordPointer oldKey = new RecordPointer(table,oldID);
	LDSRecord rec = m_recordMap.get(oldKey);
	if ( rec != null ) {
	    m_recordMap.remove(oldKey);
	    RecordPointer key = new RecordPointer(table,newID);
	    m_recordMap.put(key, rec);
	}
    }

    /** Initialize the data from there database and try to
     * initialize all joins
     * @param rootRecRowID is the unique_key of the root record 
     */
    public void initFromExisting(List<String> rootRecRowID) throws Exception {
	// Clearing first ensures that records from an earlier load do not remain beside the new tree.
	m_recordMap.clear();
	LDSRecord rootRecord =
	    addRecord(m_dataSource.getTable(), null);
	rootRecord.initFromExisting(rootRecRowID);
	// Repeat pointer is reset once the whole tree has been loaded from the root record.
	m_dataSource.setRepeatPointer(0);
    }

    public void initFromRequest(Session session, Map<String, String[]> params) {
	m_rootRecord.initFromRequest(session, params);
    }

    public void resetIDs(Session session) {
	m_rootRecord.resetIDs(session);
    }

    public LDSRecord getRootRecord() {
	return m_rootRecord;
    }
    
    /**
     * @return a reference to the dataSource.
     */
    public EntryLayoutDataSource getDataSource() {
	return m_dataSource;
    }


    /** Responsibility of caller to make sure that
     * the provided record exists.
     * @param table table of the record to remove
     * @param rowID row ID of the record to remove
     */
    public void removeRecord(String table, List<String> rowID) {
	RecordPointer recPointer = new RecordPointer(table,rowID);
	Helper.DEBUG("DBLDSEntry.removeRecord",
		     "removing "+recPointer);
	LDSRecord rec = m_recordMap.get(recPointer);
	if(rec==null) {
	    Helper.DEBUG("DBLDSEntry.removeRecord",
			 "recordMap="+Helper.toString(m_recordMap));
	}

	// the root record has no parent
	if(rec.m_parent != null) {
	    rec.m_parent.removeChild(rec);
	}

	// The subtree includes rec itself, so the removed record and all descendants leave the map.
	Iterator<LDSRecord> recs = rec.getSubTreeRecs(true).iterator();
	while(recs.hasNext()) {
	    rec = recs.next();
	    m_recordMap.remove(new RecordPointer(rec.m_stable, rec.m_rowID));
	}
    }

    /**
     * Adds a new record to the set and registers it in the map.
     */
    protected void addRecord(LDSRecord record, LDSRecord parent) {
	// A record without a parent becomes the root and must belong to the entry's own table, not a
	// joined one.
	if(parent==null) {
	    if(m_dataSource.getJoinDataSource(record.m_stable)!=
	       m_dataSource)
		{
		    throw new RuntimeException("Adding a record into a joined table without defining a \"parent\" record.");
		}
	    m_rootRecord = record;
	} else {
	    // A child's table must be among the tables joined to its parent's table.
	    if(!m_dataSource
	       .getJoinDataSource(parent.m_stable)
	       .getJoinedTableNames().contains(record.m_stable))
		{
		    throw new RuntimeException("Adding a record into a table that is not joined to the specified \"parent\" record's table.");
		}
	    parent.addChild(record);
	}
	// The map key is taken from the record's current pointer, so later ID changes must go through
	// updateID.
	RecordPointer rp = record.getRecPointer();
	m_recordMap.put(rp, record);
    }

    /**
     * Adds a new record to the set.
     */
    public abstract LDSRecord addRecord(String schemaAnalogId, LDSRecord parent);
    
    /** saves the data into the database
     * @return set of all field pointers that were modified directly by this command
     */
    public abstract Set<FieldInstancePointer> commit() throws Exception;
    
}
