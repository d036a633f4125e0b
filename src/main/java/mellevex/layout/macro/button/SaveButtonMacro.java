/*
 * Renders the plain Save link, shown only when the mode matches EDITING or CREATE under
 * equalsStrict. The click script targets editForm through submitEdit for a SingleStudyDataSource,
 * and saveForm through doSubmit otherwise. The root layout's preferGraphicButtons setting chooses
 * between an image button and a localized text button.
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
   public SaveButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, 
                         String a_prefix, 
                         OperatingMode a_operatingMode,
                         LayoutDataSource a_dataSource,
                         String a_renderID) {
      // This uses equalsStrict, not the equals used by most sibling macros. It admits CREATE as
      // well as EDITING; any other mode returns before the buffer is built.
      if (!a_operatingMode.equalsStrict(EDITING) && !a_operatingMode.equalsStrict(CREATE))
          return "&nbsp;";
      StringBuffer result = new StringBuffer(1024);
      String script = "doSubmit(self.document.saveForm,'Save');";
      if (a_dataSource instanceof SingleStudyDataSource)
         script = "submitEdit(self.document.editForm,'Save');";
      result.append(a_prefix+"<a style='cursor:pointer;' onclick=\"" + script + "\"" + "onMouseOver=\"window.status='Save'; return true\">");
      // getRoot() is asked on every render, so changing the root's preference switches the button
      // style without rebuilding this macro.
      if (getRoot().preferGraphicButtons())
         result.append(JSHelper.getImageButton("CONFIRM", "BUTTON_SAVE", false, null));
      else result.append(JSHelper.getJsLocalizedButton("BUTTON_SAVE", "BUTTON_SAVE", false));
      // Unlike most sibling save macros, this ends without a newline after the closing tag.
      result.append("</a>");
      return result.toString();
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
