/*
 * Renders a Save button that submits the edit form, but only in editing or create mode. Other
 * modes get a non-breaking space.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.util.JSHelper;

public class SaveButtonMacro extends ButtonMacro {
  public SaveButtonMacro(LayoutPart parent) {
    super(parent);
  }

  @Override
  public void checkProperties(JspSession js)
      throws IMException {}

  @Override
  public void init(JspSession js)
      throws IMException {}

  /**
   * getHtml
   *
   * @param js JspSession
   * @param prefix String
   * @param operatingMode OperatingMode
   * @param dataSource LayoutDataSource
   * @param renderID String @@ unused
   * @return String
   */
  @Override
  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
                        LayoutDataSource dataSource, String renderID) {
    // The comparison uses equalsStrict, so only these exact modes produce the button.
    if (!operatingMode.equalsStrict(LayoutPart.EDITING) && !operatingMode.equalsStrict(LayoutPart.CREATE)) {
      return "&nbsp;";
    }
    StringBuffer result = new StringBuffer(1024);
    String script = "doSubmit(self.document.saveForm,'Save');";
    // A SingleStudyDataSource submits through submitEdit on editForm instead of doSubmit on
    // saveForm. Both calls send "Save" as the action.
    if (dataSource instanceof SingleStudyDataSource) {
      script = "submitEdit(self.document.editForm,'Save');";
    }
    result.append(prefix + "<a style='cursor:pointer;' onclick=\"" + script + "\"");
    result.append(" onMouseOver=\"window.status='Save'; return true\">");
    // The root layout decides whether a graphic image button or a localized text button is used.
    if (getRoot().preferGraphicButtons()) {
      result.append(JSHelper.getImageButton("CONFIRM", "BUTTON_SAVE", false, null));
    } else {
      result.append(JSHelper.getJsLocalizedButton("BUTTON_SAVE", "BUTTON_SAVE", false));
    }
    result.append("</a>");
    return result.toString();
  }

  @Override
  protected LayoutPart createCloneInstance(LayoutPart parent) {
    return new SaveButtonMacro(parent);
  }
}
