/*
 * Renders a "save and create order" link only while editing, and only when neither the cOp nor the
 * cOpOrig request value is "NewCorrection". Every other case yields a non-breaking space. The link
 * posts saveForm through doSubmit with the action 'SaveAndCreateOrder'.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SaveAndCreateOrderButtonMacro extends ButtonMacro {
   public SaveAndCreateOrderButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveAndCreateOrderButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {
      if (a_operatingMode.equals(LayoutPart.EDITING)) {
         // Checking cOpOrig as well hides the link when only that value is NewCorrection. Calling
         // equals on the literal keeps a missing (null) request value from throwing; it simply
         // counts as no match.
         if ("NewCorrection".equals(a_js.getRequestVal("cOp")) || "NewCorrection".equals(a_js.getRequestVal("cOpOrig"))) {
            return "&nbsp;";
         } else {
            StringBuffer result = new StringBuffer(1024);
            result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'SaveAndCreateOrder');\" ");
            result.append("onMouseOver=\"window.status='Save and create order'; return true\">");
            result.append(JSHelper.getJsLocalizedButton("BUTTON_SAVE_ORDER", "BUTTON_SAVE_ORDER_TITLE", false));
            result.append("</a>\n");
            return result.toString();
         }
      }
      
      // Only modes other than EDITING reach this line, because both inner branches return.
      return "&nbsp;";
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
