/*
 * Holds one editable row of a table together with its joined child rows, forming a tree that an
 * LDSEntry container tracks. Each column keeps an old and a current value, so a record can report
 * what changed, while ID columns are read from the row ID instead. Values come from request
 * parameters or maps, and transformToDiff compares the tree with a stored state to flag new rows
 * and re-attach removed ones as deleted. setDeleted, addChild and putToDeleted keep parent links
 * and the live and deleted child lists in step. Subclasses supply how ID parts are written, how
 * existing rows are loaded and how changes are committed.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract public class LDSRecord implements Serializable {
    private static final Logger logger = LogManager.getLogger("mellevex.layout.datasource");
    private static final long serialVersionUID = 1L;

    // colid -> { old value, current value }
    protected final Map<String, String[]> m_content = new HashMap<String, String[]>();

    /**
     * One list per joined table, created in the constructor; tables not listed there have no
     * entry, so adding or removing a child of such a table fails on the null list.
     */
    final Map<String, List<LDSRecord>> m_children = new HashMap<String, List<LDSRecord>>();
    final Map<String, List<LDSRecord>> m_deletedChildren = new HashMap<String, List<LDSRecord>>();
    /**
     * Parallel to m_rowID: position i of m_rowID is the value of m_IDfields.get(i).
     */
    public final List<FieldPointer> m_IDfields = new Vector<FieldPointer>();
    public List<String> m_rowID;
    public final String m_stable;
    protected boolean m_bIsDeleted = false;
    protected boolean m_bIsNew = false;
    protected boolean reCasted = false;
    final LDSEntry m_container;
    LDSRecord m_parent;

    /**
     * m_container must be set before initBlanc, which uses it to generate the initial row ID and
     * marks the record new.
     */
    public LDSRecord(String table, LDSEntry container) {
        m_stable = table;
        m_container = container;
        Iterator<String> tables = container.getDataSource().getJoinDataSource(table).getJoinedTableNames().iterator();
        while (tables.hasNext()) {
            String tabble = tables.next();
            m_children.put(tabble, new ArrayList<LDSRecord>());
            m_deletedChildren.put(tabble, new ArrayList<LDSRecord>());
        }
        for (FieldPointer fieldID : container.getDataSource().getJoinDataSource(table).getIDField()) {
            // ID field pointers are rebuilt against this record's table, keeping only the field id
            // of the join source's ID fields.
            m_IDfields.add(new FieldPointer(table, fieldID.m_sfieldID));
        }
        initBlanc();
    }

    public void setParent(LDSRecord parent) {
        m_parent = parent;
    }

    public LDSRecord getParent() {
        return m_parent;
    }

    public boolean isNew() {
        return m_bIsNew;
    }

    public boolean isDeleted() {
        return m_bIsDeleted;
    }

    public boolean isReCasted() {
        return reCasted;
    }

    /**
     * A child already in the list is ignored, so its parent link is not reassigned.
     */
    public void addChild(LDSRecord child) {
        if (!m_children.get(child.m_stable).contains(child)) {
            child.setParent(this);
            m_children.get(child.m_stable).add(child);
        }
    }

    public void removeChild(LDSRecord child) {
        m_children.get(child.m_stable).remove(child);
    }

    public void putToDeleted(LDSRecord child) {
        removeChild(child);
        m_deletedChildren.get(child.m_stable).add(child);
    }

    /**
     * A new record was never stored, so it is only removed from the container; a stored one is
     * moved to its parent's deleted list and its children are deleted too.
     */
    public void setDeleted() {
        m_bIsDeleted = true;
        if (m_bIsNew) {
            m_container.removeRecord(m_stable, m_rowID);
        }
        else {
            if (m_parent != null) {
                m_parent.putToDeleted(this);
            }
            Iterator<String> tables = m_container.getDataSource().getJoinTablesFor(m_stable).iterator();
            while (tables.hasNext()) {
                List<LDSRecord> children = m_children.get(tables.next());
                // Walks backwards because each child's setDeleted removes that child from this
                // same list through putToDeleted, which would shift later indexes.
                for (int i=children.size()-1; i>=0; i--)
                    children.get(i).setDeleted();
            }
        }
    }

    public void setNotNew() {
        m_bIsNew = false;
    }

    /**
     * Only columns the data source knows for this table and that have content in this record.
     */
    public Set<String> getColidSet() {
        Set<String> result = new HashSet<String>();
        result.addAll(m_container.getDataSource().getColidSet(m_stable));
        result.retainAll(m_content.keySet());
        return result;
    }

    /**
     * Uses the record with the same table and row ID in storedState; a live record with no stored
     * counterpart, or one whose counterpart is deleted, is flagged new.
     */
    void transformToDiff(LDSEntry storedState) {
        LDSRecord dbRec = storedState.m_recordMap.get(getRecPointer());
        if (!m_bIsDeleted && (dbRec == null || dbRec.isDeleted()))
            m_bIsNew = true;
        else
        for (String subTable : dbRec.m_children.keySet()) {
            for (LDSRecord dbChild : dbRec.m_children.get(subTable)) {
                boolean found = false;
                for (LDSRecord child : m_children.get(subTable))
                    if (child.getRecPointer().equals(dbChild.getRecPointer())) {
                        found = true;
                        break;
                    }
                // A stored child missing from the current children is attached here and then
                // deleted, so unless it is flagged new it ends up in the deleted list for the
                // commit.
                if (!found) {
                    addChild(dbChild);
                    dbChild.setDeleted();
                }
            }
        }

        // Recursion reaches only live children of editable sub-tables; children just moved to the
        // deleted list are not visited.
        for (String subTable : m_children.keySet())
            if (m_container.m_dataSource.isEditable(new SourcePointer(subTable)))
                for (LDSRecord child : m_children.get(subTable))
                    child.transformToDiff(storedState);
    }

    public List<LDSRecord> getChildList(String joinTable) {
        return m_children.get(joinTable);
    }

    public List<LDSRecord> getDeletedChildList(String joinTable) {
        return m_deletedChildren.get(joinTable);
    }

    /**
     * Returns this record plus all descendants reached through the data source's join tables,
     * including deleted branches when withDeleted is true.
     */
    public Set<LDSRecord> getSubTreeRecs(boolean withDeleted) {
        Set<LDSRecord> result = new HashSet<LDSRecord>();
        result.add(this);
        Iterator<String> tables = m_container.getDataSource().getJoinTablesFor(m_stable).iterator();
        while (tables.hasNext()) {
            String table = tables.next();
            List<LDSRecord> children = m_children.get(table);
            for (int i=0; i< children.size(); i++)
                result.addAll(children.get(i).getSubTreeRecs(withDeleted));
            if (withDeleted) {
                children = m_deletedChildren.get(table);
                for (int i=0; i< children.size(); i++)
                    result.addAll(children.get(i).getSubTreeRecs(withDeleted));
            }
        }
        return result;
    }

    public RecordPointer getRecPointer() {
        return new RecordPointer(m_stable, m_rowID);
    }

    /**
     * Gives this record and its editable descendants fresh generated IDs and flags them new,
     * without updating the container's entry for the old ID; session is only passed down.
     */
    void resetIDs(Session session) {
        m_bIsNew = true;
        setID(m_container.generateUniqueID(m_stable));
        Iterator<String> joinTables = m_children.keySet().iterator();
        while (joinTables.hasNext()) {
            String joinTable = joinTables.next();
            if (!m_container.getDataSource().isEditable(new SourcePointer(joinTable)))
                continue;
            List<LDSRecord> children = getChildList(joinTable);
            for (int i=0; i < children.size(); i++)
                children.get(i).resetIDs(session);
        }
    }

    /**
     * newID needs at least as many entries as m_IDfields, since each ID field gets the part at its
     * index; updateEntry also moves the container's entry from the old ID to the new one.
     */
    public void setID(List<String> newID, boolean updateEntry) {
        if (updateEntry)
            m_container.updateID(m_stable, m_rowID, newID);
        m_rowID = newID;
        for (int i=0; i<m_IDfields.size(); i++)
            setIDPart(i, newID.get(i));
    }

    /**
     * Wraps the value in a one-element list, so it suits only records with at most one ID field.
     */
    public void setID(String newID) {
        setID(Arrays.asList(new String[] { newID }));
    }

    public void setID(List<String> newID) {
        setID(newID, false);
    }

    /**
     * Clearing every old value makes all fields read as having no stored value, so getOldValue
     * returns its default for non-ID fields.
     */
    public void reCastAsNew(List<String> newID) {
        setID(newID, true);
        m_bIsNew = true;
        reCasted = true;
        for (String[] fldValues : m_content.values()) {
            fldValues[0] = null;
        }

    }

    protected abstract void setIDPart(int index, String value);

    public void setValue(String colid, String value) {
        m_content.put(colid, new String[] { value, value });
    }

    public void setNullValue(String colid) {
        m_content.put(colid, new String[] { null, null });
    }

    public void setValue(String colid, String[] values) {
        m_content.put(colid, values);
    }

    /**
     * The previous current value, or null if there is none, becomes the old value.
     */
    public void setNewValue(String colid, String value) {
        m_content.put(colid, new String[] { getCurrentValue(colid, null), value });
    }

    public String getCurrentValue(String field) {
        return getCurrentValue(field, null);
    }

    public String getCurrentValue(String field, boolean forceFromContent) {
        return getCurrentValue(field, null, forceFromContent);
    }

    public String getCurrentValue(String field, String defValue) {
        return getCurrentValue(field, defValue, false);
    }

    /**
     * ID fields come from m_rowID unless forceFromContent is set; with m_IDfields [T.A, T.B] and
     * m_rowID ["7", "x"], asking for B returns "x". Other fields return their current value, or
     * defValue when the column has no content.
     */
    public String getCurrentValue(String field, String defValue, boolean forceFromContent) {
        FieldPointer fp = new FieldPointer(m_stable, field);
        if (m_IDfields.contains(fp) && !forceFromContent)
            return m_rowID.get(m_IDfields.indexOf(fp));
        String result[] = m_content.get(field);
        if (result == null)
            return defValue;
        return result[1];
    }

    public String getOldValue(String field, String defValue) {
        FieldPointer fp = new FieldPointer(m_stable, field);
        if (m_IDfields.contains(fp))
            return m_rowID.get(m_IDfields.indexOf(fp));
        String result[] = m_content.get(field);
        if (result == null || result[0] == null)
            return defValue;
        return result[0];
    }

    /**
     * Only parameters whose decoded pointer names this record's table and row ID are used;
     * collecting them in a set processes each field instance once.
     */
    public void initFromRequest(Session session, Map<String, String[]> params) {
        RecordPointer actRecPtr = getRecPointer();
        Set<FieldInstancePointer> allFieldFormInputs = new HashSet<FieldInstancePointer>();
        for (String parName : params.keySet()) {
            FieldInstancePointer fp = FieldInstancePointer.decomposeFormInputName(parName);
            if (fp == null) continue;
            if (actRecPtr.m_source.equals(fp.m_source) && actRecPtr.m_rowIDs.equals(fp.m_rowIDs))
                allFieldFormInputs.add(fp);
        }
        for (Iterator<FieldInstancePointer> iterator = allFieldFormInputs.iterator(); iterator.hasNext(); ) {
            FieldInstancePointer fp = iterator.next();
            IMType colType = IMType.getTypeForColid(fp.m_sfieldID);
            String formInputName = fp.composeFormInputName();
            String oldVal = IMType.convertOldValue(params, formInputName);
            // Without an old value in the request, the stored old value is kept; a column with no
            // content throws here and leaves oldVal null.
            if (oldVal == null)
                try {
                    oldVal = m_content.get(fp.m_sfieldID)[0];
                }
                catch (Throwable t) {
                }
            try {
                String newVal = colType.convertNewValue(null, params, formInputName);
                // A null converted value leaves the column untouched, and a conversion error is
                // logged and skips only that column.
                if (newVal == null) continue;
                m_content.put(fp.m_sfieldID, new String[] { oldVal, newVal });
            }
            catch (IMException e) {
                Helper.DEBUG("DBLDSRecord.initFromRequest", Helper.throwable2String(e));
            }
        }
    }

    /**
     * Columns not valid for the table are skipped; keepNull chooses canonizeNull over canonize,
     * and any existing old value is preserved.
     */
    public void initFromMap(Map<String, String> values, boolean keepNull) {
        Set<String> validFields = IMBaseFieldManagerImpl.getColidSet(m_stable);
        logger.debug("LDSRecord::initFromMap(); Table: " + m_stable);
        for (String colid : values.keySet()) {
            if (!validFields.contains(colid)) {
                logger.debug("LDSRecord::initFromMap(); " + colid + " is not a valid field");
                continue;
            }
            IMType colType = IMType.getTypeForColid(colid);
            String canonic = keepNull ? colType.canonizeNull(values.get(colid)) : colType.canonize(values.get(colid));
            String oldValue = null;
            try {
                oldValue = m_content.get(colid)[0];
            } catch (Throwable t) {}
            m_content.put(colid, new String[] { oldValue, canonic });
            logger.debug("LDSRecord::initFromMap(); " + colid + " was added to map. Old value: '" + oldValue + "'; Canonic: '" + canonic + "'");
        }
    }

    public void initFromMap(Map<String, String> values) {
        initFromMap(values, false);
    }


    public abstract void initFromExisting(List<String> m_rowID) throws Exception;

    public abstract Set<FieldInstancePointer> commit(EntryLayoutDataSource dataSource) throws Exception;


    public void initBlanc() {
        m_content.clear();
        m_rowID = m_container.generateUniqueID(m_stable);
        m_bIsNew = true;
    }

    /**
     * Builds the ID from the current values of the ID fields in order; if any is missing or null
     * it returns false and leaves the ID unchanged.
     */
    public boolean setIdFromValues() {
        List<String> newID = new Vector<String>();
        for (FieldPointer field : m_IDfields) {
            String[] actIDs = m_content.get(field.m_sfieldID);
            if (actIDs != null && actIDs.length >= 2 && actIDs[1] != null)
                newID.add(actIDs[1]);
            else
                return false;
        }
        setID(newID, true);
        return true;
    }

    public String toString() {
        return toString("");
    }

    public void dump() {
        Helper.writeTextFile("/tmp/record_dump.txt", mellevex.util.Helper.toString(m_content));
    }

    /**
     * Prints '-' for deleted, '+' for new and '*' otherwise, then live and deleted children; the
     * indent grows by two spaces for each table visited.
     */
    public String toString(String prefix) {
        RecordPointer rp;
        try {
            rp = new RecordPointer(m_stable, m_rowID);
        }
        catch (NullPointerException npe) {
            // Falls back to a pointer built from string forms when the regular constructor throws
            // on null parts.
            rp = new RecordPointer(Helper.toString(m_stable), Helper.toString(m_rowID));
        }
        char modifier = isDeleted() ? '-' : isNew() ? '+' : '*';
        StringBuffer result = new StringBuffer(prefix + modifier + rp + "\n");
        Set<String> tables = new HashSet<String>();
        if (m_children != null) tables.addAll(m_children.keySet());
        if (m_deletedChildren != null) tables.addAll(m_deletedChildren.keySet());
        for (String table : tables) {
            prefix += "  ";
            List<LDSRecord> children = m_children.get(table);
            for (int i=0; i< children.size(); i++)
                result.append(children.get(i).toString(prefix));

            children = m_deletedChildren.get(table);
            for (int i=0; i< children.size(); i++)
                result.append(children.get(i).toString(prefix));
        }
        return "" + result;
    }
}
