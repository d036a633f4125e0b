/*
 * Outputs the UI name of the column given by the colid property, styled as a layout title.
 */
package mellevex.layout.macro.label;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

@SuppressWarnings("serial")
public class GenericTitleMacro extends LabelMacro
{
  private static final String COLID = "colid";

  protected String m_sColid;

  public GenericTitleMacro(LayoutPart parent)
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

    m_sColid = getProperty(COLID);
    // Configuration fails early when colid is missing or has no UI name, so getHtml normally finds
    // a name.
    if (m_sColid == null)
    {
      throw new IMException("Required property \"colid\" missing in GenericTitleMacro " + id + "!");
    }

    String name = IMBaseFieldManagerImpl.staticGetUiName(m_sColid);
    if (name == null)
    {
      throw new IMException("No UIName could be found for the colid \"" + m_sColid + "\" in " + getClass().getName() + id + ".");
    }
  }

  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
  {
    // The name is looked up again on every render rather than kept from checkProperties.
    String name = IMBaseFieldManagerImpl.staticGetUiName(m_sColid);
    return name;
  }

  public void init(JspSession js) throws IMException
  {
  }

  public String getStyleClass(OperatingMode operatingMode)
  {
    return "LayoutTitle";
  }

  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new GenericTitleMacro(parent);
  }
}
