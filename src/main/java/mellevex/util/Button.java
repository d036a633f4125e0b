/*
 * Builds HTML snippets for buttons and images. The static helpers emit script calls to client-side
 * functions such as getImage, getButton and getInputButton. For the Lynx text browser they emit
 * plain submit inputs instead, or nothing at all for images. An instance holds either ready markup
 * or a URL, image and alt text, which getPrintable turns into an anchor. The print methods only
 * raise a deprecation warning.
 */
package mellevex.util;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;
import com.calretro.pacs.services.usermanager.client.Session;

import java.io.IOException;
import java.io.PrintWriter;

public class Button {
  String m_url, m_jsFunction, m_img, m_alt;
  private boolean m_handlesResolution = false;
  private String m_printable = null;


  public static void printJsButton( Session session, String url, String target ) throws IOException {
    Helper.deprecationWarning();
  }

  public static String getJsImage( BrowserInfo browserInfo, String image, int width, int height, String align ) {
    return getJsImage2( browserInfo, "/art/b/" + image, width, height, align );
  }

  public static String getJsImage2( BrowserInfo browserInfo, String image, int width, int height, String align ) {
    // A null browserInfo counts as a script-capable browser; Lynx gets nothing because it runs no
    // scripts.
    if ( browserInfo != null && browserInfo.isLynx() ) {
      return "";
    }
    return "<script language=\"JavaScript\">getImage(\"" + image + "\", " + width
             + ", " + height + ", \"" + align + "\");</script>";
  }

  public static String getJsButton(BrowserInfo bi, String name, String mode) {
    // Unlike getJsImage2, bi must not be null here. In the Lynx branch mode is appended raw inside
    // the tag as attribute text.
    if( !bi.isLynx() ) {
      return "<script language=\"JavaScript\">getButton(\"" + name + "\", \"" + mode + "\");</script>";
    }
    else {
      return "<input type=\"submit\" name=\"" + name + "\"" + mode + ">";
    }
  }

  public static void printJsInputButton(BrowserInfo bi, String image, String name, String value) throws IOException {
    Helper.deprecationWarning();
  }

  public static String getJsInputButton(BrowserInfo bi, String image, String name, String value) {
    return getJsInputButton( bi, image, name, value, null );
  }


  public static String getJsInputButton(BrowserInfo bi, String image, String name, String value, String name_mlf) {
    if( !bi.isLynx() ) {
      // name_mlf becomes a fourth script argument only when it is not null.
      return ("<script language=\"JavaScript\">getInputButton(\"" + image
             + "\", \"" + name + "\", \"" + value + "\"" + ( name_mlf == null ? "" : ", \"" + name_mlf + "\"" ) + ");</script>");
    }
    else
      return "<input type=\"submit\" name=\"" + name + "\" value=\"" + value + "\">";
  }

  
  public Button(String url, String image, String alttext) {
    m_url = url;
    m_img = image;
    m_alt = alttext;
  }


  @Deprecated
  public Button(String url, String image, String alttext, boolean handlesResolution) {
    m_url = url;
    m_img = image;
    m_alt = alttext;
    m_handlesResolution = handlesResolution;
  }


  /**
   * Markup given here is returned verbatim by getPrintable, and the other fields stay unset.
   */
  public Button( String printable ) {
    m_printable = printable;
  }


  public void print( PrintWriter out ) throws IOException {
    Helper.deprecationWarning();
  }


  public String getPrintable() {
    if ( m_printable != null )
      return m_printable;

    // When m_jsFunction is set, a click handler and pointer cursor replace the href.
    String targetPart =
      ( m_jsFunction != null )
        ? ( "style='cursor:pointer;' onclick=\"" + m_jsFunction + "\"" )
        : ( "href=\"" + m_url + "\"" );
    // With m_handlesResolution, the alt text goes to the status bar and the image to a getButton
    // script; otherwise JSHelper builds a localized button.
    return m_handlesResolution
      ? ("<A " + targetPart + " onMouseOver=\"window.status='" + m_alt
         + "'; return true;\"><script language=\"JavaScript\">getButton(\""
         + m_img + "\", \"\")</script></A>")
      : ( "<A " + targetPart + ">" + JSHelper.getJsLocalizedButton(m_img, m_alt, false) + "</A>" );
  }

}
