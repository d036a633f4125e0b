/*
 * Renders a type-ahead field whose candidate values come either from a list file or from a
 * database field. checkProperties must run first: it parses the required "range" property into a
 * range type (TACFG or TADB) and a range id, and it throws on a missing or malformed value.
 * getHtml requires a DBLayoutDataSource and shows only the encoded value when the field is not
 * editable. Otherwise it emits a "qe_" text input and a hidden, absolutely positioned select of 11
 * rows. Both call onTAChange, onTAFocus and onTABlur with the form name and range id.
 */
package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.util.Helper;

public class TypeAheadInputMacro extends GenericDBInputMacro
{
	public TypeAheadInputMacro( LayoutPart parent )
	{
		super( parent );
	}

	public static final String TAQUERYDB = "TADB";
	public static final String TAQUERYCFG = "TACFG";

	protected static final String RANGE         = "range";
	protected static final String RESTRICTED    = "restricted";
	protected static final String CASESENSITIVE = "casesensitive";

	private String  m_sRangeType = "";
	private String  m_sRangeID   = "";
	private boolean m_brestricted;
	private boolean m_bcaseSensitive;

	@Override
	public void checkProperties( JspSession js ) throws IMException
	{
		// The superclass runs first because m_field, used below for defaults, must already be set.
		super.checkProperties( js );
		String id = getID();

		if( id == null )
			id = "";
		else
			id = " " + id;

		// Both flags are enabled only by the exact string "true".
		m_brestricted = "true" .equals( getProperty( RESTRICTED ) );
		m_bcaseSensitive = "true" .equals( getProperty( CASESENSITIVE ) );
		String range = getProperty( RANGE );

		if( range == null || range.length() == 0 )
			throw new IMException( "The required property \"" + RANGE + "\" is missing in " + getClass().getName() + id );

		// "FILE:codes" gives "codes.lst", a bare "FILE:" uses the field id plus ".lst", and
		// "FILE:codes.lst" stays unchanged.
		if( range.startsWith( "FILE:" ) )
		{
			m_sRangeType = TAQUERYCFG;
			m_sRangeID = range.substring( 5 );

			if( m_sRangeID.length() < 1 )
				m_sRangeID = m_field.m_sfieldID;

			if( !m_sRangeID.endsWith( ".lst" ) )
				m_sRangeID += ".lst";
		}
		else
			if( range.startsWith( "DB:" ) )
			{
				m_sRangeType = TAQUERYDB;
				m_sRangeID = range.substring( 3 );
				FieldPointer rangeFP = m_field;
				if( m_sRangeID.length() > 0 )
					rangeFP = new FieldPointer( this, m_sRangeID );
				m_sRangeID = new FieldInstancePointer( rangeFP, "x" ).composeFormInputName();
			}
			else
				throw new IMException( "The required property \"" + RANGE + "\" is malformed (" + range + ") in " + getClass().getName() + id );
	}


	@Override
	public String getHtml( JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID )
	{
		// Any other data source type causes a RuntimeException with no message.
		if( !(dataSource instanceof DBLayoutDataSource) )
			throw new RuntimeException();

		DBLayoutDataSource dblds = (DBLayoutDataSource) dataSource;
		String             value = dblds.getValue( js, m_field, "" );

		if( !operatingMode.equals( EDITING ) || !dblds.isEditable( js, m_field ) )
			return Helper.htmlEncode( value );

		StringBuffer result    = new StringBuffer( "" );
		String       fieldName = dblds.getFormInputName( js, m_field );
		boolean      isCfg     = TAQUERYCFG.equals( m_sRangeType );

		int nLen = IMType.getInputLength( m_field.m_sfieldID, null );

		// The display size defaults to the type's input length.
		String dispLen = getProperty( "inputLength", "" + nLen );
		long   maxLen  = nLen;

		// A missing or unparseable maxValueLength leaves maxLen at the input length.
		try
		{
			maxLen = Long .parseLong( getProperty( "maxValueLength" ) );
		}
		catch( Throwable e )
		{}

		// The property can only shrink the limit: with input length 64, a value of 200 gives 64
		// and a value of 20 gives 20.
		maxLen = Math.min( nLen, maxLen );

		result.append("<input name=\"qe_" +                fieldName + "\" id=\"qe_" + fieldName + "\" value=\"" + Helper.htmlEncode( value ) + "\" ");
		result.append(" size=\"" +                         dispLen + "\" maxlength=\"" + maxLen + "\" ");
		// For list-file ranges an extra false argument precedes the range id, as in
		// onTAChange(event, 'f', false, 'codes.lst').
		result.append("onkeyup=\"onTAChange(event, " +     "'" + fieldName + "', " + (isCfg? "false, " : "") + "'" + m_sRangeID + "')\" ");
		result.append("onfocus=\"onTAFocus(this, " +       "'" + fieldName + "', " + (isCfg? "false, " : "") + "'" + m_sRangeID + "')\" ");
		result.append("onblur=\"onTABlur(this, " +         "'" + fieldName + "')\"><br>\n");
		result.append("<select name=\"" + fieldName + "sel\" id=\"" + fieldName + "sel\" size=\"11\" ");
		if( m_brestricted )
			result.append("isrestrictive=\"true\" ");
		if( !m_bcaseSensitive )
			result.append("iscaseinsensitive=\"true\" ");
		result.append("style=\"position:absolute; display:none; z-index:10000;\" ");
		result.append("onchange=\"onTAChange(event, " +    "'" + fieldName + "', " + (isCfg? "false, " : "") + "'" + m_sRangeID + "')\" ");
		result.append("onkeyup=\"onTAChange(event, " +     "'" + fieldName + "', " + (isCfg? "false, " : "") + "'" + m_sRangeID + "')\" ");
		result.append("onfocus=\"onTAFocus(this, " +       "'" + fieldName + "', " + (isCfg? "false, " : "") + "'" + m_sRangeID + "')\" ");
		result.append("onblur=\"onTABlur(this, " +         "'" + fieldName + "')\">\n");

		return result.toString();
	}

	@Override
	protected LayoutPart createCloneInstance( LayoutPart aParent )
	{
		return new TypeAheadInputMacro( aParent );
	}
}
