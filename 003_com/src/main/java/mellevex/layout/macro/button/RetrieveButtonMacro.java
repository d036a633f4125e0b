/*
 * Renders a retrieve link for a result row that points the archive retrieval page at the row's
 * source and study values. The link appears only for a ResultDataSource outside print-friendly
 * mode.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.ResultDataSource;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

public class RetrieveButtonMacro
    extends ButtonMacro {
  public RetrieveButtonMacro(LayoutPart parent) {
    super(parent);
  }

  @Override
  public void checkProperties(JspSession js)
      throws IMException {
    // no properties need to be checked
  }

  @Override
  public void init(JspSession js)
      throws IMException {

  }

  @Override
  protected LayoutPart createCloneInstance(LayoutPart parent) {
    return new RetrieveButtonMacro(parent);
  }

  @Override
  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
                        LayoutDataSource dataSource, String renderID) {
    if (operatingMode.equals(PRINTFRIENDLY))
      return "&nbsp;";
    // Other data sources get an HTML comment instead of a link, so the page still renders.
    if (!(dataSource instanceof ResultDataSource)) {
      return "<!--retrieveButton did not render, because of invalid dataSource: " + dataSource +
          "-->";
    }
    ResultDataSource rds = (ResultDataSource)dataSource;
    String study = rds.getValue(js.m_session, "SYUI");
    String src = rds.getValue(js.m_session, "RSRC");

    // cDevStudy carries the RSRC and SYUI values, each URL-encoded and joined by a literal "+". A
    // null value is sent as the text "null".
    return "<A HREF=\"/archive/get.jsp?cDevStudy=" + Helper.URLEncodeUTF8(String.valueOf(src)) + "+" +
        Helper.URLEncodeUTF8(String.valueOf(study)) + "&cIntegrated=true\" " +
        "return true\">" + JSHelper.getJsLocalizedButton("ACTIONS_RETRIEVE", "ACTIONS_RETRIEVE",
                                                       false) + "</a>";

  }
}
