/*
 * Accumulates aggregates (sum, min, max, lexicographic min and max, count, average) over the
 * values one macro produces, on behalf of one aggregate field in a display container. Six parallel
 * lists hold one slot per group, and m_ipointer selects the current slot. getValue marks the
 * handler as accessed; the next pointerAltered then steps to a new slot, so each read of the
 * aggregate closes a group. macroAccessed adds a value to the current slot, or to the slot before
 * it when the aggregated macro does not precede the container.
 */
package mellevex.layout.datasource;

import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.pointer.FieldPointer;

import java.util.ArrayList;
import java.util.List;

class AggregateHandler
{
	private final boolean m_bPostDisplay;
	public final String m_sDispID;
	public final String m_sAggregatedID;
	private final String m_sAggregateFunction;
	/**
	 * Starts at -1 so that the step in reset lands on slot 0.
	 */
	private int m_ipointer = -1;
	private boolean m_bAccessed = false;
	/**
	 * All six lists always grow together in step(), so one index addresses the same group in each.
	 */
	List<Long> m_sums = new ArrayList<Long>();
	List<String> m_lexMins = new ArrayList<String>();
	List<String> m_lexMaxs = new ArrayList<String>();
	List<Integer> m_mins = new ArrayList<Integer>();
	List<Integer> m_maxs = new ArrayList<Integer>();
	List<Integer> m_counts = new ArrayList<Integer>();
	
	/**
	 * Rewinds to slot 0 without clearing the lists; step only appends when the index is past the
	 * end, so totals already gathered in existing slots are kept.
	 */
	public void reset()
	{
		m_ipointer = -1;
		step();
		m_bAccessed = false;
	}
	
	public AggregateHandler(FieldPointer field)
	{
		if(field.m_sAggregateFunction==null || field.m_smacroID==null)
		{
			throw new RuntimeException("Invalid instantiation of AggregateHelper ("+field+").");
		}
		m_sAggregateFunction = field.m_sAggregateFunction;
		if(field.m_container == null)
		{
			throw new RuntimeException(
				"Invalid instantiation of AggregateHelper (container is undefined).");
		}
		m_sDispID = field.m_container.getID();
		m_sAggregatedID = field.m_smacroID;
		LayoutPart aggregatedMacro = field.m_container.getRoot().getDescendant(m_sAggregatedID);
		if(aggregatedMacro==null)
		{
			throw new RuntimeException("Aggregated macro ("+
				m_sAggregatedID+") not found.");
		}
		// Decides which slot macroAccessed writes to: the current one when true, the previous one
		// when false.
		m_bPostDisplay = aggregatedMacro.preceeds(field.m_container);
		
		reset();
	}
	
	private String strMax(String first, String second)
	{
		if(first==null)
		{
			return second;
		}
		return first.compareTo(second) > 0 ? first : second;
	}
	
	private String strMin(String first, String second)
	{
		if(first==null)
		{
			return second;
		}
		return first.compareTo(second) > 0 ? second : first;
	}
	
	public void macroAccessed(String _value)
	{
		pointerAltered();
		// When values go to the previous slot, a value arriving while still on slot 0 has nowhere
		// to go and throws.
		int pointer = m_bPostDisplay ? m_ipointer : m_ipointer-1;
		if(pointer < 0)
		{
			throw new RuntimeException("");
		}
		if(_value==null)
		{
			// A null value is treated as the empty string, which fails integer parsing but still
			// counts and takes part in the lexicographic min and max.
			_value = "";
		}
		try
		{
			// For values "7" and "12" a slot ends with sum 19, min 7, max 12, lexmin "12" (since
			// '1' sorts before '7'), lexmax "7", count 2 and avg 9.5.
			int value = Integer.parseInt(_value);
			m_sums.set(pointer, new Long(m_sums.get(pointer).longValue()+value));
			m_mins.set(pointer, Math.min(m_mins.get(pointer).intValue(), value));
			m_maxs.set(pointer, Math.max(m_maxs.get(pointer).intValue(), value));
		}
		catch (NumberFormatException nfe)
		{
			// A non-integer value leaves the numeric totals untouched and only throws when the
			// function is one of the numeric aggregates.
			if(FieldPointer.NUMAGGREGATES.contains(m_sAggregateFunction))
			{
				throw new RuntimeException("Non-integer value ("+_value+") aggregated: "+
					m_sAggregateFunction + " in "+m_sDispID);
			}
		}
		m_lexMins.set(pointer, strMin(m_lexMins.get(pointer), _value));
		m_lexMaxs.set(pointer, strMax(m_lexMaxs.get(pointer), _value));
		m_counts.set(pointer, new Integer(m_counts.get(pointer).intValue()+1));
	}
	
	public void pointerAltered()
	{
		if(!m_bAccessed)
		{
			return;
		}
		m_bAccessed = false;
		step();
	}
	
	private void step()
	{
		m_ipointer++;
		while(m_ipointer >= m_sums.size())
		{
			m_sums.add(new Long(0));
			// Starting at the integer extremes lets the first value replace them; a slot that
			// never received a value reports these extremes for min and max.
			m_mins.add(new Integer(Integer.MAX_VALUE));
			m_maxs.add(new Integer(Integer.MIN_VALUE));
			// Null until the first value; strMin and strMax return the other argument when the
			// first is null.
			m_lexMins.add(null);
			m_lexMaxs.add(null);
			m_counts.add(new Integer(0));
		}
	}
	
	public void valueQueried()
	{
		m_bAccessed = true;
	}
	
	public String getValue()
	{
		valueQueried();
		if("max".equals(m_sAggregateFunction))
        {
            return "" + m_maxs.get(m_ipointer).longValue();
        }
        else
        if("min".equals(m_sAggregateFunction))
        {
            return "" + m_mins.get(m_ipointer).longValue();
        }
        else
        if("lexmax".equals(m_sAggregateFunction))
        {
            return m_lexMaxs.get(m_ipointer);
        }
        else
        if("lexmin".equals(m_sAggregateFunction))
        {
            return m_lexMins.get(m_ipointer);
        }
        else
        if("sum".equals(m_sAggregateFunction))
        {
            return "" + m_sums.get(m_ipointer).longValue();
        }
        else
        if("avg".equals(m_sAggregateFunction))
        {
            // Float division; a slot with count 0 gives 0/0, which prints as "NaN".
            return "" + m_sums.get(m_ipointer).floatValue() /
                m_counts.get(m_ipointer).floatValue();
        }
        else
        if("count".equals(m_sAggregateFunction))
        {
            return "" + m_counts.get(m_ipointer).longValue();
        }
        return "Invalid aggregate: "+m_sAggregateFunction;
	}

	/**
	 * Identity is the pair of display ID and aggregated macro ID, so a HashSet keeps only one
	 * handler per pair.
	 */
	public boolean equals(Object obj)
	{
		if(obj == null || !(obj instanceof AggregateHandler))
		{
			return false;
		}
		AggregateHandler other = (AggregateHandler)obj;
		return m_sDispID.equals(other.m_sDispID) && m_sAggregatedID.equals(other.m_sAggregatedID);
	}

	public int hashCode()
	{
		return m_sDispID.hashCode() + m_sAggregatedID.hashCode();
	}
	
}
