/*
 * Renders a "new patient" link while editing; other modes get a non-breaking space. The anchor
 * submits saveForm through doSubmit with the action 'SaveNewPatient' and wraps an image button
 * built by JSHelper.getJsButton.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

public class SaveAndNewPatientButtonMacro extends ButtonMacro {
   public SaveAndNewPatientButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveAndNewPatientButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {
      if (a_operatingMode.equals(EDITING)) {
         StringBuffer result = new StringBuffer(1024);
         // Unlike most sibling save macros, this anchor sets no onMouseOver status text; the
         // opening tag is closed inside this string.
         result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'SaveNewPatient');\"> ");
         // Passes the session's browser info, the name "newButton" and two zeros to
         // JSHelper.getJsButton. The same localized ALT_TEXT_CREATE_NEW_PATIENT message fills both
         // text arguments.
         result.append(JSHelper.getJsButton(a_js.m_browserInfo, "newButton", 0, 0, 
                          LocalizedMessage.getSimpleMessage("ALT_TEXT_CREATE_NEW_PATIENT"),
                          LocalizedMessage.getSimpleMessage("ALT_TEXT_CREATE_NEW_PATIENT")) );
         result.append("</a>\n");
         return result.toString();
      }
      else {
         return "&nbsp;";
      }
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
