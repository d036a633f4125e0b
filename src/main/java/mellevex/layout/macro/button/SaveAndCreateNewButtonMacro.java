/*
 * Renders the "save and create new" link for a layout cell. In EDITING mode getHtml returns an
 * anchor whose href runs the page's doSubmit on saveForm with the action 'SaveAndCreateNew'. init
 * and checkProperties do nothing, so the macro needs no properties.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SaveAndCreateNewButtonMacro extends ButtonMacro {
   public SaveAndCreateNewButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveAndCreateNewButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {
      
      // Any other mode yields "&nbsp;" so the layout cell keeps its place without a clickable
      // link.
      if (a_operatingMode.equals(EDITING)) {
         StringBuffer result = new StringBuffer(1024);
         // a_prefix is placed before the anchor, so the caller controls any leading markup or
         // indentation. onMouseOver returns true so the browser keeps the custom status text
         // instead of showing the link target.
         result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'SaveAndCreateNew');\" ");
         result.append("onMouseOver=\"window.status='Save and create new'; return true\">");
         result.append(JSHelper.getJsLocalizedButton("BUTTON_SAVE_NEW", "BUTTON_NULL", false));
         result.append("</a>\n");
         return result.toString();
      }
      else {
         return "&nbsp;";
      }
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
