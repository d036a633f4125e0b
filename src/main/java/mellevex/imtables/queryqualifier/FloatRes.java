/*
 * Holds a filter's selectivity ratio along with the index name it was measured on and a list of
 * hint message ids. QueryQualifier keeps the lowest ratio among alternative filters with min and
 * sums the ratios of compound groups with add.
 */
package mellevex.imtables.queryqualifier;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.List;
import java.util.Vector;

public class FloatRes{
    final String m_indexName;
    public final double m_ratio;
    final List<String> m_help;
    /**
     * A null or empty help list ends up holding the localized strengthening hint; an empty list
     * that is passed in is modified, not copied.
     */
    public FloatRes(String indexName, double ratio, List<String> help){
        m_indexName=indexName;
        m_ratio=ratio;
        if(help==null){
            help=new Vector<>();
        }
        if(help.isEmpty()){
            help.add(LocalizedMessage.getSimpleMessage("QQ_CONSIDER_STRENGHTENING"));
        }
        m_help=help;
    }

    public FloatRes(String indexName, double ratio){
        this(indexName,ratio,null);
    }

    public FloatRes(double ratio, List<String> help){
        this(null,ratio,help);
    }

    public FloatRes(double ratio){
        this(null,ratio,null);
    }

    public FloatRes(){
        this(null,1.0,null);//the ratio must be neutral for the min operation!
    }

    /**
     * On a tie this instance is kept, so its index name and help survive.
     */
    FloatRes min(FloatRes other){
        return other.m_ratio < m_ratio ? other : this;
    }

    /**
     * The sum gets only the default help, because the operands' help lists are not carried over.
     */
    FloatRes add(FloatRes other){
        if(!Helper.equals(m_indexName,other.m_indexName)){
            throw new RuntimeException("Adding up rates for two different fields does not make sense.");
        }
        return new FloatRes(m_indexName, m_ratio+other.m_ratio);
    }
}
