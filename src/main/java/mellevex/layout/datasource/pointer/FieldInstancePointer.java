package mellevex.layout.datasource.pointer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/** Object holds reference to exactly one DataBase-Field instance (field of one DB row)

 */
public class FieldInstancePointer extends FieldPointer
{

    private static final long serialVersionUID = 1L;

    /**
     * Always holds at least one row ID when built by these constructors; it is a copy, so later
     * changes to the caller's list do not affect it.
     */
    public final List<String> m_rowIDs;

    /**
     Initializes instance.

     WARNING: due to the existence of macros, it is not overly sane to try to parse this for db or colid.
     */
    public FieldInstancePointer(FieldPointer field, String rowID)
    {
	super(field);
	if (rowID == null)
	    {
		throw new RuntimeException("invalid FieldInstancePointer initialization: rowID is NULL.");
	    }
	m_rowIDs = new Vector<>();
	m_rowIDs.add(rowID);
    }

    /**
     Initializes instance.

     WARNING: due to the existence of macros, it is not overly sane to try to parse this for db or colid.
     */
    public FieldInstancePointer(FieldPointer field, List<String> rowIDs)
    {
	super(field);
	if (rowIDs == null || rowIDs.size() == 0)
	    {
		throw new RuntimeException("invalid FieldInstancePointer initialization: rowID is NULL.");
	    }
	m_rowIDs = new Vector<>();
	m_rowIDs.addAll(rowIDs);
    }

    /**
     Initializes instance.

     WARNING: due to the existence of macros, it is not overly sane to try to parse this for db or colid.
     */
    public FieldInstancePointer(String table, String rowID, String fieldID)
    {
	super(table, fieldID);
	if (rowID == null)
	    {
		throw new RuntimeException("invalid FieldInstancePointer initialization: rowID is NULL.");
	    }
	m_rowIDs = new Vector<>();
	m_rowIDs.add(rowID);
    }

    /**
     Initializes instance.

     WARNING: due to the existence of macros, it is not overly sane to try to parse this for db or colid.
     */
    public FieldInstancePointer(String table, List<String> rowIDs, String fieldID)
    {
	super(table, fieldID);
	if (rowIDs == null || rowIDs.size() == 0)
	    {
		throw new RuntimeException("invalid FieldInstancePointer initialization: rowID is NULL.");
	    }
	m_rowIDs = new Vector<>();
	m_rowIDs.addAll(rowIDs);
    }

    public boolean equals(Object obj)
    {
	// Only source, row IDs and field ID are compared; aggregate and macro ID are ignored here, and
	// a null m_source or m_sfieldID throws NullPointerException.
	if (obj == null || !(obj instanceof FieldInstancePointer))
	    {
		return false;
	    }
	FieldInstancePointer other = (FieldInstancePointer) obj;
	return (
		m_source.equals(other.m_source)
		&& m_rowIDs.equals(other.m_rowIDs)
		&& m_sfieldID.equals(other.m_sfieldID)
		);
    }

    public int hashCode()
    {
	// Consistent with equals, which compares source, rows and field ID; the superclass hash covers
	// source and field ID.
	return m_rowIDs.hashCode() * 100 + super.hashCode();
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
	return (result + "@" + super.toString());
    }

		/*
		 ******************** FORM INPUT NAMES *************************
		 */

    private static final char SEPARATOR = '/';

    /**
     generates a form input name, combining the table, the row ids and the field name to a parsable string
     */
    public String composeFormInputName()
    {
	// The row IDs are escaped so they contain only digits, dots, '&', ';' and '/', never '_',
	// which keeps the "_" and "__" delimiters unambiguous. Example: table T, rows "a" and "12",
	// field F gives "_FFP_T_&2p;/12__F_".
	return (FORMFIELDPREFIX + m_source.m_stable + "_" + encode(m_rowIDs) + "__" + m_sfieldID + "_");
    } // composeFormInputName

