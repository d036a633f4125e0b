/*
 * Shows the institution text from the CONF/institution file, followed on a new line by the
 * session's instname variable when that is set.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

@SuppressWarnings("serial")
public class InstitutionLabelMacro extends LabelMacro
{
  public InstitutionLabelMacro(LayoutPart parent)
  {
    super(parent);
  }


  public void checkProperties(JspSession js) throws IMException
  {
  }

  public void init(JspSession js) throws IMException
  {
  }

  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
  {
    String institution = Helper.readTextFile(IMEnvBase.getEnv("CONF") + "/institution");
    String instName = js.getSessionVariable("instname");
    // Either part may be missing, and when only instname is set it is used alone.
    if (instName != null)
    {
      if (null != institution && !"".equals(institution))
      {
        institution = institution + "\n" + instName;
      }
      else
      {
        institution = instName;
      }
    }

    // A null file read counts as empty, and when both parts are empty the result is the
    // non-breaking space entity instead of encoded text.
    if (null != institution && !"".equals(institution))
    {
      institution = Helper.htmlEncode(institution, false, true);
    }
    else
    {
      institution = "&nbsp";
    }

    return institution;
  }


  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new InstitutionLabelMacro(parent);
  }
}
