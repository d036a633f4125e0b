/*
 * Renders the text property, empty by default, as a full-width block of three table rows. The top,
 * centre and bottom cells use the FieldBlockT, FieldBlockC and FieldBlockB style classes.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

@SuppressWarnings("serial")
public class HeaderLabelMacro extends LabelMacro
{
  private static final String EMPTY_SPACE="";

  private String m_sText;

  public HeaderLabelMacro(LayoutPart parent)
  {
    super(parent);
  }

  public void checkProperties(JspSession js) throws IMException
  {
    String id = getID();
    if (id == null)
    {
      id = "";
    }
    else
    {
      id = " " + id;
    }

    m_sText = getProperty("text", "");
  }


  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
  {
    StringBuffer result = new StringBuffer("<table border=0 cellpadding=0 cellspacing=0 width=100%>\n");
    result.append("<tbody><tr><td class=FieldBlockT></td></tr>\n");
    // m_sText is inserted as given, so markup in the property renders as HTML.
    result.append("<tbody><tr><td class=FieldBlockC>"+m_sText+"</td></tr>\n");
    result.append("<tbody><tr><td class=FieldBlockB></td></tr>\n");
    result.append("</tbody></table>\n");
    return result.toString();
  }

  public void init(JspSession js) throws IMException
  {
  }

  

  /**
   * Always true, so any layout that checks isTight treats this header as tight.
   */
  public boolean isTight()
  {
    return true;
  }

  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new HeaderLabelMacro(parent);
  }
}
