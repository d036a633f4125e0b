/*
 * Renders a next-record link that always produces an anchor. In EDITING mode the action is
 * 'SaveAndNext', which saves and moves on; in every other mode it is 'ViewNext'. Both variants
 * submit saveForm through doSubmit, so the page must provide that form and function even in view
 * mode.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SaveAndNextButtonMacro extends ButtonMacro {
   public SaveAndNextButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveAndNextButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {
      StringBuffer result = new StringBuffer(1024);
      // The branches differ only in action name, status text and button keys. Example: in a
      // read-only mode the output is the prefix, an anchor calling
      // doSubmit(self.document.saveForm,'ViewNext'), the BUTTON_VIEW_NEXT button, and then the
      // shared closing tag.
      if (a_operatingMode.equals(EDITING)) {
         result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'SaveAndNext');\" ");
         result.append("onMouseOver=\"window.status='Save and next'; return true\">");
         result.append(JSHelper.getJsLocalizedButton("BUTTON_SAVE_NEXT", "BUTTON_SAVE_NEXT_TITLE", false));
      }
      else {
         result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'ViewNext');\" ");
         result.append("onMouseOver=\"window.status='View next'; return true\">");
         result.append(JSHelper.getJsLocalizedButton("BUTTON_VIEW_NEXT", "BUTTON_VIEW_NEXT", false));
      }
      result.append("</a>\n");
      return result.toString();
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
