/*
 * Serializable snapshot of per-column index evaluators, the study row counts and a report join
 * multiplier. QueryQualifier deserializes it and asks it for the ratio of each filtered indexed
 * column.
 */
package mellevex.imtables.queryqualifier;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imtables.queryqualifier.evaluator.IndexedFieldEvaluator;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class IndexedFieldStatistics implements Serializable{
    private static final long serialVersionUID=1L;
    public final long m_DcstudyRecnum;
    public final long m_DcstudyRecnum_longTerm;
    public final double m_DcreportJoinMultiplier;
    /**
     * Keyed by column id; registering the same id again replaces its evaluator.
     */
    private Map<String,IndexedFieldEvaluator> m_evaluatorMap=new HashMap<>();
    public Set<String> getIndexedFields(){
        return Collections.unmodifiableSet(m_evaluatorMap.keySet());
    }

    public IndexedFieldStatistics(long studyRowNum, long studyRowNum_longTerm, double reportMultiplier){
        m_DcstudyRecnum=studyRowNum;
        m_DcstudyRecnum_longTerm=studyRowNum_longTerm;
        m_DcreportJoinMultiplier=reportMultiplier;
    }

    public void registerIndex(String colid, IndexedFieldEvaluator ife){
        m_evaluatorMap.put(colid,ife);
    }

    /**
     * Unregistered columns get the neutral ratio 1.0. For registered ones, the evaluator's ratio
     * and help are rewrapped with its index name, which add later compares.
     */
    public FloatRes evaluateFilter(Session session, String colid, String filterStr, boolean longTerm, boolean needHelp){
        if(m_evaluatorMap.containsKey(colid)){
            IndexedFieldEvaluator ife=m_evaluatorMap.get(colid);
            FloatRes fr=ife.measureFilter(session, colid, filterStr, longTerm, needHelp);
            return new FloatRes(ife.getIndexName(),fr.m_ratio, fr.m_help);
        }
        return new FloatRes(null,1.0);
    }

    /**
     * Reuses the evaluator for colid from an earlier snapshot; returns false and registers nothing
     * when oldStats is null or lacks the column.
     */
    public boolean registerIndex(String colid, IndexedFieldStatistics oldStats){
        IndexedFieldEvaluator oldIFE = oldStats!=null && oldStats.m_evaluatorMap.containsKey(colid) ? oldStats.m_evaluatorMap.get(colid) : null;
        if(oldIFE!=null){
            registerIndex(colid, oldIFE);
            return true;
        }
        else{
            return false;
        }
    }
}
