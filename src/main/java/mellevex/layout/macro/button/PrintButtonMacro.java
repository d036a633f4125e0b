/*
 * Renders one print control for a layout. The control prints either a static attachment or a
 * dynamic layout, on the client workstation, on the server, or both. checkProperties reads and
 * validates the configured properties into fields, and it must run before getHtml, which
 * dereferences m_printType and m_contentType. getHtml first checks that the file exists and that
 * every depending column has a value. It then either prints automatically during rendering or
 * emits manual buttons, building the HTML with the put*Button helpers and getServerPrintURL. The
 * data source entry's m_wasPrinted set is state shared across renders: it records file names
 * already printed, so automatic printing happens once per entry and file.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.cache.LayoutCache;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LDSEntry;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Configured entirely through getProperty values; the keys are the constants below, and all
 * parsing of them happens in checkProperties.
 */
public class PrintButtonMacro
    extends ButtonMacro
{
  protected static final String PRINTTYPE       = "printtype";
  protected static final String CONTENTTYPE     = "contenttype";
  protected static final String FILENAME        = "filename";
  protected static final String PREVIEW         = "preview";
  protected static final String AUTOMATIC       = "automatic";
  protected static final String DEPENDINGCOLIDS = "dependingcolids";
  protected static final String DISPLAYBUTTON   = "displaybutton";
  /**
   * Read again at render time rather than cached. Its value is URL-encoded into print page URLs,
   * handed to the server print calls, and used for the printer label.
   */
  public static final String    LPPARAMS        = "lpparams";

  /**
   * After checkProperties succeeds this is exactly "client", "server" or "client&server".
   */
  private String                m_printType;
  /**
   * After checkProperties succeeds this is exactly "static" or "dynamic".
   */
  private String                m_contentType;
  /**
   * Never null or empty after checkProperties. Static content resolves it through
   * AttachmentManager.getAdminFile and dynamic content through LayoutCache.getLayout. It is also
   * the key stored in the entry's m_wasPrinted set.
   */
  private String                m_fileName;
  /**
   * Set only when the property is exactly "yes"; any other value, or no property, leaves it false.
   */
  private boolean               m_isPreview      = false;
  private boolean               m_isAutomatic    = false;
  /**
   * With "auto" the button is added after an "Already printed" notice. With "always" it is added
   * right after an automatic print. Any other value adds it in neither case.
   */
  private String                m_displayButton  = "auto";  // checked values are "auto" and "always"
  /**
   * Stays null when the property is absent. It becomes an empty list when the property has no
   * tokens, and then nothing blocks printing.
   */
  private List<FieldPointer>    m_dependingColids = null;



  public PrintButtonMacro( LayoutPart parent )
  {
    super( parent );
  } // constructor


  /**
   * Nothing to prepare here; all configuration work is done in checkProperties.
   */
  @Override
  public void init( JspSession js )
    throws IMException
  {}



  @Override
  public void checkProperties( JspSession js )
    throws IMException
  {
    // Used only in error messages, with a leading space when an ID exists.
    String id = getID();
    if ( id == null ) { id = ""; }
    else id = " " + id;

    m_printType = getProperty( PRINTTYPE );
    // The checks run in the order print type, content type, file name. The first failure throws,
    // and the later fields keep their previous values.
    if ( m_printType == null )
    {
      throw new IMException( "Required property \"" + PRINTTYPE + "\" missing in RecordButtonMacro" + id + "!" );
    }
    else if ( ! ( "client".equals( m_printType ) || "server".equals( m_printType ) || "client&server".equals( m_printType ) ) )
    {
      throw new IMException( "Illegal value of property \"" + PRINTTYPE + "\": \"" + m_printType + "\" in RecordButtonMacro " + id + "!" );
    }

    m_contentType = getProperty( CONTENTTYPE );
    if ( m_contentType == null )
    {
      throw new IMException( "Required property \"" + CONTENTTYPE + "\" missing in RecordButtonMacro" + id + "!" );
    }
    else if ( ! ( "static".equals( m_contentType ) || "dynamic".equals( m_contentType ) ) )
    {
      throw new IMException( "Illegal value of property \"" + CONTENTTYPE + "\": \"" + m_contentType + "\" in RecordButtonMacro " + id + "!" );
    }

    m_fileName = getProperty( FILENAME );
    if ( m_fileName == null || "".equals( m_fileName ) )
    {
      throw new IMException( "Required property \"" + FILENAME + "\" missing in RecordButtonMacro" + id + "!" );
    }
    
    String preview = getProperty( PREVIEW );
    if ( "yes".equals( preview ) )
    {
      m_isPreview = true;
    }
    
    String automatic = getProperty( AUTOMATIC );
    if ( "yes".equals( automatic ) )
    {
      m_isAutomatic = true;
    }

    String display = getProperty( DISPLAYBUTTON );
    // A missing or empty property keeps the default "auto"; any other text is stored unchecked.
    if ( display != null && ! "".equals( display ) ) m_displayButton = display;
    
    String colids = getProperty( DEPENDINGCOLIDS );
    // Split on ";", and StringTokenizer skips empty tokens. For example "a;b" gives two pointers,
    // while ";;" gives an empty list.
    if ( colids != null )
    {
      m_dependingColids = new ArrayList<FieldPointer>();
      StringTokenizer st = new StringTokenizer( colids, ";" );
      while ( st.hasMoreTokens() )
      {
        m_dependingColids.add( new FieldPointer( this, st.nextToken() ) );
      }
    }
  } // checkProperties
  
  
  /**
   * Returns "" for a null or empty value. Otherwise it returns "&lpparams=" plus the UTF-8
   * URL-encoded value, ready to append to a query string that already has parameters.
   */
  private static String getLpParamsURLPart( String lpParams )
  {
    String result = "";
    if (lpParams != null && lpParams.length() > 0)
    {
      result = "&"+LPPARAMS+"=" + Helper.URLEncodeUTF8(lpParams);
    }
    return result;
  }
  
  
  private String getLpParamsURLPart()
  {
    return getLpParamsURLPart(getProperty(LPPARAMS));
  }
  
  
  /**
   * Points printStatic.jsp at the file with cPrintType=server and inserts the file name as it
   * stands. The preview paths open this URL directly, while the non-preview paths URL-encode it
   * into printServer.jsp's cPrintURL.
   */
  private String getServerPrintURL()
  {
    return
        "/scheduler/printStatic.jsp?cFileName="+m_fileName+"&cPrintType=server"+getLpParamsURLPart();
  }
  
  
  /**
   * "client" selects the client button; both "server" and "client&server" select the server
   * button. Only the automatic branch of getHtml calls this.
   */
  private String putStaticButton( BrowserInfo browserInfo, Session session, String lpParams )
  {
    if ( m_printType.equals( "client" ) ) return putClientStaticButton( browserInfo );
    else return putServerStaticButton( browserInfo, session, lpParams );
  }
  
  
  /**
   * A non-image file opens in the attachment viewer window "PopUpScan". An image opens
   * printStatic.jsp with cPrintType=client. The preview flag is not applied here.
   */
  private String putClientStaticButton( BrowserInfo browserInfo )
  {
    StringBuffer result = new StringBuffer( 1024 );
    if ( ! AttachmentManager.isImage( m_fileName ) )
    {
      result.append( "<A HREF=\"#\" onclick=\"window.open( '/cases/showattachment.jsp?cFileName=" + m_fileName + "', 'PopUpScan', 'resizable=yes,width=1024,height=768'); return false;\"> ");
      result.append( JSHelper.getJsButton( browserInfo, "printWorkstation", LocalizedMessage.getSimpleMessage( "ALT_TEXT_PRINT_WORKSTATION" )));
      result.append( "</A>&nbsp;");
    }
    else
    {
      String url = "/scheduler/printStatic.jsp?cFileName=" + m_fileName + "&cPrintType=client";
      result.append( "<A HREF='#' onClick=\"window.open('"+url+"', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=1024, height=768'); return false;\"> ");
      result.append( JSHelper.getJsButton( browserInfo, "printWorkstation", LocalizedMessage.getSimpleMessage( "ALT_TEXT_PRINT_WORKSTATION" )));
      result.append( "</A>");
    }
    return result.toString();
  }
  
  /**
   * Picks one of three pages. A PDF goes to printPdf.jsp with its full admin path URL-encoded plus
   * lpparams. Without preview, printServer.jsp receives the encoded server print URL in a 200x50
   * window. With preview, printStatic opens directly with cPreview=yes at full size. The lpParams
   * argument feeds only the printer label; the URLs read the property again.
   */
  private String putServerStaticButton( BrowserInfo browserInfo, Session session, String lpParams )
  {
    StringBuffer result = new StringBuffer( 1024 );
    if ( AttachmentManager.isPdf( m_fileName ) )
    {
      String fullFileName = Helper.URLEncodeUTF8( AttachmentManager.getAdminFile( m_fileName ) );
      String url = "/scheduler/printPdf.jsp?cFileName=" + fullFileName + this.getLpParamsURLPart();
      result.append( "<A HREF='#' onClick=\"window.open('"+url+"', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=200, height=50'); return false;\"> ");
    }
    else if ( ! m_isPreview )
    {
      String url =
          "/scheduler/printServer.jsp?cPrintURL="+
          Helper.URLEncodeUTF8( getServerPrintURL() );
      result.append( "<A HREF='#' onClick=\"window.open('" + url + "', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=200, height=50'); return false;\"> ");
    }
    else
    {
      String url = getServerPrintURL();
      url += "&cPreview=yes";
      result.append( "<A HREF='#' onClick=\"window.open('"+url+"', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=1024, height=768'); return false;\"> ");
    }
    result.append( JSHelper.getJsButton( browserInfo, "printServer", "Print on" + AttachmentManager.getPrinterInfoOnButton( session, lpParams )));
    result.append( "</A>" );
    return result.toString();
  }
  
  
  /**
   * Same print type mapping as putStaticButton: "client" selects the client button, every other
   * type the server button.
   */
  private String putDynamicButton( BrowserInfo browserInfo, Session session, String lpParams )
  {
    if ( m_printType.equals( "client" ) ) return putClientDynamicButton( browserInfo );
    else return putServerDynamicButton( browserInfo, session, lpParams );
  }
  
  
  /**
   * lpPart becomes a JavaScript argument: the literal false when the property is absent, otherwise
   * the raw value in single quotes. The preview flag travels as 'yes' or 'no'.
   */
  private String putServerDynamicButton( BrowserInfo browserInfo, Session session, String lpParams )
  {
    StringBuffer result = new StringBuffer( 1024 );
    String lpPart = "false";
    String lpparams = getProperty( LPPARAMS );
    if ( lpparams != null ) lpPart = "'" + lpparams + "'";
    result.append( "<A HREF=\"javascript:doPopupSubmit(self.document.saveForm,'Print','server','" + m_fileName + "','" + ( m_isPreview ? "yes" : "no" ) + "', " + lpPart + ");\"> ");
    result.append( JSHelper.getJsButton( browserInfo, "printServer",  "Print on" + AttachmentManager.getPrinterInfoOnButton( session, lpParams )));
    result.append( "</a>" );
    return result.toString();
  } // putServerDynamicButton
  
  
  /**
   * Always sends 'no' as the preview argument, whereas the manual client button in getHtml passes
   * m_isPreview.
   */
  private String putClientDynamicButton( BrowserInfo browserInfo )
  {
    StringBuffer result = new StringBuffer( 1024 );
    result.append( "<A HREF=\"javascript:doPopupSubmit(self.document.saveForm,'Print','client','" + m_fileName + "','no');\"> ");
    result.append( JSHelper.getJsButton( browserInfo, "printWorkstation", LocalizedMessage.getSimpleMessage( "ALT_TEXT_PRINT_WORKSTATION" )));
    result.append( "</A>");
    return result.toString();
  } // putClientDynamicButton


  @Override
  public String getHtml( JspSession js, String prefix, OperatingMode operatingMode,
      LayoutDataSource dataSource, String renderID )
  {
    StringBuffer result = new StringBuffer( 1024 );
    // The data source must be a DBLayoutDataSource, or this cast throws ClassCastException.
    DBLayoutDataSource ds = (DBLayoutDataSource) dataSource;
    
    boolean fileExists = false;
    
    // A static file counts as present when getAdminFile resolves it. A dynamic layout counts as
    // present when LayoutCache loads it, and any Throwable from that load counts as absent.
    if ( "static".equals( m_contentType ) )
    {
      fileExists = AttachmentManager.getAdminFile( m_fileName ) != null;
    }
    else
    {
      try
      {
        fileExists = LayoutCache.getLayout( js, null, m_fileName ) != null;
      }
      catch ( Throwable ignore )
      {}
    }
    
    // A missing file yields only the "Not Present" text, with no button and no printing.
    if ( ! fileExists )
    {
      result.append( prefix + "Not Present&nbsp;" );
    }
    else
    {
      String lpparams = getProperty( LPPARAMS );
      
      // Becomes false as soon as one depending column is null or empty. For example, with colids
      // "a;b", a="1" and b="", the loop stops at b and the result is false. Only the dynamic
      // branches consult this flag.
      boolean isPrintable = true;
      if ( m_dependingColids != null )
      {
        for ( int i = 0; i < m_dependingColids.size(); i ++ )
        {
          String value = ds.getValue( m_dependingColids.get( i ) );
          if ( value == null || "".equals( value ) )
          {
            isPrintable = false;
            break;
          }
        }
      }
      
      // Automatic mode prints while the page renders. It is guarded by the entry's m_wasPrinted
      // set, so a repeated render of the same entry shows a notice instead of printing again.
      if (m_isAutomatic)
      {
        LDSEntry entry = ds.getEntry();
        if ( "static".equals( m_contentType ) )
        {
          // In automatic server mode, static files can be printed only when they are images or
          // PDFs. Any other file gets the disabled ".d" button and nothing is printed.
          if ( m_printType.equals( "server" ) && ! AttachmentManager.isImage( m_fileName ) && ! AttachmentManager.isPdf( m_fileName ) )
          {
            result.append( JSHelper.getJsButton( js.m_browserInfo, "printServer.d", LocalizedMessage.getSimpleMessage( "ALT_TEXT_PRINT_NOT_POSSIBLE" )));
            result.append( "&nbsp;" );
          }
          else
          {
            // An already printed file gets a notice, plus a manual button when m_displayButton is
            // "auto".
            if ( entry.m_wasPrinted.contains( m_fileName ) )
            {
              result.append(prefix + "Already printed");
              if ("auto".equals(m_displayButton))
              {
                result.append( this.putStaticButton( js.m_browserInfo, js.m_session, lpparams ) );
              }
            }
            else
            {
              // Server printing sends a PDF through printPDF with its full admin path and anything
              // else through printHTML of getServerPrintURL. The entry is marked as printed only
              // when the call returns. A thrown exception is logged and leaves printError null and
              // the entry unmarked, so a later render tries again.
              if ( m_printType.equals( "server" ) )
              {
                String printError = null;
                if ( AttachmentManager.isPdf( m_fileName ) )
                {
                  try
                  {
                    String fullFileName = AttachmentManager.getAdminFile( m_fileName );
                    printError = AttachmentManager.printPDF( fullFileName, js.m_session, lpparams );
                    entry.m_wasPrinted.add( m_fileName );
                  }
                  catch ( Throwable e )
                  {
                    Helper.ERRORLOG( "PrintButtonMacro.getHtml", Helper.toString( e ) );
                  }
                }
                else
                {
                  String printURL = this.getServerPrintURL();
                  try
                  {
                    printError = AttachmentManager.printHTML( printURL, js.m_session, lpparams, null );
                    entry.m_wasPrinted.add( m_fileName );
                  }
                  catch ( Throwable e )
                  {
                    Helper.ERRORLOG( "PrintButtonMacro.getHtml", Helper.toString( e ) );
                  }
                }
                // A non-empty printError string selects the error text; null or "" selects the
                // done text.
                if ( printError != null && ! "".equals( printError ) )
                {
                  result.append(prefix + "Server Print Error: " + printError );
                }
                else
                {
                  result.append(prefix + "Printing on Server Done");
                }
              }
              else
              {
                // This path handles print types other than "server". Here "printing" means
                // emitting an inline script that opens the window on page load, and the entry is
                // marked as printed as soon as that script is written.
                result.append(prefix + "Printing on Client");
                result.append( " <SCRIPT language=\"JavaScript\">" );
                if ( ! AttachmentManager.isImage( m_fileName ) )
                {
                  result.append( "window.open( '/cases/showattachment.jsp?cFileName=" + m_fileName + "', 'PopUpScan', 'resizable=yes,width=1024,height=768');" );
                  entry.m_wasPrinted.add( m_fileName );
                }
                else
                {
                  String url = "/scheduler/printStatic.jsp?cFileName=" + m_fileName + "&cPrintType=client";
                  result.append( "window.open('"+url+"', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=1024, height=768');" );
                  entry.m_wasPrinted.add( m_fileName );
                }
                result.append( "</SCRIPT>" );
              } // if server
              // With "always", a manual button follows even the first automatic print.
              if ( "always".equals( m_displayButton ) )
              {
                result.append( this.putStaticButton( js.m_browserInfo, js.m_session, lpparams ) );
              }
            } // if not already printed
          } // if static and printable
        }
        else
        {
          // dynamic
          if ( isPrintable )
          {
            if ( entry.m_wasPrinted.contains( m_fileName ) )
            {
              result.append(prefix + "Already printed");
              if ("auto".equals(m_displayButton))
              {
                result.append( this.putDynamicButton( js.m_browserInfo, js.m_session, lpparams ) );
              }
            }
            else
            {
              if ( "server".equals( m_printType ) )
              {
                String printError = null;
                // The server prints the current page itself, requested with cOp=Print and
                // cPrintOnly=yes. The current entry is passed to printHTML along with it.
                String thisPage = js.m_request.getRequestURI();
                String printURL = thisPage + "?cOp=Print&cFileName=" + m_fileName + "&cPrintType=server&cPrintOnly=yes";
                
                try
                {
                  printError = AttachmentManager.printHTML( printURL, js.m_session, lpparams, ds.getEntry() );
                  entry.m_wasPrinted.add( m_fileName );
                }
                catch ( Throwable e )
                {
                  Helper.ERRORLOG( "PrintButtonMacro.getHtml", Helper.toString( e ) );
                }
                if ( printError != null && ! "".equals( printError ) )
                {
                  result.append(prefix + "Server Print Error: " + printError );
                }
                else
                {
                  result.append(prefix + "Printing on Server Done");
                }
              }
              else
              {
                // printType Client
                result.append(prefix + "Printing on Client");
                // Dynamic client printing registers the popup submit with the root layout part
                // instead of writing an inline script.
                this.getRoot().addJSCommand( "doPopupSubmit(self.document.saveForm,'Print','client','" + m_fileName + "','no');" );
                entry.m_wasPrinted.add( m_fileName );
              }
              if ( "always".equals( m_displayButton ) )
              {
                result.append( this.putDynamicButton( js.m_browserInfo, js.m_session, lpparams ) );
              }
            } // if not already printed
          }
          else
          {
            // Dynamic automatic printing waits until every depending column has a value.
            result.append(prefix + "Waiting for Data");
          }
        }
      }
      else
      {
        // not automatic
        if ( m_printType.equals( "client" ) || m_printType.equals( "client&server" ) )
        {
          // Manual mode produces a client button for "client" and "client&server", and then a
          // server button for "server" and "client&server", so "client&server" renders both side
          // by side. Static non-image files open the attachment viewer whatever the preview flag
          // says.
          if ( "static".equals( m_contentType ) && ! AttachmentManager.isImage( m_fileName ) )
          {
            result.append( "<A HREF=\"#\" onclick=\"window.open( '/cases/showattachment.jsp?cFileName=" + m_fileName + "', 'PopUpScan', 'resizable=yes,width=1024,height=768'); return false;\"> ");
            result.append( JSHelper.getJsButton( js.m_browserInfo, "printWorkstation", LocalizedMessage.getSimpleMessage( "ALT_TEXT_PRINT_WORKSTATION" )));
            result.append( "</A>&nbsp;");
          }
          else if ( ! isPrintable && "dynamic".equals( m_contentType ) )
          {
            // The ".d" variant is shown with the waiting text while a depending column is still
            // empty.
            result.append( JSHelper.getJsButton( js.m_browserInfo, "printWorkstation.d", LocalizedMessage.getSimpleMessage( "ALT_TEXT_WAITING_FOR_DATA" )));
            result.append( "&nbsp;&nbsp;" );
          }
          else
          {
            // Unlike putClientStaticButton, this path appends cPreview=yes when preview is
            // configured.
            if ( "static".equals( m_contentType ) )
            {
              String url = "/scheduler/printStatic.jsp?cFileName=" + m_fileName + "&cPrintType=client";
              if ( m_isPreview ) url += "&cPreview=yes";
              result.append( prefix + "<A HREF='#' onClick=\"window.open('"+url+"', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=1024, height=768'); return false;\"> ");
            }
            else
            {
              result.append( prefix + "<A HREF=\"javascript:doPopupSubmit(self.document.saveForm,'Print','client','" + m_fileName + "','" + ( m_isPreview ? "yes" : "no" ) + "');\"> ");
            }
            result.append( JSHelper.getJsButton( js.m_browserInfo, "printWorkstation", LocalizedMessage.getSimpleMessage( "ALT_TEXT_PRINT_WORKSTATION" )));
            result.append( "</a>&nbsp;");
          }
        }
        
        // The server half runs independently of the client half above, so for "client&server" its
        // markup is appended after the client button.
        if ( m_printType.equals( "server" ) || m_printType.equals( "client&server" ) )
        {
          // Static files that are neither images nor PDFs cannot be printed on the server, so a
          // disabled button is shown instead.
          if ( "static".equals( m_contentType ) && ! AttachmentManager.isImage( m_fileName ) && ! AttachmentManager.isPdf( m_fileName ) )
          {
            result.append( JSHelper.getJsButton( js.m_browserInfo, "printServer.d", LocalizedMessage.getSimpleMessage( "ALT_TEXT_PRINT_NOT_POSSIBLE" )));
            result.append( "&nbsp;" );
          }
          else if ( ! isPrintable && "dynamic".equals( m_contentType ) )
          {
            result.append( JSHelper.getJsButton( js.m_browserInfo, "printServer.d", LocalizedMessage.getSimpleMessage( "ALT_TEXT_WAITING_FOR_DATA" )));
            result.append( "&nbsp;" );
          }
          else
          {
            if ( "static".equals( m_contentType ) )
            {
              // The full admin path is URL-encoded into printPdf.jsp. This window opens at
              // 1024x768, whereas putServerStaticButton uses 200x50 for PDFs.
              if ( AttachmentManager.isPdf( m_fileName ) )
              {
                String fullFileName = Helper.URLEncodeUTF8( AttachmentManager.getAdminFile( m_fileName ) );
                String url = "/scheduler/printPdf.jsp?cFileName=" + fullFileName + this.getLpParamsURLPart();
                result.append( prefix + "<A HREF='#' onClick=\"window.open('"+url+"', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=1024, height=768'); return false;\"> ");
              }
              else if ( ! m_isPreview )
              {
                // Without preview, printServer.jsp receives the server print URL encoded as a
                // single cPrintURL parameter.
                String printURL = this.getServerPrintURL();
                String url = "/scheduler/printServer.jsp?cPrintURL="+Helper.URLEncodeUTF8( printURL );
                result.append( prefix + "<A HREF='#' onClick=\"window.open('"+url+"', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=200, height=50'); return false;\"> ");
              }
              else
              {
                String url = this.getServerPrintURL();
                url+="&cPreview=yes";
                result.append(prefix +"<A HREF='#' onClick=\"window.open('"+url+"', 'printStatic', 'toolbar=no,location=no,status=no,menubar=no,scrollbars=yes,resizable=yes, width=1024, height=768'); return false;\"> ");
              }
            }
            else
            {
              // Builds the same false or quoted lpparams argument as putServerDynamicButton.
              String lpPart = "false";
              if ( lpparams != null ) lpPart = "'" + lpparams + "'";
              result.append(prefix +"<A HREF=\"javascript:doPopupSubmit(self.document.saveForm,'Print','server','" + m_fileName + "','" + (m_isPreview? "yes":"no") + "', " + lpPart + ");\"> ");
            }
            // The label is "Print on" followed by whatever printer text AttachmentManager supplies
            // for this session and lpparams.
            result.append( JSHelper.getJsButton( js.m_browserInfo, "printServer",  "Print on" + AttachmentManager.getPrinterInfoOnButton( js.m_session, lpparams )));
            result.append( "</a>" );
          }
        }
      } // if not automatic
    } // if file present
    return result.toString();
  } // getHtml


  /**
   * Returns a fresh instance bound to the given parent; this class's fields keep their defaults
   * until checkProperties runs on it.
   */
  @Override
  protected LayoutPart createCloneInstance( LayoutPart parent )
  {
    return new PrintButtonMacro( parent );
  }

} // class PrintButtonMacro
