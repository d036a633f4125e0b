/*
 * Renders a previous-record link that is never hidden. While editing it submits saveForm with
 * 'SaveAndPrev'; in any other mode it submits with 'ViewPrev'. The branch picks only the action,
 * the status text and the button key.
 */
package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.JSHelper;

public class SaveAndPrevButtonMacro extends ButtonMacro {
   public SaveAndPrevButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveAndPrevButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {
      StringBuffer result = new StringBuffer(1024);
      // Here the same key, BUTTON_SAVE_PREV, is passed for both button arguments, as the view
      // branch does with BUTTON_VIEW_PREVIOUS.
      if (a_operatingMode.equals(EDITING)) {
         result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'SaveAndPrev');\" ");
         result.append("onMouseOver=\"window.status='Save and previous'; return true\">");
         result.append(JSHelper.getJsLocalizedButton("BUTTON_SAVE_PREV", "BUTTON_SAVE_PREV", false));

      }
      else {
         result.append(a_prefix+"<A HREF=\"javascript:doSubmit(self.document.saveForm,'ViewPrev');\" ");
         result.append("onMouseOver=\"window.status='View previous'; return true\">");
         result.append(JSHelper.getJsLocalizedButton("BUTTON_VIEW_PREVIOUS", "BUTTON_VIEW_PREVIOUS", false));
      }
      // This is appended after either branch, so both variants end in "</a>\n" and the anchor
      // opened in each branch is always closed.
      result.append("</a>\n");
      return result.toString();
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
