/*
 * Renders a "save and scan" link whatever the operating mode. The link is replaced by a
 * non-breaking space on Linux browsers, when the session user has no id, when the user lacks the
 * PacsRight.Scan right, or when the rights lookup throws. The click script depends on the data
 * source: SingleStudyDataSource pages submit editForm through submitEdit, and all others submit
 * saveForm through doSubmit.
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

public class SaveAndScanButtonMacro extends ButtonMacro {
   public SaveAndScanButtonMacro( LayoutPart a_parent ) {
      super( a_parent );
   }

   protected LayoutPart createCloneInstance( LayoutPart a_parent ) {
      return new SaveAndScanButtonMacro( a_parent );
   }

   public void init( JspSession a_js ) throws IMException {
   }

   public String getHtml( JspSession a_js,
                          String a_prefix,
                          OperatingMode a_operatingMode,
                          LayoutDataSource a_dataSource,
                          String a_renderID ) {

      // This is tested first, before any session lookup, so Linux clients never reach the user or
      // rights query.
      if( a_js.m_browserInfo.isLinux() ) {
         return "&nbsp;";
      }
      
      String user = a_js.m_session.getUser().getUserId();

      try {
         if( user == null || !a_js.m_session.getRights().hasRight(
                PacsRight.Scan ) ) {
            return "&nbsp;";
         }
      }
      catch( Throwable th ) {
         // Any failure in the rights check, runtime errors included, is logged with its stack text
         // and treated as "no right", so page rendering carries on.
         Helper.ERRORLOG( "Exception:" + Helper.throwable2String( th ) );
         return "&nbsp;";
      }

      StringBuffer result = new StringBuffer( 1024 );

      String script = "doSubmit(self.document.saveForm,'SaveAndScan');";

      // Example: on a single-study page the onclick runs
      // submitEdit(self.document.editForm,'SaveAndScan'); on other pages the default doSubmit
      // script is kept.
      if( a_dataSource instanceof SingleStudyDataSource ) {
         script = "submitEdit(self.document.editForm,'SaveAndScan');";
      }

      result.append( a_prefix + "<a style='cursor:pointer;' onclick=\"" + script + "\"" 
                     + "onMouseOver=\"window.status='Save and Scan'; return true\">" );
      result.append( JSHelper.getJsLocalizedButton("BUTTON_SAVE_SCAN", "BUTTON_NULL", false));

      result.append( "</a>\n" );

      return result.toString();
   }

   public void checkProperties( JspSession a_js ) throws IMException {
   }
}