    public static FieldInstancePointer decomposeFormInputName(String fin)
    {
	if (fin == null)
	    {
		return null;
	    }
	int p = fin.indexOf(FieldPointer.FORMFIELDPREFIX);
	if (p < 0)
	    {
		return null;
	    }
	fin = fin.substring(p + FieldPointer.FORMFIELDPREFIX.length());
	p = fin.indexOf('_');
	// A table name must be non-empty and cannot itself contain '_', because the first underscore
	// ends it.
	if (p < 1)
	    {
		return null;
	    }
	String tableName = fin.substring(0, p);
	fin = fin.substring(p + 1);
	p = fin.indexOf("__");
	if (p < 0)
	    {
		return null;
	    }
	// An empty row segment decodes to an empty list, so for "__" right after the table one empty
	// row ID is added, matching what encode produces for a single empty row.
	List<String> rowIDs = decode(fin.substring(0, p));
	if (p == 0)
	    {
		rowIDs.add("");
	    }
	if (rowIDs == null || rowIDs.size() == 0)
	    {
		return null;
	    }
	fin = fin.substring(p + 2);
	p = fin.indexOf('_');
	if (p < 0)
	    {
		return null;
	    }
	// The trailing '_' ends the field ID, so anything after it in the input name is ignored.
	fin = fin.substring(0, p);
	return new FieldInstancePointer(tableName, rowIDs, fin);
    } // decomposeFormInputName


		/*
		 ************************* ENCODING ***************************
		 */

    // -----------------------------------------------------------
    private static final Set<Character> goodChars = new HashSet<>();

    /**
     * Only digits and '.' pass through unescaped; every other character, including the separators,
     * becomes an escape.
     */
    static
    {
	goodChars.add('.');
	for (int i = 0; i < 10; i++)
	    {
		goodChars.add((char) ('0' + i));
	    }
    } // load static resources

    // -----------------------------------------------------------
    /**
     Encodes each String and joins the results with SEPARATORs.

     @param	sources		the Strings to be CODED.
     @return    the coded String.
     */
    public static String encode(List<String> sources)
    {
	StringBuffer result;
	if (sources == null || sources.size() == 0)
	    {
		return "";
	    }
	result = new StringBuffer();
	for (String source : sources)
	    {
		// Each element is prefixed with a separator and the leading one is cut off below, giving
		// "a/b/c" without a leading slash.
		result.append(SEPARATOR + encode(source));
	    }
	return result.substring(1);
    } // encode

    /**
     Replaces all characters except digits and dots with escapes.

     @param	source		the String to be CODED.
     @return    the coded String.
     */
    private static String encode(String source)
    {
	if (source == null)
	    {
		return "";
	    }
	StringBuffer codedSource = new StringBuffer();
	char c;

	for (int i = 0; i < source.length(); i++)
	    {
		c = source.charAt(i);
		if (goodChars.contains(c))
		    {
			codedSource.append(c);
		    }
		else
		    {
			// Escape form is '&' + the char code in base 36 + ';', e.g. 'a' (97) becomes "&2p;".
			codedSource.append("&" + maxRadEncode(c) + ';');
		    }
	    }
	return (codedSource.toString());
    } // encode

    /**
     Maps the escapes back to normal form.

     @param	source		the String to be DECODED.
     @return    the decoded String.
     */
    public static List<String> decode(String source)
    {
	List<String> result = new Vector<>();
	// StringTokenizer drops empty tokens, so "" yields an empty list and empty row IDs between
	// separators are lost.
	StringTokenizer st = new StringTokenizer(source, SEPARATOR + "");
	while (st.hasMoreTokens())
	    {
		result.add(decodeSingle(st.nextToken()));
	    }
	return (result);
    } // decode

    /**
     Maps the escapes back to normal form.

     @param	source		the String to be DECODED.
     @return    the decoded String.
     */
    private static String decodeSingle(String source)
    {
	if (source == null)
	    {
		return ("");
	    }

	// Escapes are assumed well formed: an '&' without a following ';' makes substring fail, and a
	// bad code throws NumberFormatException.
	int nextCode = source.indexOf('&'), ncEnd = source.indexOf(';', nextCode);
	String codeStr;
	char c;

	while (nextCode > -1)
	    {
		codeStr = source.substring(nextCode + 1, ncEnd);
		c = maxRadDecodeSingle(codeStr);
		source = source.substring(0, nextCode) + c + source.substring(ncEnd + 1);
		// The search resumes after the inserted character, so a decoded '&' is not taken as the
		// start of another escape.
		nextCode = source.indexOf('&', nextCode + 1);
		ncEnd = source.indexOf(';', nextCode);
	    } // while found encoded character
	return (source);
    } // decodeSingle

}
