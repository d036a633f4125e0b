/*
 * Renders a "save and schedule" link while editing, except when the cOp or cOpOrig request value
 * is "NewCorrection". All other cases render a non-breaking space. The link submits saveForm
 * through doSubmit with the action 'SaveAndSchedule'.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SaveAndScheduleButtonMacro extends ButtonMacro {
   public SaveAndScheduleButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveAndScheduleButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {
      if (a_operatingMode.equals(LayoutPart.EDITING)) {
         // This uses the same rule as the create-order button: either request value equal to
         // NewCorrection hides the link. Comparing from the literal side means a null value just
         // counts as no match.
         if ("NewCorrection".equals(a_js.getRequestVal("cOp")) || "NewCorrection".equals(a_js.getRequestVal("cOpOrig"))) {
            return "&nbsp;";
         } else {
            StringBuffer result = new StringBuffer(1024);
            result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'SaveAndSchedule');\" ");
            result.append("onMouseOver=\"window.status='Save and schedule'; return true\">");
            result.append(JSHelper.getJsLocalizedButton("BUTTON_SAVE_SCHEDULE", "BUTTON_NULL", false));
            result.append("</a>\n");
            return result.toString();
         }
      } 
      
      // Only non-EDITING modes fall through to here, because both inner branches return.
      return "&nbsp;";
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
