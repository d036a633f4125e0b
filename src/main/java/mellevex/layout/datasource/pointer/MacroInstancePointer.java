package mellevex.layout.datasource.pointer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Object holds reference to the source of one Macro instance (field of one DB row) to be printed

 */
public class MacroInstancePointer
{

    private static final Set<String> VALIDAGGREGATES = new HashSet<String>();

    static
    {
	VALIDAGGREGATES.add("min");
	VALIDAGGREGATES.add("max");
	VALIDAGGREGATES.add("avg");
	VALIDAGGREGATES.add("sum");
	VALIDAGGREGATES.add("count");
    }

    public final String m_smacroID;
    public final List<String> m_rowIDs;

    /**
     init

     @param	macroID		the Macro's ID
     @param	rowID		the field's collected row IDs
     */
    public MacroInstancePointer(String macroID, List<String> rowID)
    {
	if (macroID == null)
	    {
		throw new RuntimeException("invalid MacroInstancePointer initialization: macroID is NULL.");
	    }
	if (rowID == null)
	    {
		throw new RuntimeException("invalid MacroInstancePointer initialization: rowID is NULL.");
	    }
	m_smacroID = macroID;
	// The caller's list is kept as is, not copied, so later changes to it change this pointer and
	// its hash.
	m_rowIDs = rowID;
    }

    public boolean equals(Object obj)
    {
	if (obj == null || !(obj instanceof MacroInstancePointer))
	    {
		return false;
	    }
	MacroInstancePointer other = (MacroInstancePointer) obj;
	return (other.m_smacroID.equals(m_smacroID)
		&& other.m_rowIDs.equals(m_rowIDs));
    }

    public int hashCode()
    {
	return (m_smacroID.hashCode()
		+ 10 * m_rowIDs.hashCode());
    } // hashCode

    public String toString()
    {
	StringBuffer result = new StringBuffer();
	if (m_rowIDs.size() == 1)
	    {
		result.append(m_rowIDs.get(0));
	    }
	else
	    {
		result.append("(");
		if (m_rowIDs.size() > 0)
		    {
			result.append(m_rowIDs.get(0));
			for (int i = 1; i < m_rowIDs.size(); i++)
			    {
				result.append("," + m_rowIDs.get(i));
			    }
		    } // if number of rowIDs greater zero
		result.append(")");
	    } // if number of rowIDs unequal one
	return (result + "@<" + m_smacroID + ">");
    } // toString

		/*
		 ******************** FORM INPUT NAMES *************************
		 */

    /**
     reconstructs a MacroInstancePointer from a coded string
     */
    public static MacroInstancePointer decomposeID(String id)
    {
	if (id == null)
	    {
		return null;
	    }
	int p = id.indexOf("__");
	// The macro part must be non-empty; since maxRadEncode output uses single '_' only, the first
	// "__" ends it.
	if (p < 1)
	    {
		return null;
	    }
	// Yields null on an invalid macro code, which the constructor then rejects with a
	// RuntimeException.
	String macroID = FieldPointer.maxRadDecode(id.substring(0, p));
	id = id.substring(p + 2);
	List<String> rowIDs = FieldInstancePointer.decode(id);
	return new MacroInstancePointer(macroID, rowIDs);
    } // decomposeID

    /**
     generates an ID, combining the macro ID and the row ids to a parsable string
     */
    public String composeID()
    {
	// Example: macro "ab" with rows "1", "x" gives "2p_2q__1/&3c;".
	return (FieldPointer.maxRadEncode(m_smacroID)
		+ "__" + FieldInstancePointer.encode(m_rowIDs));
    } // composeID


}
