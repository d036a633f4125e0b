/*
 * Displays a date and time read from two fields of one data source, named by the content property
 * in the form source_dateField+timeField. checkProperties parses that property once into the two
 * field pointers. getHtml reads them on each render, joins them with an underscore and formats the
 * result with the DA_TM type.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class DateTimeLabelMacro extends LabelMacro
{
  public DateTimeLabelMacro(LayoutPart parent)
  {
    super(parent);
  }

  protected static final Map<String, Object> PROPERTYMAP = new HashMap<>();

  public FieldPointer dateField;
  public FieldPointer timeField;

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

    String datalink = getProperty("content");
    if (datalink == null)
    {
      throw new IMException("Required property \"content\" missing in DateTimeLabelMacro" + id + "!");
    }
    // Only the first underscore splits the source from the fields, so "src_d+t" gives source
    // "src", date field "d" and time field "t". Any later underscores stay in the field names.
    int p = datalink.indexOf("_");
    if (p < 0)
    {
      throw new IMException("Property \"content\" is malformed in DateTimeLabelMacro" + id + ": " + datalink);
    }
    final String source = datalink.substring(0, p);
    String fields = datalink.substring(p + 1);
    p = fields.indexOf("+");
    if (p < 0)
    {
      throw new IMException("Property \"content\" is malformed in DateTimeLabelMacro" + id + ": " + datalink);
    }
    dateField = new FieldPointer(source, fields.substring(0, p));
    timeField = new FieldPointer(source, fields.substring(p + 1));
  }

  public void init(JspSession js) throws IMException
  {
  }

  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode, LayoutDataSource dataSource, String renderID)
  {
    // Without a data source the macro returns null rather than markup.
    if (dataSource == null) return null;

    String recDate = dataSource.getValue(dateField);
    String recTime = dataSource.getValue(timeField);
    String date = IMType.getTypeFor("DA").canonize(recDate);
    // When there is no time value, only the canonized date is passed on.
    if (recTime != null)
    {
      date = date + "_" + IMType.getTypeFor("DA").canonize(recTime);
    }

    return IMType.getTypeFor("DA_TM").displayReport(js.m_session, date);
  }

  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new DateTimeLabelMacro(parent);
  }
}
