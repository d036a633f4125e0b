/*
 * Renders a database field as a type-ahead text box with a hidden list box, whose range is either
 * a list file or another database field. checkProperties must run before getHtml. It reads the
 * range, restricted and casesensitive properties and stores the range kind, TACFG or TADB,
 * together with an identifier that getHtml passes to the onTAChange and onTAFocus handlers.
 * Outside editing mode, or when the field is not editable, the plain stored value is returned.
 * getHtml accepts only a DBLayoutDataSource.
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

public class TypeAheadInputMacro extends GenericDBInputMacro
{
  
  /**
   * These are the two values m_sRangeType can hold after checkProperties; TACFG also makes getHtml
   * pass false as an extra handler argument.
   */
  public static final String TAQUERYDB = "TADB";
  public static final String TAQUERYCFG = "TACFG";
  
  protected static final String RANGE = "range";
  protected static final String RESTRICTED = "restricted";
  protected static final String CASESENSITIVE = "casesensitive";
  
  public TypeAheadInputMacro( LayoutPart parent )
  {
    super( parent );
  }
  
  /**
   * These start empty and are set only by checkProperties; before it has run, getHtml would emit
   * an empty range identifier.
   */
  private String m_sRangeType = "";
  private String m_sRangeID = "";
  private boolean m_brestricted;
  private boolean m_bcaseSensitive;
  
  public void checkProperties( JspSession js ) throws IMException
  {
    super.checkProperties( js );
    // The ID, when present, gets a leading space so it can be appended to the error messages
    // below.
    String id = getID();
    if( id == null )
    {
      id = "";
    }
    else
    {
      id = " " + id;
    }
    String range;
    
    // Only the exact string "true" sets either flag; any other value, or a missing property,
    // leaves it false.
    m_brestricted = "true".equals( getProperty( RESTRICTED ) );
    m_bcaseSensitive = "true".equals( getProperty( CASESENSITIVE ) );
    
    range = getProperty( RANGE );
    if( range == null || range.length() == 0 )
    {
      throw new IMException(
          "The required property \"range\" is missing in "
          + this.getClass().getName() + id );
    }
    // FILE: ranges name a list file, and .lst is added when absent. For example, FILE:codes
    // becomes codes.lst, and a bare FILE: becomes the field ID plus .lst.
    if( range.startsWith( "FILE:" ) )
    {
      m_sRangeType = TAQUERYCFG;
      m_sRangeID = range.substring( 5 );
      // ohne Dateiname wird die Liste nach dem Feld benannt
      if( m_sRangeID.length() < 1 )
        m_sRangeID = m_field.m_sfieldID;
      if( !m_sRangeID.endsWith( ".lst" ) )
        m_sRangeID += ".lst";
    }
    else if( range.startsWith( "DB:" ) )
    {
      // DB: ranges name another field in this macro's context, or this macro's own field when
      // nothing follows the prefix. The stored identifier is that field's composed form input
      // name, not the raw text.
      m_sRangeType = TAQUERYDB;
      m_sRangeID = range.substring( 3 );
      FieldPointer rangeFP = m_field;
      if( m_sRangeID.length() > 0 )
        rangeFP = new FieldPointer( this, m_sRangeID );
      m_sRangeID = new FieldInstancePointer( rangeFP, "x" ).composeFormInputName();
    }
    else
    {
      throw new IMException( "The required property \"range\" is malformed (" +
          range + ") in " + this.getClass().getName() + id );
    }
  }

  public String getHtml( JspSession js, String prefix,
      OperatingMode operatingMode, LayoutDataSource dataSource, String renderID )
  {
    if(!(dataSource instanceof DBLayoutDataSource ))
    {
      throw new RuntimeException();
    }
    DBLayoutDataSource dblds = (DBLayoutDataSource)dataSource;
    // Missing values are read as the empty string.
    String value = dblds.getValue( js, m_field, "" );
    if( operatingMode.equals( EDITING ) &&
        dblds.isEditable( js, m_field ) )
    {
      StringBuffer result = new StringBuffer( "" );
      String fieldName = dblds.getFormInputName( js, m_field );
      boolean isCfg = TAQUERYCFG.equals( m_sRangeType );
      // The input length from the field type sets the default display size and caps maxlength. A
      // maxValueLength property can only lower that cap, and a missing or unparsable one is
      // ignored. Example: type length 40 with maxValueLength 100 gives maxlength 40; with 20 it
      // gives 20.
      final int nLen = IMType.getInputLength( m_field.m_sfieldID, null );
      String dispLen = getProperty( "inputLength", "" + nLen );
      long maxLen = nLen;
      try { maxLen = Long.parseLong( getProperty( "maxValueLength" ) ); } catch( Throwable t ) {}
      maxLen = Math.min( nLen, maxLen );

      // The text box is named qe_ plus the field's form name, and the list box is the form name
      // plus sel. Both call the same handlers with the same field name and range identifier.
      result.append( 
          "<input " +
            "name=\"qe_" + fieldName + "\" " +
            "id=\"qe_" + fieldName + "\" " +
            "value=\"" + value + "\" " +
            " size=\"" + dispLen + "\" " +
            "maxlength=\"" + maxLen + "\" " +
          "onkeyup=\"onTAChange(event, '"+fieldName+"', "+(isCfg?"false, ":"")+"'"+m_sRangeID+"')\" " +
          "onfocus=\"onTAFocus(this, '"+fieldName+"', "+(isCfg?"false, ":"")+"'"+m_sRangeID+"')\" " +
          "onblur=\"onTABlur(this, '"+fieldName+"')\"" +
          "><br>\n<select " +
            "name=\""+fieldName+"sel\" " +
            "id=\""+fieldName+"sel\" " +
            "size=\"11\" " );
          
          // isrestrictive is written only when restricted is set, while iscaseinsensitive is
          // written unless casesensitive is set, so by default the list box is marked
          // case-insensitive.
          if( m_brestricted ) result.append( "isrestrictive=\"true\" " );
          if( !m_bcaseSensitive ) result.append( "iscaseinsensitive=\"true\" " );
          
      // The list box starts hidden and absolutely positioned above other content.
      result.append( "style=\"position:absolute; display:none; z-index:10000;\" " +
          "onchange=\"onTAChange(event, '"+fieldName+"', "+(isCfg?"false, ":"")+"'"+m_sRangeID+"')\" " +
          "onkeyup=\"onTAChange(event, '"+fieldName+"', "+(isCfg?"false, ":"")+"'"+m_sRangeID+"')\" " +
          "onfocus=\"onTAFocus(this, '"+fieldName+"', "+(isCfg?"false, ":"")+"'"+m_sRangeID+"')\" " +
          "onblur=\"onTABlur(this, '"+fieldName+"')\"" +
          ">\n" );

      return result.toString();
    }
    else
      return value;
  }
  
  protected LayoutPart createCloneInstance( LayoutPart parent )
  {
    return new TypeAheadInputMacro( parent );
  }
  
}
