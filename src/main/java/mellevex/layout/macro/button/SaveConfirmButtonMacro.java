/*
 * Renders a "confirm" link only when the mode matches EDITING under equalsStrict. The link calls
 * doSubmitWithOrderID on saveForm with the action 'SaveConfirm' and the c0ZID request value.
 * escapeJsString rewrites that value so it can sit inside a single-quoted JavaScript literal
 * within a double-quoted HTML attribute.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SaveConfirmButtonMacro extends ButtonMacro {
   public SaveConfirmButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveConfirmButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {
      if (a_operatingMode.equalsStrict(EDITING)) {

         StringBuffer result = new StringBuffer(1024);
         // The value comes straight from the request, so it may be null or contain quotes; it is
         // escaped before being embedded.
         String orderID = a_js.getRequestVal("c0ZID");
         result.append(a_prefix+"<A HREF=\"javascript:doSubmitWithOrderID(self.document.saveForm,'SaveConfirm','" + escapeJsString(orderID) + "');\" "
            + "onMouseOver=\"window.status='Confirm'; return true\">");
         result.append(JSHelper.getJsLocalizedButton("BUTTON_CONFIRM", "BUTTON_NULL", false));
         result.append("</a>\n");
         return result.toString();
      }
      else {
         return "&nbsp;";
      }
   }

   // Encodes every character except letters and digits as a JS escape so the value stays inside the string literal
   private static String escapeJsString(String a_value) {
      // A missing value becomes the characters null inside the quotes, so the script receives the
      // string 'null' rather than a JavaScript null.
      if (a_value == null) {
         return "null";
      }
      StringBuilder escaped = new StringBuilder(a_value.length());
      for (int i = 0; i < a_value.length(); ++i) {
         char c = a_value.charAt(i);
         if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            escaped.append(c);
         } else {
            escaped.append(String.format("\\u%04x", (int) c));
         }
      }
      return escaped.toString();
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
