/*
 * Adapts an in-memory list of domain objects to the table Result interface. generateResult asks
 * the subclass for every object and converts each one into a ColidMappedObject. It keeps the
 * objects that pass the table filters, sorts them with ColidMappedObjectComparator, and exposes
 * one page through an iterator. next and the value getters then read rows from that iterator.
 * tableParams must be set before the first generateResult call. next, getValue and
 * getValues(Session, String[]) build the result lazily when no iterator exists yet, and most of
 * the remaining Result methods return fixed empty values.
 */
package com.calretro.pacs.app.broker.table.internals.objectresult;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.modules.gwt.colidmapper.ColidMappedObject;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.types.IMType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class BaseObjectResult<T> implements Result{
    /**
     * Holds every object that passed the filters, after sorting. The whole list is kept so that
     * countAll reports the full match count while the iterator walks only the current page.
     */
    private List<ColidMappedObject> result = new ArrayList<ColidMappedObject>();
    /**
     * Null until the first generateResult call. next and the getters treat null as the signal to
     * build the result.
     */
    private Iterator<ColidMappedObject> it;
    /**
     * Row most recently returned by next. getValue reads its columns.
     */
    private ColidMappedObject currentColidedObject;
    private TableParams tableParams;

    /**
     * Returns a list of all objects
     * @return
     */
    protected abstract List<T> getAllObjects() throws Exception;

    /**
     * Converts an object to a colidmappedobject
     * @param obj
     * @return
     */
    protected abstract ColidMappedObject collideObject(T obj);

    /**
     * Do a quicksearch based on a pattern
     * @param pattern
     * @param cmo
     * @return
     */
    protected abstract boolean quickSearch(String pattern, ColidMappedObject cmo);

    @Override
    public boolean generateResult(Session session){
        // Cleared so that a repeated call rebuilds from scratch instead of appending to the
        // previous run.
        result.clear();
        List<T> allObjects = null;

        try{
            allObjects = getAllObjects();
        }catch(Exception e){
            // On failure the iterator points at the just-cleared list, so next returns false
            // instead of replaying an old page.
            it = result.iterator();
            return false;
        }


        Properties filters = tableParams.getFilters();

        for(T obj : allObjects){
            ColidMappedObject cObj = collideObject(obj);

            boolean filterMatched = false;
            // There are three filter modes. With no filters every row is kept. A QSRC key switches
            // to the subclass quick search and ignores any other keys. Otherwise every column
            // filter must match.
            if(0 == filters.size()){
                filterMatched = true;
            }else if(filters.containsKey("QSRC")){
                filterMatched = quickSearch(filters.getProperty("QSRC"), cObj);
            }else{
                boolean match = true;

                // Each key is a column id and each value a pattern. The column's IMType decides
                // whether the row matches, and the &= means one failing column rejects the row.
                for (Map.Entry<Object, Object> filter : filters.entrySet()) {
                    String colid = (String)filter.getKey();
                    String pattern = (String)filter.getValue();
                    match &= IMType.getTypeForColid(colid).isMatching(session, pattern, cObj.get(colid), true);
                }
                filterMatched = match;

            }

            if(filterMatched){
                result.add(cObj);
            }
        }


        // Sort entries are column ids with a two-character prefix, such as a_UNAM. An empty array
        // keeps the order that getAllObjects returned.
        String sort[] = tableParams.getSort();

        if(sort.length >0){
            ColidMappedObjectComparator comparator = new ColidMappedObjectComparator(sort, session);
            result.sort(comparator);
        }

        List<ColidMappedObject> currentPage = null;
        // A page size of -1 disables paging and exposes the whole filtered list.
        if(tableParams.getPageSize() == -1) {
            currentPage = result;
        }else{
            // Pages are 1-based. With 25 matches, page 3 and size 10 give fromIndex 20 and toIndex
            // 30, which is clamped to 25, so the page has five rows. The page must start at or
            // before the end of the list, because subList rejects a larger start.
            int fromIndex = (tableParams.getPage()-1) * tableParams.getPageSize();
            int toIndex = tableParams.getPage() * tableParams.getPageSize();
            toIndex = Math.min(toIndex, result.size());
            currentPage = result.subList(fromIndex, toIndex);
        }
        // The iterator walks a subList view of result, so result must stay unchanged until the
        // page has been consumed.
        it = currentPage.iterator();

        return true;
    }

    @Override
    public List<String> getErrors() {
        return null;
    }

    @Override
    public void setRecordSource(String recordSource) {

    }

    @Override
    public String getRecordSource() {
        return "";
    }

    @Override
    public TableDescriptor getDescriptor() {
        return null;
    }

    @Override
    public boolean next(Session session) {
        // Builds the result on first use. Its boolean outcome is not checked; a failed build
        // simply yields no rows.
        if(null == it) {
            generateResult(session);
        }

        if(it.hasNext()){
            currentColidedObject = it.next();
            return true;
        }

        return false;
    }

    @Override
    public long getRowNum() {
        return 0;
    }

    @Override
    public boolean reset() {
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public String[] findRow(Session session, String id) {
        return null;
    }

    @Override
    public String[] getValues(Session session, String field) {
        return new String[0];
    }

    @Override
    public String getValue(Session session, String field) {
        // Falls back to the literal text "null" when the current row lacks the column.
        return getValue(session, field, "null");
    }

    @Override
    public String getValue(Session session, String field, String defaultValue) {
        if(null == it) {
            generateResult(session);
        }

        // Reads from the row set by the last next call, so next must have returned true before
        // this is called.
        String value = currentColidedObject.get(field);
        if(null != value){
            return value;
        }
        return defaultValue;
    }

    @Override
    public int countAll(Session session) {
        // Counts all filtered matches across every page, not only the current one.
        return result.size();
    }

    @Override
    public String[] getIDFields() {
        return null;
    }

    @Override
    public String getRowID(Session session) {
        return null;
    }

    @Override
    public FieldManager getFieldManager() {
        return null;
    }

    @Override
    public String[] getSortWithExtras(String[] sort) {
        return null;
    }

    @Override
    public int compare(Session session, Properties sample) {
        return 0;
    }

    @Override
    public String[] getNeighbourRowsByValues(Properties values) throws Throwable {
        return null;
    }

    @Override
    public String[] getExtraSorts() {
        return null;
    }

    @Override
    public Properties getSortingValues(Session session) {
        return null;
    }

    @Override
    public Properties getValues(Session session, String[] fields) {
        // Builds the result if needed, but always returns an empty Properties object.
        if(null == it) {
            generateResult(session);
        }

        Properties prop = new Properties();
        return prop;
    }

    @Override
    public String getDebug() {
        return null;
    }

    @Override
    public void setRefreshingFields(String[] fids) {

    }

    @Override
    public boolean isRefreshing(String fid) {
        return false;
    }

    @Override
    public TableParams getTableParams() {
        return tableParams;
    }

    @Override
    public void setTableParams(TableParams m_tableParams) {
        tableParams = m_tableParams;
    }

    @Override
    public String[] getRequiredFields() {
        return new String[0];
    }

    @Override
    public Properties aggregate(Session session, String[] colids, String[] formulas, String layoutType) throws IMException {
        return null;
    }

    @Override
    public String getFieldValue(Session session, String field, String defaultValue) {
        return getValue(session, field, defaultValue);
    }

    @Override
    public String[] getFieldValues(Session session, String field) {
        // Delegates to getValues, which returns an empty array in this class.
        return getValues(session, field);
    }
}
