/*
 * Emits an img tag for the image named by the required content property.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

import java.io.File;

@SuppressWarnings("serial")
public class ImageLabelMacro extends LabelMacro
{
  private String src;

  public ImageLabelMacro(LayoutPart parent)
  {
    super(parent);
  }

  public void checkProperties(JspSession js) throws IMException
  {
    src = getProperty("content");
    if (src == null)
    {
      throw new IMException("ImageLabelMacro without content property!");
    }
  }

  public void init(JspSession js) throws IMException
  {
  }

  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
  {
    // A bare file name without a slash becomes /attachment/<name> if DATA/attachment/<name>
    // exists, otherwise /main/data/<name>. A value that contains a slash is used unchanged.
    if (src.indexOf("/")==-1)
    {
      String oldSrc = src;
      // The rewritten path is stored in src itself, so later renders see a slash and skip this
      // lookup.
      src = "/attachment/"+src;
      Helper.DEBUG("ImageLabel", "(1)");
      File file = new File(IMEnvBase.getEnv("DATA")+src);
      if ((file==null) || !file.exists())
      {
        Helper.DEBUG("ImageLabel", "(2)");
        src = "/main/data/"+oldSrc;
      }
    }

    return "<img src=\""+src+"\">";
  }

  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new ImageLabelMacro(parent);
  }
}
