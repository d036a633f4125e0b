/*
 * Names one database field by its source and COLID, or a macro wrapped in an aggregate function,
 * for use inside layout parts. The parsing constructor splits its text into an optional source
 * prefix, an optional bracketed aggregate and the field or macro ID. When no prefix is given, it
 * resolves the source from the layout type using the table broker and the field manager. The other
 * constructors copy a pointer or take values that are already resolved. Equality and hashing cover
 * the aggregate, source, macro and field ID, and the base-36 helpers turn strings into
 * name-friendly character codes and back.
 */
package mellevex.layout.datasource.pointer;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.layout.ConditionalAreaGroup;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.macro.label.ExpressionLabelMacro;
import mellevex.layout.macro.label.TextLabelMacro;
import mellevex.layout.macro.misc.AggregateDecoyMacro;
import mellevex.util.Helper;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/** Object holds reference to exactly one DataBase-Field

 */
public class FieldPointer implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     prefix of field names in forms
     */
    public static final String FORMFIELDPREFIX = "_FFP_";
    /**
     * Aggregate names are lower case; the parser lower-cases the text before the bracket before
     * looking it up, so "MAX[...]" is accepted as "max".
     */
    public static final String MAX = "max";
    public static final String MIN = "min";
    public static final String LEXMAX = "lexmax";
    public static final String LEXMIN = "lexmin";
    public static final String AVG = "avg";
    public static final String SUM = "sum";
    public static final String COUNT = "count";
    /**
     * Every aggregate name the parsing constructor accepts; anything else fails with an
     * IMException.
     */
    private static final Set<String> VALIDAGGREGATES = new HashSet<>();

    static
    {
	VALIDAGGREGATES.add(MAX);
	VALIDAGGREGATES.add(MIN);
	VALIDAGGREGATES.add(LEXMAX);
	VALIDAGGREGATES.add(LEXMIN);
	VALIDAGGREGATES.add(AVG);
	VALIDAGGREGATES.add(SUM);
	VALIDAGGREGATES.add(COUNT);
    }

    /**
     * Aggregates that need numeric values; lexmax, lexmin and count are not in it.
     */
    public static final Set<String> NUMAGGREGATES = new HashSet<>();

    static
    {
	NUMAGGREGATES.add(MAX);
	NUMAGGREGATES.add(MIN);
	NUMAGGREGATES.add(AVG);
	NUMAGGREGATES.add(SUM);
    }

    /**
     the field's source, may be NULL
     */
    public final SourcePointer m_source;
    public final String m_sfieldID; // null when a macro is referenced
    /**
     * Set only on the aggregate path where the bracket content starts with "{"; null otherwise.
     */
    public final String m_smacroID;
    /**
     * Lower-cased aggregate name, or null when the content has no brackets.
     */
    public final String m_sAggregateFunction;
    /**
     * Layout part the text was parsed in; null for every constructor except the parsing one and
     * the copy. It takes no part in equals or hashCode.
     */
    public final LayoutPart m_container;

    /**
     Initializes instance

     @param	table		the field's table
     @param	fieldID		the field's COLID
     */
    public FieldPointer(String table, String fieldID)
    {
	// Both arguments are required; this constructor never sets an aggregate, a macro or a
	// container.
	if (table == null)
	    {
		throw new RuntimeException("invalid FieldInstancePointer initialization: table is NULL.");
	    }
	if (fieldID == null)
	    {
		throw new RuntimeException("invalid FieldInstancePointer initialization: fieldID is NULL.");
	    }
	m_source = new SourcePointer(table);
	m_sfieldID = fieldID;
	m_sAggregateFunction = null;
	m_smacroID = null;
	m_container = null;
    }

    /**
     initializes instance

     @param	content		a String of the format [db_]colid or with aggregate function [db_]function[{macroID}]
     @throws IMException if content does not parse.
     */
    public FieldPointer(LayoutPart container, String content) throws IMException
    {
	// Delegates with globalFM false, so the field manager tied to the layout type is preferred.
	this(container, content, false);
    } // constructor FieldPointer

    public FieldPointer(LayoutPart container, String content, boolean globalFM) throws IMException
    {
	IMBaseFieldManager fm;
	boolean isInDBType;
	int p;
	String fieldID, source, layoutType;
	String errorPrefix;
	// Table broker used below for DB names, DICOM tags, COLID sets and quoting checks.
	TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

	// Decompose
	layoutType = container.getRoot().getLayoutType();

	// The default manager for the layout type is replaced by the broker's default when none exists
	// or when globalFM is true.
	fm = EntryLayoutFactory.getDefaultFieldManager(null, layoutType);
	if (fm == null || globalFM)
	    {
		fm = tb.getDefaultFieldManager();
	    }

	Helper.DEBUG("fm=" + Helper.toString(fm.getTableNames()));
	// Registered layout types allow a field-manager table lookup; unregistered ones with no
	// matching short type fail below.
	isInDBType = LayoutDescriptor.isLayoutTypeRegistered(layoutType);
	errorPrefix = "Bad field description (" + content + "): ";
	m_container = container;
	source = null;
	fieldID = null;
	// The split happens at the first underscore only: "study_NAME" gives source "study" and field
	// "NAME", and "a_b_c" gives source "a" and field "b_c".
	p = content.indexOf('_');
	if (p > -1)
	    {
		source = content.substring(0, p);
		fieldID = content.substring(p + 1);
	    } // if content has a source prefix
	else
	    {
		fieldID = content;
	    }
	// A bracket marks an aggregate, for example "sum[{total}]".
	p = fieldID.indexOf('[');

	if (p > -1)
	    { // aggregate function
	    if (!fieldID.endsWith("]"))
		{
		    throw new IMException(errorPrefix + "Unterminated aggregate function.");
		}
	    // Aggregates are allowed only in these four container kinds.
	    if (!(container instanceof TextLabelMacro)
		    && !(container instanceof AggregateDecoyMacro)
		    && !(container instanceof ExpressionLabelMacro)
		    && !(container instanceof ConditionalAreaGroup))
		{
		    throw new IMException(errorPrefix
			    + "Aggregate functions may be used only in AggregateDecoyMacros,"
			    + " TextLabelMacros, ExpressionLabelMacros and ConditionalAreaGroups."
			    + "(" + container + ")");
		}
	    // For "Sum[{total}]" this yields "sum".
	    m_sAggregateFunction = fieldID.substring(0, p).toLowerCase();
	    if (!VALIDAGGREGATES.contains(m_sAggregateFunction))
		{
		    throw new IMException(errorPrefix + "Invalid aggregate function (" + m_sAggregateFunction + ", " + Helper.toString(VALIDAGGREGATES) + ").");
		}
	    // "sum[{total}]" becomes "{total}]", and the next line drops the trailing "]", leaving
	    // "{total}".
	    fieldID = fieldID.substring(p + 1);
	    fieldID = fieldID.substring(0, fieldID.length() - 1);
	    // A bare COLID inside the brackets is rejected; only a macro reference in braces gets past
	    // this point.
	    if (!fieldID.startsWith("{"))
		{
		    m_smacroID = null;
		    m_sfieldID = fieldID;
		    throw new IMException(errorPrefix + "Using COLIDs in aggregate functions is not yet implemented.");
		}

	    // The closing brace is optional, so "{total" and "{total}" both yield macro ID "total".
	    fieldID = fieldID.substring(1);
	    // the }-sign is not mandatory
	    if (fieldID.endsWith("}"))
		{
		    fieldID = fieldID.substring(0, fieldID.length() - 1);
		}
	    m_smacroID = fieldID;
	    m_sfieldID = null;
	    // check whether value can be aggregated, i.e. is not string
	    if (m_sfieldID != null && NUMAGGREGATES.contains(m_sAggregateFunction) && tb.isDbQuoted(m_sfieldID))
		{
		    throw new IMException(errorPrefix + "Can not aggregate (" + m_sAggregateFunction + ") string values.");
		}
	} else
	    { // standard SourcePointer
	    // Plain field: there is no aggregate and no macro.
	    m_sfieldID = fieldID;
	    m_smacroID = null;
	    m_sAggregateFunction = null;
	}
	// Determine table
	if (m_sfieldID != null)
	    {
		// Without an explicit prefix, the source is chosen from the short layout type.
		if (source == null)
		    {
			// Study-edit layouts require the broker to know a DB name or a DICOM tag for the
			// COLID; the source is always "StudyEdit".
			if ("pacsStudyEdit".equals(LayoutPart.getShortLayoutType(layoutType))
				|| "pacsStudyEditBatch".equals(LayoutPart.getShortLayoutType(layoutType)))

			    {
				String dbName = tb.getDbName(m_sfieldID);
				String dicomTag = tb.getDicomTag(m_sfieldID);

				if ((dbName == null || dbName.length() == 0) && (dicomTag == null || dicomTag.length() == 0))
				    {
					throw new IMException("Either DBNAME or DicomTag for colid \"" + m_sfieldID + "\" could not be found.");
				    }
				m_source = new SourcePointer("StudyEdit");
			    }
			else if ("patientFolder".equals(LayoutPart.getShortLayoutType(layoutType)))
			    {
			    // In patient folders, only RSRC or study-table COLIDs pass, and the source stays
			    // null.
			    if (!("RSRC".equals(m_sfieldID)
				    || tb.getColidSet(EntryLayoutFactory.studyTable).contains(m_sfieldID)))
				{
				    throw new IMException("Only fields of the Dcstudy table and the RSRC fields is allowed.");
				}
			    m_source = null;
			}
			else if ("report".equals(LayoutPart.getShortLayoutType(layoutType)))
			    {
				// Report layouts map study-table COLIDs to "study"; any other COLID needs an
				// explicit prefix.
				if (tb.getColidSet(EntryLayoutFactory.studyTable).contains(m_sfieldID))
				    { // COLID is included in the study table
					m_source = new SourcePointer("study");
				    } else
				    {
					throw new IMException("Fields not belonging in the Dcstudy table must have an explicite source defined.");
				    } // if
			    }
			else if ("reportPart".equals(LayoutPart.getShortLayoutType(layoutType))
				|| "summarymail".equals(LayoutPart.getShortLayoutType(layoutType)))
			    {
			    // These layout types take a source built from an empty table name, with no COLID
			    // lookup.
			    m_source = new SourcePointer("");
			}
			else if ("reportPartDcm".equals(LayoutPart.getShortLayoutType(layoutType)))
			    {
			    // ReportEdit is tested first, so a COLID present in both sets resolves to
			    // ReportEdit.
			    if (tb.getColidSet("ReportEdit").contains(m_sfieldID))
				{
				    m_source = new SourcePointer("ReportEdit");
				}
			    else if (tb.getColidSet("StudyEdit").contains(m_sfieldID))
				{
				    m_source = new SourcePointer("StudyEdit");
				}
			    else
				{
				    throw new IMException(errorPrefix + "Can not determine source "
					    + container.getRoot().getLayoutType()
					    + " for field ID '" + m_sfieldID + "'");
				}
			}
			else if ("studyReportsDcm".equals(LayoutPart.getShortLayoutType(layoutType)))
			    {
			    // Same order as above: ReportEdit wins over StudyEdit.
			    if (tb.getColidSet("ReportEdit").contains(m_sfieldID))
				{
				    m_source = new SourcePointer("ReportEdit");
				}
			    else if (tb.getColidSet("StudyEdit").contains(m_sfieldID))
				{
				    m_source = new SourcePointer("StudyEdit");
				}
			    else
				{
				    throw new IMException(errorPrefix + "Can not determine source "
					    + container.getRoot().getLayoutType()
					    + " for field ID '" + m_sfieldID + "'");
				}
			}
			else if (!isInDBType)
			    {
				throw new IMException(errorPrefix + "Can not determine source."
					+ container.getRoot().getLayoutType());
			    }
			else
			    {
				// The field manager must map the COLID to exactly one table: none means unknown,
				// and more than one means ambiguous.
				Set<String> tables = fm.getTableNames(fieldID);
				if (tables.size() == 0)
				    {
					throw new IMException(errorPrefix + "Unknown COLID: " + fieldID);
				    } // if no table

				if (tables.size() > 1)
				    {
					throw new IMException(errorPrefix + "Can not determine table for COLID: "
						+ fieldID + " (" + Helper.toString(tables) + " in " + Helper.toString(fm.getTableNames())
						+ " (" + layoutType + "))");
				    } // if ambigous
				else
				    {
					source = tables.iterator().next();
					m_source = new SourcePointer(container, source);
				    } // if exactly one table
			    } // if is registered LayoutType

		    } // if m_source is to be determined
		else
		    { // field and table in one
		    try
			{
			    // An explicit source is built against the container; its failure message is
			    // rethrown with the field's error prefix.
			    m_source = new SourcePointer(container, source);
			} // try
		    catch (IMException ime)
			{
			    throw new IMException(errorPrefix + ime.getMessage());
			} // catch invalid source
		    // For registered layouts, the named table must contain the COLID, except when the
		    // source is SystemUser.
		    if (!"SystemUser".equals(source) && isInDBType && !fm.getTableNames(fieldID).contains(m_source.m_stable))
			{
			    throw new IMException(errorPrefix + "Table (" + source + ") does not contain COLID: " + fieldID);
			} // if source does not contain
		} // if macro and field
	    }
	else
	    {
		// A macro inside an aggregate has no table source.
		m_source = null;
	    }  // if only macro
    } // constructor FieldPointer

    /**
     copy constructor

     @param	field		the instance to be copied
     */
    public FieldPointer(FieldPointer field)
    {
	// Copies the references as they are, container and source included.
	m_container = field.m_container;
	m_sfieldID = field.m_sfieldID;
	m_source = field.m_source;
	m_smacroID = field.m_smacroID;
	m_sAggregateFunction = field.m_sAggregateFunction;
    } // constructor FieldPointer

    /**
     constructor from an already resolved source

     @param	source
     @param	colid
     */
    public FieldPointer(SourcePointer source, String colid)
    {
	// There is no container, aggregate or macro.
	m_container = null;
	m_sfieldID = colid;
	m_source = source;
	m_smacroID = null;
	m_sAggregateFunction = null;
    } // constructor FieldPointer

    /**
     * Null-tolerant equality: two nulls are equal, and null never equals a non-null value.
     */
    protected boolean egaal(Object o1, Object o2)
    {
	if (o1 == null)
	    {
		return (o2 == null);
	    }
	return (o1.equals(o2));
    } // egaal

    /**
     * Compares aggregate, source, macro and field ID with egaal; the container is ignored.
     */
    public boolean equals(Object obj)
    {
	if (obj == null || !(obj instanceof FieldPointer))
	    {
		return false;
	    }
	FieldPointer other = (FieldPointer) obj;
	return (
		egaal(m_sAggregateFunction, other.m_sAggregateFunction)
		&& egaal(m_source, other.m_source)
		&& egaal(m_smacroID, other.m_smacroID)
		&& egaal(m_sfieldID, other.m_sfieldID)
		);
    }

    /**
     * Folds the non-null parts in a fixed order as result = 10 * result + part, so with only
     * source s and field f the result is 10*hash(s)+hash(f). Overflow wraps silently.
     */
    public int hashCode()
    {
	int result = 0;
	if (m_source != null)
	    {
		result = m_source.hashCode();
	    }
	if (m_sAggregateFunction != null)
	    {
		result = 10 * result + m_sAggregateFunction.hashCode();
	    }
	if (m_smacroID != null)
	    {
		result = 10 * result + m_smacroID.hashCode();
	    }
	if (m_sfieldID != null)
	    {
		result = 10 * result + m_sfieldID.hashCode();
	    }
	return result;
    } // hashCode

    /**
     * The macro form takes precedence over the aggregate form.
     */
    public String toString()
    {
	if (m_smacroID != null)
	    {
		return ("FieldPointer(<" + m_smacroID + ">)");
	    }
	if (m_sAggregateFunction != null)
	    {
		return ("FieldPointer(" + m_source + ", " + m_sAggregateFunction + "(" + m_sfieldID + "))");
	    }
	return ("FieldPointer(" + m_source + ", " + m_sfieldID + ")");
    } // toString

		/*
		 ************************* ENCODING ***************************
		 */

    public static String maxRadEncode(String str)
    {
	// Each character becomes its base-36 code, and the codes are joined with "_": "Ab" gives
	// "1t_2q", because 65 = 1*36+29 and 98 = 2*36+26.
	if (str == null || str.length() == 0)
	    {
		return "";
	    }
	StringBuffer result = new StringBuffer(3 * str.length());
	result.append(maxRadEncode(str.charAt(0)));
	for (int i = 1; i < str.length(); i++)
	    {
		result.append("_" + maxRadEncode(str.charAt(i)));
	    }
	return result.toString();
    } // maxRadEncode

    /**
     * Integer.toString with radix 36 uses lower-case digits; a char needs at most four of them.
     */
    public static String maxRadEncode(char c)
    {
	return Integer.toString((int) c, 36);
    } // maxRadEncode

    /**
     Inverse method to <code>maxRadEncode</code>.

     @return returns <code>null</code> when encoded string is not valid.
     */
    public static String maxRadDecode(String str)
    {
	// Splits at "_" and decodes each token; the first token that is not base-36 makes the whole
	// result null. StringTokenizer skips empty tokens, so "1t__2q" decodes like "1t_2q".
	StringBuffer result = new StringBuffer(str.length());
	StringTokenizer st = new StringTokenizer(str, "_");
	while (st.hasMoreTokens())
	    {
		try
		    {
			result.append(maxRadDecodeSingle(st.nextToken()));
		    }
		catch (NumberFormatException nfe)
		    {
			return null;
		    }
	    }
	return result.toString();
    } // maxRadDecode

    public static char maxRadDecodeSingle(String str)
    {
	// parseInt accepts either letter case and a sign. The cast keeps only the low 16 bits, and
	// invalid text throws NumberFormatException to the caller.
	return (char) Integer.parseInt(str, 36);
    } // maxRadDecodeSingle

}
