package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.MultiStudyDataSource;
import mellevex.layout.datasource.StudyDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.macro.Macro;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * DB Input macro.
 * <p>
 * It is used for <i>generic</i> data types, such as string, integer, date.
 * <p>Usage:
 * <pre>
 * 	&lt;input content="addendum|descofresult" rows="zz_numberofrows" inputLength="zz_inputfieldlength" cols="zz_inputfieldcolumns" maxValueLength="zzmaxlength"&gt;
 *
 *  Optional attributes:
 *  - rows
 *  - cols
 *  - inputLength
 *  - maxValueLength
 *  - refresh (possible values: true, false)
 *  - VR
 * </pre>
 * The type is taken from the optional parameter "VR" if given, otherwise it is
 * determined from the colid.
 */
public class GenericDBInputMacro
    extends InputMacro
{
    public static final String ROWS = "rows";
    public static final String COLS = "cols";
    public static final String INPUTLENGTH = "inputLength";
    public static final String MAXVALUELENGTH = "maxValueLength";
    public static final String MACROTYPE = "genericMacro";

    private static final Set<String> DONTMERGEPROPS;

    static
    {
        DONTMERGEPROPS = new HashSet<String>();
        DONTMERGEPROPS.add("content");
        DONTMERGEPROPS.add("VR");
        DONTMERGEPROPS.add("type");
        DONTMERGEPROPS.add("subtype");
    }

	/** colid */
    protected FieldPointer m_field;  // DB field name
	/** type */
    protected IMType m_colType;
	/** whether a change of the field triggers a refresh */
    protected boolean m_bshouldRefresh = false;
	/**
	 * Macro responsible for generating the html
	 */
	private InputMacro m_mSlaveMacro = null;

    /**
     * Macro signature - the macro which maps on this colid is represented by this string.
     * If null or "", the input field is generated as default.
     * Ex: <macro type=input subtype=select range="FILE:" content=addendum|descofresult>
     */
	private String m_sMacroSignature = "";

	/**
	 * Returns the signature of the macro configured for this colid, or "" if there is none.
	 */
	private String getMacroSignature()
	{
		if ("true".equals(IMType.getFieldConfProperty(m_field.m_sfieldID, IMType.ENFORCEVALUELIST)))
		{
			return	"<macro type=input subtype=select range=\"FILE:\" content=" + m_field.m_sfieldID + ">";
		}
		else
		{
			return IMType.getFieldConfProperty(m_field.m_sfieldID, MACROTYPE, "");
		}
	}

	private synchronized void syncMacro(JspSession js)
		throws IMException
	{
		// macros inside macros during getHtml() makes
		// a mess.
		if (m_parent instanceof Macro)
		{
			m_mSlaveMacro = null;
		}
		else
		{
			String currentSignature = getMacroSignature();
			if (m_sMacroSignature.equals(currentSignature))
			{
				// not changed - just quit
				return;
			}

			// configuration for colid has changed
			m_sMacroSignature = currentSignature;
			if ("".equals(currentSignature))
			{
				m_mSlaveMacro = null;
			}
			else
			{
				List<Macro> result = new ArrayList<Macro>();
				try
				{
					Macro.getMacro(js, currentSignature, result, this);
				}
				catch (IMException imex)
				{
					throw new IMException("The configuration for colid " + m_field.m_sfieldID + " generated " +
										  "the macro \"" + currentSignature + "\" causing: " + imex.getMessage());
				}
				m_mSlaveMacro = (InputMacro)result.get(0);

	            // Merge the properties into the slave macro
				Enumeration <?>propNames = m_properties.keys();
				while (propNames.hasMoreElements())
				{
					String propName = (String)propNames.nextElement();
					if (!DONTMERGEPROPS.contains(propName))
					{
						// for example maxlength, size, rows, cols properties
						m_mSlaveMacro.setProperty(propName, getProperty(propName));
					}
				}
			}
		}
	}

	/**
	 * Constructor.
	 *
	 * @param parent the owner of this macro bean
	 */
	public GenericDBInputMacro(LayoutPart parent)
	{
		super(parent);
	}

	/**
	 * Analyze if the properties are all present and meaningful.<br>
	 *
	 * @param js the current session <code>JspSession</code>
	 */
	public void checkProperties(JspSession js)
		throws IMException
	{
	// Id of this macro, if any
	String id = getID();
	if (id == null) id = "";
	else id = " " + id;

		m_bshouldRefresh = "true".equals(getProperty(REFRESH));
		String datalink = getProperty("content");
		if (datalink == null)
			throw new IMException("Required property \"content\" missing in " + getClass().getName() + id + "!");

    // If VR is given, take the formatter from it, else determine it from the colid
		m_field = new FieldPointer(this, datalink);
    	String vr = getProperty("VR");
    	if (vr!= null)
    	{
			m_colType = IMType.getTypeFor(vr);
		}
		else
		{
			m_colType = IMType.getTypeForColid(m_field.m_sfieldID);
		}
		syncMacro(js);
		if (m_mSlaveMacro != null)
		{
			m_mSlaveMacro.checkProperties(js);
        }
	}

	/** {@inheritDoc} */
	public boolean isReadOnly(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource)
	{
        return !operatingMode.equals(EDITING) || !dataSource.isEditable(js.m_session, m_field);
	}

	/**
	 * Get extra parameters - (inputLength, maxValueLength, cols, rows, refresh, EmptyInit)
	 *
	 * @return the extra parameters for the input field
	 */
    protected Properties getExtraPar(String renderID)
    {
        Properties extraPar = new Properties();
        if (m_bshouldRefresh)
        {
        	extraPar.setProperty("onChangeUrl",
							"isRefreshing=true; javascript:refresh(self.document.saveForm, this);");
        	extraPar.setProperty("refresh", "true");
        }
        if (m_properties.containsKey(INPUTLENGTH))
            extraPar.setProperty(INPUTLENGTH, getProperty(INPUTLENGTH));
        if (m_properties.containsKey(ROWS))
            extraPar.setProperty(ROWS, getProperty(ROWS));
        if (m_properties.containsKey(COLS))
            extraPar.setProperty(COLS, getProperty(COLS));
        if (m_properties.containsKey(MAXVALUELENGTH))
            extraPar.setProperty(MAXVALUELENGTH, getProperty(MAXVALUELENGTH));
        // a "new" view starts with an empty input
        if (getRenderStuff(renderID).containsKey("isNew"))
            extraPar.setProperty("EmptyInit", "true");
        return extraPar;
    }

	/**
	 * Get HTML representing the value for this column from the current data source.
	 * Read-only fields are rendered as encoded display text, editable ones as an input
	 * field of the column type. If a slave macro is configured, it renders the html.
	 */
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
		LayoutDataSource dataSource, String renderID)
    {
		try
		{
			syncMacro(js);
		}
		catch(IMException imex)
		{
			throw new RuntimeException(imex.getMessage());
		}
		if (m_mSlaveMacro == null)
		{
			// there is no slave macro - generate default html
			String value   = getValue(js, dataSource);
			String origValue = dataSource.getOriginalValue(js.m_session, m_field);
			if (origValue == null) origValue = "";
        	String fieldName = dataSource.getFormInputName(js.m_session, m_field);
			if (isReadOnly(js, operatingMode, dataSource))
			{
			    // read-only: plain encoded display text
				return Helper.htmlEncode(m_colType.displayLongText(js.m_session, value), false, true);
			}
			try
			{
            	Properties extraPar;
                if (dataSource instanceof StudyDataSource)
                {
                    extraPar = new Properties();
                    extraPar.putAll(((StudyDataSource)dataSource).getExtraPars());
                    extraPar.putAll(getExtraPar(renderID));
                    if (dataSource instanceof MultiStudyDataSource)
                    {
                        extraPar.setProperty("enforceBlankInit", "true");
                    }
                }
                else
                {
                    extraPar = getExtraPar(renderID);
                }
                extraPar.put("origValue", ((origValue == null) ? "" : origValue));
				return m_colType.inputField(fieldName, value, extraPar, IMBaseFieldManagerImpl.DEFAULTFIELDMANAGER, false, js.m_session);
			}
			catch (IOException ioe)
			{
				return Helper.throwable2String(ioe);
			}
		}
		else
		{
			return m_mSlaveMacro.getHtml(js, prefix, operatingMode, dataSource, renderID);
		}
	}

	/** {@inheritDoc} */
	public void init(JspSession js)
		throws IMException
	{
	}

	/** {@inheritDoc} */
	public String getStyleClass(OperatingMode operatingMode)
	{
		String result = super.getStyleClass(operatingMode);
        if (result.length() > 0) return result;
        else return "LayoutInput";
	}

	/** {@inheritDoc} */
	protected String getFieldName()
	{
		return getFieldUIName(m_field.m_sfieldID);
	}

	/** {@inheritDoc} */
	protected String getValue(JspSession js, LayoutDataSource dataSource)
    {
		String value = dataSource.getValue(m_field);
		return value;
	}

	/** {@inheritDoc} */
	public FieldPointer getFieldPointer()
	{
		return new FieldPointer(m_field);
	}

	/**
	 * Focus is only calculated for fields that are not read-only.
	 */
	public String getFocusID(JspSession js, DBLayoutDataSource dataSource)
	{
		if (isReadOnly(js, EDITING, dataSource))
		{
			Helper.DEBUG("GenericDBInputMacro.getFocusID", "read-only");
			return null;
		}
		if (m_mSlaveMacro != null)
		{
			Helper.DEBUG("GenericDBInputMacro.getFocusID", "calling slave macro " + m_mSlaveMacro.getClass().getName());
			return m_mSlaveMacro.getFocusID(js, dataSource);
		}
		if (m_colType != null)
		{
			Helper.DEBUG("GenericDBInputMacro.getFocusID", "calling type " + m_colType.getClass().getName());
			return m_colType.getInputFocusID(dataSource.getFormInputName(js.m_session, m_field));
		}
		Helper.DEBUG("GenericDBInputMacro.getFocusID", "just returning null");
		return null;
	}

	/**
	 * Return a new GenericDBInputMacro.
	 */
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new GenericDBInputMacro(parent);
	}
}
