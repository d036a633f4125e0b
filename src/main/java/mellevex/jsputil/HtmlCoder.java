package mellevex.jsputil;

import java.util.HashMap;
import java.util.Map;

/**
 * This class encode/decode html strings.
 * It supports all ASCII codes between 0-255 (like &#36;), named codes (like &quot;) it also translates some
 * usual chars to html codes like '>'|'<'.
 * 
 */
public class HtmlCoder
{
  // For speed only.
  static Map<String, Character> htmlDecoder = new HashMap<String, Character>();
  /**
   * Indexed by char code 0-255. Printable ASCII maps to itself, except the markup characters
   * replaced below; other codes become numeric references.
   */
  static String[] htmlEncoder = new String[256];
  static String[] htmlEncoderNbsp = new String[256];
  static String[] htmlEncoderBr = new String[256];
  static String[] htmlEncoderNbspAndBr = new String[256];

  /*
   * Initialize the coding tables.
   */
  static
  {
    for ( int i = 0; i < htmlEncoder.length; i++ )
    {
      htmlEncoder[i] = "&#" + i + ";";
    }
    for ( int i = 32; i < 127; i++ )
      // Yes lets do the rest!
      htmlEncoder[i] = String.valueOf( (char)i );

    // Now lets add the HTML versions.
    htmlEncoder['"'] = "&quot;";
    htmlEncoder['\''] = "&#39;";
    htmlEncoder['&'] = "&amp;";
    htmlEncoder['<'] = "&lt;";
    htmlEncoder['>'] = "&gt;";

    htmlDecoder.put( "&quot;", Character.valueOf( '"' ) );
    htmlDecoder.put( "&amp;", Character.valueOf( '&' ) );
    htmlDecoder.put( "&#39;", Character.valueOf( '\'' ) );
    htmlDecoder.put( "&apos;", Character.valueOf( '\'' ) );
    htmlDecoder.put( "&lt;", Character.valueOf( '<' ) );
    htmlDecoder.put( "&gt;", Character.valueOf( '>' ) );
    htmlDecoder.put( "&nbsp;", Character.valueOf( ' ' ) );
    
    // Variant tables differ from the base table only at newline (10), which becomes <BR>, and at
    // space (32), which becomes &nbsp;.
    for ( int i = 0; i < htmlEncoder.length; i++ )
    {
      if ( i == 10)
      {
        htmlEncoderNbsp[10] = htmlEncoder[10];
        htmlEncoderBr[10] = "<BR>";
        htmlEncoderNbspAndBr[10] = "<BR>";
      }
      else if (i == 32)
      {
        htmlEncoderBr[32] = htmlEncoder[32];
        htmlEncoderNbsp[32] = "&nbsp;";
        htmlEncoderNbspAndBr[32] = "&nbsp;";
      }
      else
      {
        htmlEncoderNbspAndBr[i] = htmlEncoderBr[i] = htmlEncoderNbsp[i] = htmlEncoder[i];          
      }
    }
  }

  /**
   * Encode a string to html code.
   * Uses ISO/IEC 8859-1 character decoding. 
   * @param source The string to encode.
   * @return The original string converted to html codes.
   */
  public static String htmlEncode( String source )
  {
    return htmlEncode( source, htmlEncoder );
  }
   
  /**
   * Encode a string to html code.
   * Uses ISO/IEC 8859-1 character decoding. 
   * @param source The string to encode.
   * @param nBsp True to change spaces to &nbsp; sequences, useful for strings that are inside divs.
   * @return The original string converted to html codes.
   */
  public static String htmlEncode( String source, boolean nBSp )
  {
    String[] codeTable = ( nBSp ? htmlEncoderNbsp : htmlEncoder );
    return htmlEncode( source, codeTable );
  }

  /**
   * Encode a string to html code.
   * Uses ISO/IEC 8859-1 character decoding. 
   * @param source The string to encode.
   * @param nBsp True to change spaces to &nbsp; sequences, useful for strings that are inside divs.
   * @param bR True to change \n to <BR> characters, useful for memo text fields.
   * @return The original string converted to html codes.
   */
  public static String htmlEncode( String source, boolean nBSp, boolean bR )
  {
    String[] codeTable = ( htmlEncoder );
    if ( nBSp )
    {
      if ( bR )
        codeTable = htmlEncoderNbspAndBr;
      else
        codeTable = htmlEncoderNbsp;
    } else if ( bR )
      codeTable = htmlEncoderBr;
    return htmlEncode( source, codeTable );
  }
  
  /**
   * Decodes a string from html codes to string.
   * @param source The string to decode.
   * @return The original string with html codes converted back to characters.
   */
  public static String htmlDecode( String source )
  {
    return htmlDecode( source, htmlDecoder );
  }

  /*
   * Does the actual decoding.
   */
  private static String htmlDecode( String source, Map<String, Character> codeTable )
  {
    if ( source == null) return "";
    int nextCode = source.indexOf( '&' );
    int ncEnd = source.indexOf( ';', nextCode );
    while ( nextCode > -1 )
    {
      try
      {
        String codeStr = source.substring( nextCode + 1, ncEnd );
        Character c = ' ';
        if ( codeTable.containsKey( "&" + codeStr + ";" ) )
        {
          c = codeTable.get( "&"+codeStr+";" ).charValue();
        } else
        {
          if ( codeStr.startsWith( "#" ) )
          {
            int code = Integer.parseInt( codeStr.substring( 1 ) );
            c = Character.valueOf( (char)code );
          }
        }
        source = ( nextCode == 0 ? "" : source.substring( 0, nextCode ) )
            + c + ( ncEnd == source.length() - 1 ? "" : source.substring( ncEnd + 1 ) );
      } catch ( NumberFormatException | IndexOutOfBoundsException ncf )
      { // Do nothing.
      }
      nextCode = source.indexOf( '&', nextCode + 1 );
      ncEnd = source.indexOf( ';', nextCode );
    }
    return source;
  }

  private static String htmlEncode( String source, String[] codeTable )
  {
    if (source == null) return "";
    StringBuffer codedSource = new StringBuffer();
    for ( int i = 0; i < source.length(); i++ )
    {
      char c = source.charAt( i );
      if ( c >= 256 )
      {
        codedSource.append( "&#" + (int)c + ";" );
      } else
      {
        // Characters 256 and above are written as numeric references above; this line only sees
        // codes below 256.
        codedSource.append( codeTable[c] );
      }
    }

    return codedSource.toString();
  }

}
