/*
 * Estimates how many rows a worklist query will touch and grades it good, medium or bad against
 * slow-query limits. The serialized IndexedFieldStatistics is reloaded lazily whenever the file's
 * modification time changes. The estimate takes the smallest selectivity ratio across the access
 * list, group access list, compound lists and the query's own filters. That ratio is multiplied by
 * the study row count, scaled when a report join is present. Calls with needHelp set refresh
 * per-instance hint state that getTextHelp renders, so qualifyFilters must run first.
 */
package mellevex.imtables.queryqualifier;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperSqlResultImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.viewer.reader.configs.ConfigIOFolderlist;

import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.runperiodically.QueryDataCollector;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class QueryQualifier{
    /**
     * Supplies internal field names, UI names, sorting and worklist results for this instance.
     */
    private TableBrokerFacade m_tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    /**
     * Static state shared by every instance; IFS_TIMESTAMP is the file's modification time at the
     * last load.
     */
    private static IndexedFieldStatistics INDEXED_FIELD_STATS;
    private static long IFS_TIMESTAMP;
    private static final File IFS_FILE=new File(QueryDataCollector.FILENAME);
    private static void checkAndLoadIFS(){
        // Loads when nothing has been loaded yet or the file time differs. The time is read before
        // readObject, so a rewrite during reading leaves a mismatch and forces another load on the
        // next call.
        if(INDEXED_FIELD_STATS==null || IFS_TIMESTAMP != IFS_FILE.lastModified()){
            try(ObjectInputStream ois=new ObjectInputStream(new FileInputStream(IFS_FILE))){
                long lmt=IFS_FILE.lastModified();
                INDEXED_FIELD_STATS=(IndexedFieldStatistics)ois.readObject();
                IFS_TIMESTAMP=lmt;
            }
            catch(IOException|ClassNotFoundException e){
                // A missing or unreadable statistics file fails the whole qualification.
                throw new RuntimeException("Failed to load index statistics: "+Helper.toString(e));
            }
        }
    }

    /**
     * Filled only by calls with needHelp. Each such call swaps in a new map, so views returned
     * earlier keep the old hints. The unfiltered set is cleared in place instead, so its views
     * follow.
     */
    private Map<String,List<String>> m_filteredColidHints=new HashMap<>();
    private Set<String> m_unfilteredColids=new HashSet<>();

    public Map<String,List<String>> getFilteredColidHints(){
        return Collections.unmodifiableMap(m_filteredColidHints);
    }

    public Set<String> getUnfilteredIndexedColids(){
        return Collections.unmodifiableSet(m_unfilteredColids);
    }

    /**
     * After the set operations, filterNames holds the filtered indexed fields and indexedFields
     * holds the indexed, non-internal fields left unfiltered. Starting from the neutral 1.0, the
     * lowest ratio wins: ratios 0.2 and 0.5 give 0.2.
     */
    private FloatRes getQueryLoad(Session session, Properties filters, boolean needHelp, boolean longTerm){
        FloatRes res=new FloatRes();
        Set<String> filterNames=new HashSet<>(filters.stringPropertyNames());
        Set<String> indexedFields=new HashSet<>(INDEXED_FIELD_STATS.getIndexedFields());
        filterNames.retainAll(indexedFields);
        indexedFields.removeAll(filterNames);
        indexedFields.removeAll(m_tb.getInternalFields());

        Map<String,List<String>> filteredColidHints=new HashMap<>();
        for(String field: filterNames){
            FloatRes singleRes=INDEXED_FIELD_STATS.evaluateFilter(session,field,filters.getProperty(field),longTerm, needHelp);
            if(singleRes.m_help!=null){
                filteredColidHints.put(field,singleRes.m_help);
            }
            res=res.min(singleRes);
        }

        // The access list calls pass false here, so only the query's own filters overwrite the
        // hint state.
        if(needHelp){
            m_filteredColidHints=filteredColidHints;
            m_unfilteredColids.clear();
            for(String unCoid: indexedFields){
                m_unfilteredColids.add(unCoid);
            }
        }
        return res;
    }

    /**
     * The statistics must be loaded before any evaluation, because every path below reads
     * INDEXED_FIELD_STATS.
     */
    private long getQueryLoad(Session session, WorklistTableParams wtp, boolean needHelp, boolean longTerm){
        checkAndLoadIFS();
        // Folders get a fixed load of 10, and their filters are never evaluated.
        if(wtp.isFolder()){
            return 10;
        }
        FloatRes res=new FloatRes();

        if(wtp.getAccessList()!=null){
            res=getQueryLoad(session,ListToolbox.getDecodedFilterProperties(wtp.getAccessList().getFilters(),"QueryQualifier.getQueryLoad/accessList"),false,longTerm);
        }
        if(wtp.getGroupAccessList()!=null){
            res=res.min(getQueryLoad(session,ListToolbox.getDecodedFilterProperties(wtp.getGroupAccessList().getFilters(),"QueryQualifier.getQueryLoad/groupAccessList"),false,longTerm)); //group lista szures
        }
        List<ListDescriptor> compLists=wtp.getCompoundLists();
        if(compLists!=null && compLists.size()>0){
            List<Properties> compFilterGroups=new Vector<>();
            // Each compound list's filters come from the folder configuration or the list
            // database. A list that fails to load is logged and left out of the groups.
            for(ListDescriptor compList: compLists){
                try{
                    if(compList.isStateFolder()){
                        Properties prop=ConfigIOFolderlist.INSTANCE.getFilterProperties(compList.getListOwner(),compList.getListName(),false);
                        if(prop!=null){
                            compFilterGroups.add(prop);
                        }
                    }
                    else{
                        Properties prop=ListDbToolbox.getFilterProperties(ListType.WORKLIST,compList.getListOwner(),compList.getListName());
                        if(prop!=null){
                            compFilterGroups.add(prop);
                        }
                    }
                }
                catch(SQLException|OwnXMLParseException e){
                    Helper.EXCEPTIONLOG(e);
                }
            }//for compList

            // Only fields filtered in every loaded group are considered, and the intersection
            // stops early once it is empty.
            Set<String> commonFilters=new HashSet<>();
            if(compFilterGroups.size()>0){
                commonFilters.addAll(compFilterGroups.get(0).stringPropertyNames());
                for(int i=1; i<compFilterGroups.size(); i++){
                    commonFilters.retainAll(compFilterGroups.get(i).stringPropertyNames());
                    if(commonFilters.size()==0){
                        break;
                    }
                }
            }
            // For each common field the ratios of all groups are summed, and the best field is
            // kept. Example: F gives 0.3 + 0.4 = 0.7, G gives 0.6 + 0.5 = 1.1, so the result is
            // 0.7.
            if(commonFilters.size()>0){
                FloatRes bestCompRes=new FloatRes();
                for(String filterField: commonFilters){
                    FloatRes compRes=null;
                    for(Properties compFilterGroup: compFilterGroups){
                        FloatRes cr=INDEXED_FIELD_STATS.evaluateFilter(session,filterField,compFilterGroup.getProperty(filterField),longTerm,needHelp);
                        compRes=compRes==null ? cr : compRes.add(cr);
                        if(compRes.m_ratio>=1){
                            break;//adding further groups cannot lower the ratio any more
                        }
                    }
                    bestCompRes=bestCompRes.min(compRes);
                }
                res=res.min(bestCompRes);
            }
        }//if complist

        // The own filters are evaluated last and are the only ones passed needHelp.
        res=res.min(getQueryLoad(session,wtp.getFilters(),needHelp,longTerm));

        // Example: ratio 0.02 times 500000 rows gives 10000; the cast truncates any fraction.
        return (long)(res.m_ratio*getRecNum(session,wtp,longTerm));
    }

    private long getRecNum(Session session, WorklistTableParams wtp, boolean longTerm){
        // The base count depends on whether the long-term or the actual data is queried.
        long res=longTerm ? INDEXED_FIELD_STATS.m_DcstudyRecnum_longTerm : INDEXED_FIELD_STATS.m_DcstudyRecnum;
        //adjust for reports
        WorklistResult wr=m_tb.getWorklistResult(session,wtp);
        boolean hasReport=false;
        try{
            wr.createQuery(session); //to get selected data from it
            List<DBLDSWrapperSqlResultImpl.JoinTableSet> selectTables= wr.getSelectTables();
            // The built query's select tables are scanned for a join equal to the full report
            // view; the OR keeps the flag set once any match is found.
            DBLDSWrapperSqlResultImpl.JoinTable reportJT=new DBLDSWrapperSqlResultImpl.JoinTable(EntryLayoutFactory.reportFullView);
            for(DBLDSWrapperSqlResultImpl.JoinTableSet tabSet: selectTables){
                Iterator<DBLDSWrapperSqlResultImpl.JoinTable> iter=tabSet.iterator();
                while(iter.hasNext()){
                    DBLDSWrapperSqlResultImpl.JoinTable tab=iter.next();
                    hasReport |= tab.equals(reportJT);
                }
            }
        }
        catch(SQLException e){
            Helper.defaultCatch(e);
            hasReport=true;//assume a report join to be on the safe side
        }
        if(hasReport){
            res=(long)(res*INDEXED_FIELD_STATS.m_DcreportJoinMultiplier);
        }
        return res;
    }

    public static final String GOOD="good", BAD="bad", MEDIUM="medium";
    /**
     * A limit of zero or below disables its check, and the error limit is checked first. Example:
     * error 100000, warning 20000 and load 50000 give MEDIUM; a load equal to a limit stays in the
     * lower grade.
     */
    public String qualifyFilters(Session session, WorklistTableParams wtp, boolean needHelp, boolean longterm){
        long res=getQueryLoad(session,wtp,needHelp,longterm);
        QueryDataCollector.SlowQueryLimits slowQueryLimits=QueryDataCollector.getSlowQueryLimits();
        int warnLimit=longterm ? slowQueryLimits.m_longtermWarning : slowQueryLimits.m_actualWarning;
        int errLimit=longterm ? slowQueryLimits.m_longtermError : slowQueryLimits.m_actualError;
Helper.DEBUG("warnlimit:"+warnLimit+" errlimit:"+errLimit);
        if(errLimit>0 && res>errLimit){
            return BAD;
        }
        else if(warnLimit>0 && res>warnLimit){
            return MEDIUM;
        }
        else{
            return GOOD;
        }
    }

    public static String localiseHint(String hintResId, boolean stripHtml){
        String res=LocalizedMessage.getSimpleMessage(hintResId);
        // The pattern removes tags such as <b> but keeps the text between them.
        return stripHtml ? res.replaceAll("<[^<>]*>","") : res;
    }
    /**
     * Example: ids A and B with separator / give the localized A, then /, then the localized B.
     */
    public static String localiseAndJoinHints(List<String> hintResIds, String separator, boolean stripHtml){
        if(hintResIds==null || hintResIds.isEmpty()){
            return "";
        }
        StringBuilder res=new StringBuilder(localiseHint(hintResIds.get(0),stripHtml));
        for(int i=1; i<hintResIds.size(); i++){
            res.append(separator).append(localiseHint(hintResIds.get(i),stripHtml));
        }
        return res.toString();
    }

    /**
     * Each field is shown by its UI name, followed by " (colid)" when addColid is set; null or
     * empty input gives "".
     */
    private String joinFields(String[] fields, String delim, boolean addColid){
        if(fields==null || fields.length==0){
            return "";
        }
        StringBuilder res=new StringBuilder(m_tb.getUiName(fields[0]));
        if(addColid){
            res.append(" (").append(fields[0]).append(")");
        }
        for(int i=1; i<fields.length; i++){
            res.append(delim).append(m_tb.getUiName(fields[i]));
            if(addColid){
                res.append(" (").append(fields[i]).append(")");
            }
        }
        return res.toString();
    }

    /**
     * Returns null when neither kind of hint exists. Otherwise it starts with the note header and
     * adds one line per filtered field, sorted by UI name, with its hints joined by / and HTML
     * removed. A final line lists the unfiltered indexed fields, separated by commas.
     */
    public String getTextHelp(){
        if(m_unfilteredColids.isEmpty() && m_filteredColidHints.isEmpty()){
            return null;
        }
        StringBuilder sb=new StringBuilder(LocalizedMessage.getSimpleMessage("QQ_PLEASE_NOTE"));
        if(!m_filteredColidHints.isEmpty()){
            sb.append("\n").append(LocalizedMessage.getSimpleMessage("QQ_CONSIDER_STRENGHTENING"));
            for(String colid: m_tb.sortFieldsByUiName(m_filteredColidHints.keySet())){
                sb.append("\n").append(m_tb.getUiName(colid)).append(": ").append(localiseAndJoinHints(m_filteredColidHints.get(colid),"/",true));
            }
        }
        if(!m_unfilteredColids.isEmpty()){
            sb.append("\n").append(LocalizedMessage.getSimpleMessage("QQ_CONSIDER_ADDING"));
            sb.append(" ").append(joinFields(m_tb.sortFieldsByUiName(m_unfilteredColids),", ",false));
        }
        return sb.toString();
    }
}
