/*
 * Accumulates one aggregate (sum, min, max, lexmin, lexmax, avg or count) over the values of a
 * referenced macro, keeping one slot per group in parallel lists indexed by m_ipointer. A caller
 * reads the result through getValue, which marks the handler accessed. The next macroAccessed or
 * pointerAltered then advances to a fresh slot, so each query closes a group. Values arrive
 * through macroAccessed, and reset restarts at slot 0 without clearing the slots already filled.
 */
package mellevex.layout.datasource;

import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.pointer.FieldPointer;

import java.util.ArrayList;
import java.util.List;

class AggregateHandler {
    /**
     * True when the aggregated macro precedes the display container; values then go into the
     * current slot, otherwise into the previous one.
     */
    private final boolean m_bPostDisplay;
    public final String m_sDispID;
    public final String m_sAggregatedID;
    private final String m_sAggregateFunction;   
    private int m_ipointer = -1;
    private boolean m_bAccessed = false;
    /**
     * Parallel lists with one entry per slot; step grows them all together so they always have the
     * same length.
     */
    List<Long> m_sums = new ArrayList<Long>();
    List<String> m_lexMins = new ArrayList<String>();    //lexicographically smallest string value of members
    List<String> m_lexMaxs = new ArrayList<String>();    //lexicographically largest string value of members
    List<Integer> m_mins = new ArrayList<Integer>();
    List<Integer> m_maxs = new ArrayList<Integer>();
    List<Integer> m_counts = new ArrayList<Integer>();
    
    public void reset() {
        m_ipointer = -1;
        step();
        m_bAccessed = false;
    }
    
    public AggregateHandler(FieldPointer field) {
        if (field.m_sAggregateFunction == null || field.m_smacroID == null) {
            throw new RuntimeException("Invalid instantiation of AggregateHelper (" + field + ").");
        }
        m_sAggregateFunction = field.m_sAggregateFunction;
        if (field.m_container == null) throw new RuntimeException("Invalid instantiation of AggregateHelper (container is undefined).");
        m_sDispID = field.m_container.getID();
        m_sAggregatedID = field.m_smacroID;
        LayoutPart aggregatedMacro = field.m_container.getRoot().getDescendant(m_sAggregatedID);
        if (aggregatedMacro == null) throw new RuntimeException("Aggregated macro (" + 
                m_sAggregatedID + ") not found.");
        m_bPostDisplay = aggregatedMacro.preceeds(field.m_container);
        reset();
    }
    
    private String strMax(String str1, String str2) {
        // A null slot, which has no member yet, takes the new value; str2 is never null here
        // because macroAccessed maps null to an empty string.
        if (str1 == null) return str2;
        return (str1.compareTo(str2) > 0) ? str1 : str2;
    }
    
    private String strMin(String str1, String str2) {
    	if (str1 == null) return str2;
        return (str1.compareTo(str2) > 0) ? str2 : str1;
    }
    
    public void macroAccessed(String _value) {
        pointerAltered();     //will be a no-op if called twice within one step 
        // Example: after reset the pointer is 0, so a non-post-display handler fed at once finds
        // slot -1 and throws. Once getValue has marked it accessed, the next call steps to 1 and
        // adds into slot 0, while a post-display handler adds into slot 1.
        int pointer = m_bPostDisplay ? m_ipointer : m_ipointer - 1;
        if (pointer < 0) throw new RuntimeException("");
        if (_value == null) _value = "";
        try {
        	int value = Integer.parseInt(_value);
	        m_sums.set(pointer, m_sums.get(pointer) + value);
	        m_mins.set(pointer, Math.min(m_mins.get(pointer), value));
	        m_maxs.set(pointer, Math.max(m_maxs.get(pointer), value));
        } catch (NumberFormatException nfe) {
	        //if __numeric__ value is expected, throw exception!
	        if (FieldPointer.NUMAGGREGATES.contains(m_sAggregateFunction))
	            throw new RuntimeException("Non-integer value (" + _value + ") aggregated: " + 
	                    m_sAggregateFunction + " in " + m_sDispID);
        }
        // Non-numeric values are still counted and still take part in lexmin and lexmax; only the
        // numeric functions reject them.
        m_lexMins.set(pointer, strMin(m_lexMins.get(pointer), _value));
        m_lexMaxs.set(pointer, strMax(m_lexMaxs.get(pointer), _value));
        m_counts.set(pointer, m_counts.get(pointer) + 1);
    }
    
    public void pointerAltered() {
        // Steps at most once per query, so repeated member accesses within one group share a slot.
        if (!m_bAccessed) return;      //count only first use
        m_bAccessed = false;
        step();
    }
    
    private void step() {
        m_ipointer++;
        while (m_ipointer >= m_sums.size()) {
            m_sums.add(0l);
            m_mins.add(Integer.MAX_VALUE);
            m_maxs.add(Integer.MIN_VALUE);
            m_lexMins.add(null);
            m_lexMaxs.add(null);
            m_counts.add(0);
        }
    }
    
    public void valueQueried() { m_bAccessed = true; }
    
    public String getValue() {
        valueQueried();     //aggregate value "touched"
        // With no members the count is 0 and avg gives 0f/0f, which is NaN. An empty min or max
        // returns the MAX_VALUE or MIN_VALUE sentinel, and an empty lexmin or lexmax returns null.
        if ("max".equals(m_sAggregateFunction)) {
            return "" + m_maxs.get(m_ipointer);
        } else if ("min".equals(m_sAggregateFunction)) {
            return "" + m_mins.get(m_ipointer);
        } else if ("lexmax".equals(m_sAggregateFunction)) {
            return m_lexMaxs.get(m_ipointer);
        } else if ("lexmin".equals(m_sAggregateFunction)) {
            return m_lexMins.get(m_ipointer);
        } else if ("sum".equals(m_sAggregateFunction)) {
            return "" + m_sums.get(m_ipointer);
        } else if ("avg".equals(m_sAggregateFunction)) {
            return "" +
            	    (m_sums.get(m_ipointer).floatValue() / m_counts.get(m_ipointer).floatValue());
        } else if ("count".equals(m_sAggregateFunction)) {
            return "" + m_counts.get(m_ipointer);
        } else {
            return "Invalid aggregate: " + m_sAggregateFunction;
        }
    }
    
	@Override
	public boolean equals(Object obj) {
		// Equality ignores the aggregate function, so a set holds one handler per pair of display
		// and aggregated macro.
		if ((obj == null) || !(obj instanceof AggregateHandler)) return false;
		AggregateHandler other = (AggregateHandler)obj;
		return m_sDispID.equals(other.m_sDispID) && m_sAggregatedID.equals(other.m_sAggregatedID);
	}
	
	@Override
	public int hashCode() {
		return m_sDispID.hashCode() + m_sAggregatedID.hashCode();
	}
}
