package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.macro.Countable;
import mellevex.layout.macro.counter.CounterMacro;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TextInputMacro extends InputMacro implements Countable
{
	public TextInputMacro( LayoutPart parent )
	{
		super( parent );
	}

	protected static final Map<String, Object> PROPERTYMAP = new HashMap<String, Object>();

	protected FieldPointer m_field;
	protected FieldPointer m_fieldHtml;
	protected FieldPointer m_fieldChecksum;

	String dataLink;

	@Override
	public boolean isDataLink( String dl )
	{
		return dl.equals( dataLink );
	}

	List<CounterMacro> counters;

	@Override
	public void addCounter( CounterMacro cm )
	{
		if( counters == null )
			counters = new ArrayList<CounterMacro>();

		counters.add( cm );
	}

	@Override
	public void init( JspSession js ) throws IMException {}

	@Override
	public void check( JspSession js ) throws IMException
	{
		if( m_field != null && ("external".equals( m_field.m_source.m_stable ) || isInType( "external" )) )
			throw new IMException( "TextAreaInputMacros can not use external-type source or be in external block!" );
	}


	@Override
	public void checkProperties( JspSession js ) throws IMException
	{
		String id = getID();

		if( id == null )
			id = "";
		else
			id = " " + id;

		dataLink = getProperty( "content" );
		if( dataLink == null ) throw new IMException( "Required property \"content\" missing in TextAreaInputMacro" + id + "!" );

		String src = "";
		String fld = dataLink;
		int p = dataLink.indexOf( "_" );
		if( p >= 0 )
		{
			src = dataLink.substring( 0, p );
			fld = dataLink.substring( p + 1 );
		}
		m_field = new FieldPointer( src, fld );
		m_fieldHtml = new FieldPointer( src, fld + "_html" );
		m_fieldChecksum = new FieldPointer( src, fld + "_checksum" );
	}


	@Override
	public String getValue( JspSession js, LayoutDataSource dataSource, String renderID )
	{
		return dataSource.getValue( m_field );
	}


	/**
	 * Gets value for m_fieldHtml
	 *
	 * @param js JspSession
	 * @param dataSource data source
	 *
	 * @return String value in m_fieldHtml
	 */
	public String getHTMLValue( JspSession js, LayoutDataSource dataSource )
	{
		return dataSource.getValue( m_fieldHtml );
	}


	/**
	 * Gets value for m_fieldChecksum
	 *
	 * @param js JspSession
	 * @param dataSource data source
	 *
	 * @return String value in m_fieldChecksum
	 */
	public String getChecksum( JspSession js, LayoutDataSource dataSource )
	{
		return dataSource.getValue( m_fieldChecksum );
	}


	/**
	 * Checks whether the given checksum matches the checksum computed from the plain text value.
	 *
	 * @param value String source data plain text
	 * @param checksum String stored checksum
	 * @return (boolean) flag if the checksum matches the plain text value
	 */
	public static boolean isEquivalent( String value, String checksum )
	{
		// without a checksum or a value there is nothing to compare
		if( checksum == null || value == null )
			return false;

		String currentChecksum = createChecksum( value );

		return checksum.equals( currentChecksum );
	}


	/**
	 * Computes a 10 character checksum of the value, ignoring trailing spaces.
	 */
	public static String createChecksum( String value )
	{
		int i, j, nLength = 10;
		String hashString = "QWERTYUIOPASDFGHJKLZXCVBNM1234567890_";
		int nHashTableSize = hashString.length();

		while( value.endsWith( " " ) )
			value = value.substring( 0, value.length() - 1 );

		int[] nRes = new int[nLength];

		for( i = 0; i < nRes.length; i++ )
		{
			nRes[i] = 0;
		}

		for( i = 0; i < value.length(); i++ )
			for( j = 0; j < nLength; j++ )
			{
				nRes[j] += (i + j + 1) * (i + j + 1) * value.charAt( i ) & 0xFF;
				nRes[j] &= 0xFF;
			}

		String pChecksum = "";
		for( j = 0; j < nLength; j++ )
			pChecksum += hashString.charAt( nRes[j] % nHashTableSize );

		return pChecksum;
	}


	/**
	 * Gets encoded text of m_field
	 * @param js JspSession
	 * @param dataSource data source
	 * @param renderID id for internal usages (subPages, ...)
	 * @return encoded text
	 */
	public String getTextEncoded( JspSession js, LayoutDataSource dataSource, String renderID )
	{
		String value = getValue( js, dataSource, renderID );

		if( value == null )
			value = "";

		if( value.startsWith( "<rich>" ) && value.endsWith( "</rich>" ) )
		{
			value = value.substring( 6, value.length() - 7 );

			// strip all tags from the rich content
			int begin = value.indexOf( '<' );
			int end   = value.indexOf( '>', begin );

			while( begin > -1 && end > -1 )
			{
				value = (begin > 0 ? value.substring( 0, begin ) : "") + (end < value.length() - 1 ? value.substring( end + 1 ) : "");
				begin = value.indexOf( '<' );
				end   = value.indexOf( '>', begin );
			}
		}
		else
			value = Helper.htmlEncode( value );

		return value;
	}



	/**
	 * Gets text of m_field
	 * @param js JspSession
	 * @param dataSource data source
	 * @param renderID id for internal usages (subPages, ...)
	 * @return text
	 */
	@Override
	public String getText( JspSession js, LayoutDataSource dataSource, String renderID )
	{
		return Helper.htmlDecode( getTextEncoded( js, dataSource, renderID ) );
	}

	@Override
	public FieldPointer getFieldPointer()
	{
		return new FieldPointer( m_field );
	}
}
