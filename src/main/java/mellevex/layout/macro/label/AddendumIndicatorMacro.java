/*
 * Renders a red, underlined notice that the report has addenda, linked to the section anchor of
 * the last addendum. getHtml and isVisible use the same test, so the two must change together.
 * Reading the last addendum moves the data source's shared repeat pointer, and getHtml puts it
 * back before it returns.
 */
package mellevex.layout.macro.label;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.LocalizedMessage;

@SuppressWarnings("serial")
public class AddendumIndicatorMacro extends LabelMacro
{
  public AddendumIndicatorMacro(LayoutPart parent)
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
    int addendumCount = dataSource.getRepeatCount(new SourcePointer("addendum"));
    // Print-friendly mode and a count of zero or less both give a non-breaking space instead of
    // the link.
    if (LayoutPart.PRINTFRIENDLY.equals(operatingMode) || addendumCount<=0)
    {
      return "&nbsp;";
    }

    //the following variables are only needed to get the proper last addendum id
    int current = dataSource.getRepeatPointer(new SourcePointer("addendum"));
    // Index addendumCount-1 is the last row, so with 3 addenda the pointer moves to 2. It is then
    // reset to the saved position so that later parts still read the row they expect.
    dataSource.setRepeatPointer(new SourcePointer("addendum"), addendumCount-1);
    String id = dataSource.getValue(new FieldPointer("addendum", "intid"));
    dataSource.setRepeatPointer(new SourcePointer("addendum"), current);

    String link = "<A href=\"#section_"+id+"\">";

    return "<b>"+link+"<font color=red><u>"+LocalizedMessage.getSimpleMessage("LABEL_ADDENDUMINDICATORMACRO_REPORT_CONTAINS_ADDENDUM")+"</u></font></a></b>";
  }



  public boolean isVisible(JspSession js, OperatingMode operatingMode, LayoutDataSource dataSource)
  {
    int addendumCount = dataSource.getRepeatCount(new SourcePointer("addendum"));
    return !PRINTFRIENDLY.equals(operatingMode) && addendumCount>0;
  }



  protected LayoutPart createCloneInstance(LayoutPart parent)
  {
    return new AddendumIndicatorMacro(parent);
  }
}
