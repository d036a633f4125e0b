/*
 * Holds one reference-counter entry (type, id, reference name and how many times it is counted)
 * and removes those counts through ReferenceCounter. Entries sort by type, then id, then
 * reference, then multiplicity.
 */
package mellevex.checkintegrity;

import mellevex.util.ReferenceCounter;

import java.io.Serializable;
import java.util.Vector;

public class Reference extends CIObject implements Comparable<Reference>,Serializable {

	private static final long serialVersionUID = 2804674577379644394L;

	String m_type;
    String m_id;
    String m_reference;
    int m_multiplicity;

    public Reference( String type, String id, String reference, int multiplicity) {
        m_type = type;
        m_id = id;
        m_reference = reference;
        m_multiplicity = multiplicity;
    }

    public String getType() {
        return m_type;
    }

    public String getId() {
        return m_id;
    }

    public String getReference() {
        return m_reference;
    }

    public int getMultiplicity() {
        return m_multiplicity;
    }

    /**
     * Builds the settings key prefix. For example, type "STUDYDIR" with reference "qr_x_get" gives
     * "Reference.STUDYDIR.qr_x_get", and callers append suffixes such as ".NoTask".
     */
    public String getConfigPrefix() {
        return "Reference."+m_type+"."+m_reference;
    }

    public boolean removeOne() {
        return ReferenceCounter.removeReference(m_type,m_id,m_reference);
    }

    public boolean removeAll() {
        return removeN(m_multiplicity);
    }

    /**
     * Zero or negative n removes nothing and reports success. Otherwise a single batch call
     * carries n copies of the reference name, so n=3 puts three entries in the removal list.
     */
    public boolean removeN( int n) {
        if( n <= 0)
            return true;
        Vector<String> vRemove = new Vector<String>(n);
        for( int i=0; i<n; i++) {
            vRemove.add(m_reference);
        }
        return ReferenceCounter.batch( m_type, m_id, null, null, vRemove, null, 0);
    }

    public String toString() {
        return "Reference "+m_type+" : "+m_id+" : "+m_reference+" ("+m_multiplicity+")";
    }

    public int compareTo( Reference ref) throws ClassCastException {
    	
        if( !m_type.equals(ref.m_type))
            return m_type.compareTo( ref.m_type);
        
        if( !m_id.equals(ref.m_id))
            return m_id.compareTo( ref.m_id);
        
        if( !m_reference.equals(ref.m_reference))
            return m_reference.compareTo( ref.m_reference);
        
        return m_multiplicity - ref.m_multiplicity;
    }
}
