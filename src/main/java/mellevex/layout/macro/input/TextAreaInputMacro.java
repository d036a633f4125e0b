/*
 * Renders a text field either as an editable TEXTAREA or as read-only content. The field pointer
 * and its "_html" and "_checksum" companions are built by TextInputMacro.checkProperties from the
 * "content" property, which is why super.checkProperties runs first here. getHtml reads the value,
 * stored HTML and checksum, replaces nulls with empty strings and HTML-encodes the text. It then
 * returns, in order of precedence, an editable textarea, the stored HTML when its checksum matches
 * the plain value, or the encoded text, wrapped in pre when preformatted.
 */
package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

public class TextAreaInputMacro extends TextInputMacro
{
	protected static final String COLS = "cols";
	protected static final String ROWS = "rows";
	protected static final String ISPREFORMATTED = "ispreformatted";

	public TextAreaInputMacro( LayoutPart parent )
	{
		super( parent );
	}

	/**
	 * Defaults of 70 columns and 16 rows apply unless the cols or rows properties override them.
	 */
	protected String cols = "70";
	protected String rows = "16";
	protected boolean isPreformatted = false;

	@Override
	public void checkProperties( JspSession js ) throws IMException
	{
		super.checkProperties( js );

		cols = getProperty( COLS, cols );
		rows = getProperty( ROWS, rows );
		// Only the exact string "true" makes the field preformatted.
		isPreformatted = getProperty( ISPREFORMATTED, "false" ).equals( "true" );
	}



	/**
	 * Renders the field as an editable textarea in editing mode, otherwise as text
	 * (or as the stored html when its checksum matches the plain text value).
	 *
	 * @param js JspSession
	 * @param prefix content prefix (indentation)
	 * @param operatingMode rendering mode (EDITING, VIEWING, ...)
	 * @param dataSource data source
	 * @param renderID id for internal usages (subPages, ...)
	 *
	 * @return String generated content (html for UI)
	 */
	@Override
	public String getHtml( JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID )
	{
		String value = getValue( js, dataSource, renderID );
		String htmlValue = getHTMLValue( js, dataSource );
		String checksum = getChecksum( js, dataSource );
		// Keeps the raw, possibly null value for the checksum test, because isEquivalent returns
		// false on null.
		String plainValue = value;

		if( value == null )
			value = "";

		if( htmlValue == null )
			htmlValue = "";

		// The offsets 6 and 7 are the lengths of "<rich>" and "</rich>", but the result is then
		// replaced by getText, which strips tags and decodes entities.
		if( value.startsWith( "<rich>" ) && value.endsWith( "</rich>" ) )
		{
			value = value.substring( 6, value.length() - 7 );
			value = getText( js, dataSource, renderID );
			// Both branches use the same rule: the third htmlEncode argument is true only for
			// non-preformatted text shown read-only.
			if( !isPreformatted && (!operatingMode.equals( EDITING ) || !dataSource.isEditable( js, m_field )) )
				value = Helper.htmlEncode( value, false, true );
			else
				value = Helper.htmlEncode( value, false, false );
		}
		else
			if( !isPreformatted && (!operatingMode.equals( EDITING ) || !dataSource.isEditable( js, m_field )) )
				value = Helper.htmlEncode( value, false, true );
			else
				value = Helper.htmlEncode( value, false, false );

		if( operatingMode.equals( EDITING ) && dataSource.isEditable( js, m_field ) )
		{
			String fieldName = dataSource.getFormInputName( js, m_field );
			// The word and character counter fields are named by suffix, so a form name f1 gives
			// f1wc and f1cc, which are passed to doEditChange and count.
			String wcname    = fieldName + "wc";
			String ccname    = fieldName + "cc";
			String wcfld     = "self.document.saveForm." + wcname;
			String ccfld     = "self.document.saveForm." + ccname;

			String result = "";

			// Preformatted text uses hard wrapping, and everything else wraps softly.
			result += prefix + "<TEXTAREA wrap=" + (isPreformatted? "hard" : "soft") + " name=\"" + fieldName + "\" id=\"" + fieldName + "\" spellcheck=true rows=" + rows + " cols=" + cols + " ";
			result += "onChange=\"doEditChange(this," + wcfld + "," + ccfld + ");\" ";
			result += "onKeyup=\"count(this," + wcfld + "," + ccfld + ");\">";
			result += value;
			result += "</textarea>\n";
			result += "<script language=javascript>registerInput(\"" + fieldName + "\",false);</script>";

			return result;
		}

		// Stored HTML is shown only when createChecksum of the raw value equals the stored
		// checksum; read-only returns also omit the prefix.
		if( isEquivalent( plainValue, checksum ) )
			return "<DIV class=\"rteIntDiv\">" + htmlValue + "</DIV>";

		if( isPreformatted )
			value = "<pre>" + value + "</pre>";

		return value;
	}

	/**
	 * Get name of field presentation (e.g. prompt caption)
	 */
	@Override
	protected String getFieldName()
	{
		// Falls back to the raw field id when no UI name is configured.
		String result = getFieldUIName( m_field.m_sfieldID );

		if( result != null )
			return result;

		return m_field.m_sfieldID;
	}

	@Override
	protected String getValue( JspSession js, LayoutDataSource dataSource )
	{
		// Delegates with a null renderID.
		return getValue( js, dataSource, null );
	}


	@Override
	public String getFocusID( JspSession js, DBLayoutDataSource rds )
	{
		return null;
	}


	@Override
	protected LayoutPart createCloneInstance( LayoutPart aParent )
	{
		return new TextAreaInputMacro( aParent );
	}
}
