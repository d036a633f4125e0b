/*
 * Renders a "save and upload" link in any operating mode, provided the session user has an id and
 * the session rights include PacsRight.Scan. A missing user id, a missing right, or an exception
 * from the check yields a non-breaking space. Pages backed by SingleStudyDataSource get a
 * submitEdit call on editForm; other pages get a doSubmit call on saveForm. Both use the action
 * 'SaveAndUpload'.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

public class SaveAndUploadButtonMacro extends ButtonMacro {
   public SaveAndUploadButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new SaveAndUploadButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {}

   public String getHtml(JspSession a_js, String a_prefix, OperatingMode a_operatingMode, LayoutDataSource a_dataSource, String a_renderID) {

      String user = a_js.m_session.getUser().getUserId();
      // Logs the user id at debug level before the rights check, including when it is null.
      Helper.DEBUG("user:" + user);
      try {
         if (user == null || !a_js.m_session.getRights().hasRight(PacsRight.Scan)) {
            return "&nbsp;";
         }
      } catch (Throwable th) {
         // Any throwable from the rights lookup is logged and turned into a hidden button instead
         // of breaking the page.
         Helper.ERRORLOG("Exception:" + Helper.throwable2String(th));
         return "&nbsp;";
      }

      StringBuffer result = new StringBuffer(1024);

      String script = "doSubmit(self.document.saveForm,'SaveAndUpload');";

      // Example: on a single-study page the onclick runs
      // submitEdit(self.document.editForm,'SaveAndUpload'); otherwise the default doSubmit script
      // is kept.
      if (a_dataSource instanceof SingleStudyDataSource) {
         script = "submitEdit(self.document.editForm,'SaveAndUpload');";
      }

      result.append(a_prefix+"<a style='cursor:pointer;' onclick=\"" + script + "\""
                  + "onMouseOver=\"window.status='Save and Upload'; return true\">");
      result.append(JSHelper.getJsLocalizedButton("BUTTON_SAVE_UPLOAD", "BUTTON_NULL", false));

      result.append("</a>\n");

      return result.toString();
   }

   public void checkProperties(JspSession a_js) throws IMException {}
}
