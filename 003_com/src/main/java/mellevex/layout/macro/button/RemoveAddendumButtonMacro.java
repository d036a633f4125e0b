/*
 * Renders a link to delete the last addendum of a report, shown only to users with support or
 * admin rights. getHtml and isVisible both compare the current repeat index of the addendum source
 * with the repeat count minus one, so only the final addendum in a repeat gets the link. The link
 * passes the addendum's sopiuid and, when present, the RefererHost request value to the delete
 * page.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

public class RemoveAddendumButtonMacro extends ButtonMacro {
  private static final FieldPointer SOPIUID = new FieldPointer("addendum", "sopiuid");
  private static final SourcePointer ADDENDUM = new SourcePointer("addendum");

  public RemoveAddendumButtonMacro(LayoutPart parent) {
    super(parent);
  }

  @Override
  public void checkProperties(JspSession js)
      throws IMException {}

  @Override
  public void init(JspSession js)
      throws IMException {}

  @Override
  public void check(JspSession js)
      throws IMException {
    if (isInType("external")) {
      throw new IMException("Unfinal button may not be added to externals!");
    }
  }

  @Override
  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
                        LayoutDataSource dataSource, String renderID) {
    EffectiveRight userRights = js.m_session.getRights();
    // Either a support right or an admin right is enough.
    boolean bAdminRight = userRights.hasSupportRight() || userRights.hasAdminRight();
    // A missing bAccessible variable defaults to "true", so only the literal value "false" hides
    // the link.
    boolean isAccessible = !"false".equals(js.getSessionVariables().getProperty("bAccessible", "true"));
    // we only show the undeletefinal button for the last Addendum
    if (isAccessible && bAdminRight &&
        dataSource.getRepeatPointer(ADDENDUM) == dataSource.getRepeatCount(js.m_session, ADDENDUM)-1) {
        String sopiuid = dataSource.getValue(js.m_session, SOPIUID);
      StringBuffer result = new StringBuffer(512);
      // String.valueOf turns a null sopiuid into the text "null" before URL encoding, so the link
      // is still built.
      result.append(prefix + "<A HREF=\"" + "/cases/deleteAddendum.jsp?cSOPIUID=" + Helper.URLEncodeUTF8(String.valueOf(sopiuid)));
      // RefererHost is forwarded only when the request carries a non-empty value.
      String refererHost = js.getRequestVal("RefererHost");
      if (refererHost != null && refererHost.length() > 0) {
        result.append("&RefererHost=").append(Helper.URLEncodeUTF8(refererHost));
      }
      result.append("\" ");
      result.append("onMouseOver=\"window.status='Unfinal'\">\n");
      prefix = indent(prefix);
      if (getRoot().preferGraphicButtons()) {
        result.append(prefix + JSHelper.getJsButton(js.m_browserInfo, "/art/b/deleteButton.gif",
                                                    LocalizedMessage.getSimpleMessage("DELETE_ADDENDUM_TITLE")));
      } else {
        result.append(prefix + JSHelper.getJsLocalizedButton("BUTTON_DELETE",
                                                           "DELETE_ADDENDUM_TITLE", false) + "\n");
      }
      prefix = unIndent(prefix);
      result.append(prefix + "</a>\n");
      return result.toString();
    }
    return "";
  }

  /**
   * decides whether the RemoveAddendumButton is visible or not
   * @param js JspSession
   * @param operatingMode OperatingMode
   * @param dataSource LayoutDataSource
   * @return boolean
   */
   @Override
   public boolean isVisible(JspSession js, OperatingMode operatingMode,
                            LayoutDataSource dataSource) {
     EffectiveRight userRights = js.m_session.getRights();
     boolean bAdminRight = userRights.hasSupportRight() || userRights.hasAdminRight();
     // Applies the same rights check and last-addendum check as getHtml.
     return bAdminRight && dataSource.getRepeatPointer(ADDENDUM) == dataSource.getRepeatCount(js.m_session, ADDENDUM)-1;
   }

  @Override
  protected LayoutPart createCloneInstance(LayoutPart parent) {
    return new RemoveAddendumButtonMacro(parent);
  }
}
