package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.enumeration.IMTypeni;

/**
 * Normality Indication Macro.<br>
 * In editing mode a hidden input holding the real value is written out together with a
 * checkbox without a name; the checkbox keeps the hidden input up to date.<br>
 * Otherwise the normal or abnormal display value is printed.<br>
 */
public class IndicatorInputMacro extends InputMacro
{
	/** field telling whether the value of this investigation is a normal one
		or an abnormal one */
	public static final FieldPointer NORMALITY = new FieldPointer("addendum", "normality");

	/**
	 * Constructor.
	 *
	 * @param parent the owner of this macro bean
	 */
	public IndicatorInputMacro(LayoutPart parent)
	{
		super(parent);
	}

   /**
	* Analyze if the properties are all present and meaningful.<br>
	* No specific properties are expected.
	*
	* @param js the current session <code>JspSession</code>
	*/
	public void checkProperties(JspSession js)
	    throws IMException
	{
		// no specific properties - nothing to check
	}

   /**
	* init - nothing to do.
	*
	* @param js the current session <code>JspSession</code>
	*/
	public void init(JspSession js)
	    throws IMException
	{
		// no specific properties - nothing to check
	}

   /**
	* <p>Write out the correct normality input.<br>
	* In editing mode a hidden input and a checkbox are written, otherwise the
	* normal or abnormal display value.
	* </p>
	*
	* @return String the resulting html code
	*/
	public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
						  LayoutDataSource dataSource, String renderID)
	{
		// if we're in the EXTERNAL mode we make sure that the macro is hidden
		if (isInType("external"))
		{
			return "";
		}
		// if we have a NORMALITY activated then continue
	    else if (!IMTypeni.isNormalityShown())
	    {
			return prefix + "&nbsp;\n";
		}
		String fieldName = dataSource.getFormInputName(js.m_session, new FieldPointer(NORMALITY));
		String value = dataSource.getValue(NORMALITY);
		// NOTE:
		// Writing out the checkbox. We suppose that we have to write out the real html 'input'
		// but this is not a valid checkbox (since with a checkbox we can be in three states :[][X][] )
		// so we do this.
		if (!isInType("external") && operatingMode.equals(EDITING) && dataSource.isEditable(js.m_session, NORMALITY))
		{
			if (value == null || value.length() == 0 || IMTypeni.getNumeric(value) == 0)
			{
				value = (IMTypeni.isNormalByDefault() ? "NORMAL" : "ABNORMAL");
			}
			StringBuffer result = new StringBuffer("");
			result.append(prefix +
						  "<input id=\"" + fieldName + "\" type=hidden name=\"" + fieldName + "\" value=\"" + encodeAttribute(value) + "\">\n");
			result.append(prefix +
						  "<nobr>" +
						  IMTypeni.getNormalityLabel() + " <input id=\"ch_" + fieldName + "\" type=checkbox " +
						  "onkeyup=\"maintainInput('" + fieldName + "')\" " +
						  "onmouseup=\"maintainInput('" + fieldName + "')\"" +
						  ("NORMAL".equals(value) ? " checked" : "") + ">" +
						  "</nobr>\n");
			result.append(prefix +
						  "<script language=javascript>registerInput(\"" + fieldName + "\",\"normality\");</script>\n");
			return result.toString();
		}
		// read-only display
		else
		{
			if (value == null || value.length() == 0 || IMTypeni.getNumeric(value) == 0)
			{
				value = (IMTypeni.isUnknownNormal() ? "NORMAL" : "ABNORMAL");
			}
			return prefix + ("NORMAL".equals(value) ? IMTypeni.getNormalValue() : IMTypeni.getAbnormalValue());
		}
	}

	/**
	 * Encodes a value for use inside a double-quoted html attribute.
	 */
	private static String encodeAttribute(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** {@inheritDoc} */
	protected String getFieldName()
	{
		return IMTypeni.getNormalityLabel();
	}

	/** {@inheritDoc} */
	protected String getValue(JspSession js, LayoutDataSource dataSource)
    {
		return dataSource.getValue(NORMALITY);
	}

	/** {@inheritDoc} */
	public FieldPointer getFieldPointer()
	{
		return new FieldPointer(NORMALITY);
	}

	/** {@inheritDoc} */
	public String getFocusID(JspSession js, DBLayoutDataSource dataSource)
	{
		return null;
	}

	/** {@inheritDoc} */
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new IndicatorInputMacro(parent);
	}
}
