/*
 * Shows the current server time as a date, a time or both, chosen by the DTType property (default
 * "DA"). The result is formatted through the DA_TM type's display for the session.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class CurrentDTLabelMacro extends LabelMacro
{
  public CurrentDTLabelMacro(LayoutPart parent)
  {
    super(parent);
  }

  protected static final Map<String, Object> PROPERTYMAP = new HashMap<>();

  private String type;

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

    type = getProperty("DTType", "DA");
  }

  public void init(JspSession js) throws IMException
  {
  }

  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
  {
    // One timestamp feeds both parts so that date and time agree. A type starting with DA fills
    // the date and one ending with TM fills the time, so "DA_TM" gives both, "TM" gives only the
    // time, and the unused part is passed as an empty string.
    long time = System.currentTimeMillis();
    String recDate = type.startsWith("DA") ? Helper.longToDate(time) : "";
    String recTime = type.endsWith("TM") ? Helper.longToTime(time) : "";
    
    return ((IMTypeDA_TM) IMType.getTypeFor("DA_TM")).displayTextFromTypes(js.m_session, recDate, recTime);
  }

  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new CurrentDTLabelMacro(parent);
  }
}
