/*
 * Prints the picSum session variable as the key image count, with "0" as the default.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;

@SuppressWarnings("serial")
public class KeyImagesCounterMacro extends LabelMacro
{
  public KeyImagesCounterMacro(LayoutPart parent)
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
    // The data source and operating mode are ignored, so every render in the session shows the
    // same count.
    return js.getSessionVariable("picSum", "0");
  }

  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new KeyImagesCounterMacro(parent);
  }
}
