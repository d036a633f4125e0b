/*
 * Renders a "skip" link only while editing within a MultiCheckIn operation, detected through the
 * cOp or cOpOrig request value. The link submits saveForm through doSubmit with the action 'Skip'.
 * Outside EDITING mode the output is a non-breaking space; while editing outside MultiCheckIn, the
 * shorter string below is returned.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SkipButtonMacro extends ButtonMacro {
   public SkipButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SkipButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {
      if (a_operatingMode.equals(EDITING)) {
         // Either request value matching is enough. Comparing from the literal side keeps a null
         // request value from throwing.
         if ("MultiCheckIn".equals(a_js.getRequestVal("cOp")) || "MultiCheckIn".equals(a_js.getRequestVal("cOpOrig"))) {
            StringBuffer result = new StringBuffer(1024);
            result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'Skip');\" ");
            result.append("onMouseOver=\"window.status='Skip'; return true\">");
            result.append(JSHelper.getJsLocalizedButton("BUTTON_SKIP", "BUTTON_NULL", false));
            result.append("</a>\n");
            return result.toString();
         } else {
            // This returns "&nbsp" without a semicolon, unlike the other branch.
            return "&nbsp";
         }
      }
      else {
         return "&nbsp;";
      }
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
