/*
 * Embeds an iframe that loads the attachments page for the current study, passing the study value,
 * the session ID and the referring host taken from the request; the width and height properties
 * set the frame's inline style.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;

/**
 * AttachmentsLabelMacro:
 * stellt die AttachmentTabelle mittels JSP in der Maske dar.
 */
public class AttachmentsLabelMacro
  extends LabelMacro
{

  public static final String HEIGHT = "height";

  public AttachmentsLabelMacro( LayoutPart parent )
  {
    super( parent );
  }

  private String m_sWidth;
  private String m_sHeight;

  @Override
  public void checkProperties( JspSession js )
    throws IMException
  {
    // Values are kept as given; a null or empty one leaves that style part out.
    m_sWidth = getProperty( "width" );
    m_sHeight = getProperty( "height" );
  }

  @Override
  public void init( JspSession js )
    throws IMException
  {
  }

  @Override
  public String getHtml( JspSession js, String prefix,
    OperatingMode operatingMode, LayoutDataSource dataSource,
    String renderID )
  {
    String styiuid = dataSource.getValue( js, new FieldPointer( "Dcstudy", "SYUI" ) );

    // The study value is read from Dcstudy first and falls back to database when empty; if it is
    // still null, a space and an HTML comment replace the frame.
    if( styiuid == null || styiuid.length() == 0 )
      styiuid = dataSource.getValue( js, new FieldPointer( "database", "SYUI" ) );

    if( styiuid == null )
      return "&nbsp;<!--studyiuid not found-->";

    String stylePart = "";

    // Each part is built with a leading semicolon, which is stripped once at the end. For example,
    // width 100% and height 300px give style="width:100%;height:300px".
    if( m_sWidth != null && m_sWidth.length() > 0 )
      stylePart = ";width:" + m_sWidth;
    if( m_sHeight != null && m_sHeight.length() > 0 )
      stylePart += ";height:" + m_sHeight;
    if( stylePart.length() > 0 )
      stylePart = " style=\"" + stylePart.substring( 1 ) + "\"";

    // Without RefererHost the URL starts with /cases and is resolved against the current server.
    String host = js.getRequestVal("RefererHost", "");
    return "<iframe " + stylePart + "src=\"" + host + "/cases/attachments.jsp"
      + "?cStudy=" + styiuid
      + "&cIntegrated=true"
      + "&isInIframe=true"
      + "&sessionid=" + js.m_session.getSessionId()
      + "\"></iframe>";
  }

  protected LayoutPart createCloneInstance( LayoutPart parent )
  {
    return new AttachmentsLabelMacro( parent );
  }

}
