/*
 * Renders a link that calls the page's openSelect with groupselect.jsp, passing the form name, the
 * edited study's id and a configured list of study-table column ids. checkProperties must run
 * before getHtml, because it alone fills m_colids. It reads the required "colids" property, splits
 * it on semicolons and checks each id against the study table's column set from TableBrokerFacade.
 * getHtml insists on a StudyDataSource, renders nothing clickable outside EDITING, and hands
 * m_colids to getCopyStudy to build the markup.
 */
package mellevex.layout.macro.button;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.session.BrowserInfo;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.SingleStudyDataSource;
import mellevex.layout.datasource.StudyDataSource;
import mellevex.util.Button;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class StudyValuesSelectorButtonMacro extends ButtonMacro {
   protected static final String COLIDS = "colids";
   /**
    * This is null until checkProperties succeeds, and never empty after that.
    */
   protected String[] m_colids;

   private static String getCopyStudy(
      BrowserInfo a_browserInfo, 
      String a_editedStudy,
      String[] a_fields, 
      String a_form) {
      // Example: fields {"A","B"} give "_A_B". substring(1) then drops the leading underscore, so
      // the parameter becomes &cFields=A_B after URL encoding. An empty array adds no cFields
      // parameter.
      String passFields = "";
      for (int i = 0; i < a_fields.length; ++i) {
         passFields = passFields + "_" + a_fields[i];
      }
      if (!"".equals(passFields)) {
         passFields = "&cFields=" + Helper.URLEncodeUTF8(passFields.substring(1));
      }
      StringBuilder res = new StringBuilder();
      // The edited study id is URL-encoded, and the parameter is left out entirely when the id is
      // null.
      res.append("&nbsp;&nbsp;"
            + "<A href=\"javascript:openSelect('groupselect.jsp?"
                 + "cFormName=" + a_form
                 + (a_editedStudy == null ? "" : "&cEditedStudy=" + Helper.URLEncodeUTF8(a_editedStudy)));
      res.append(passFields + "', 600)\"" + " onMouseOver=\"window.status='"
                 + LocalizedMessage.getSimpleMessage("CASES_WORKLIST_COPY_PATIENT") + "'; return true;\">");
      res.append(Button.getJsImage(a_browserInfo, "dotdot", 18, 18, " align=top alt=\\\""
                 + LocalizedMessage.getSimpleMessage("CASES_WORKLIST_COPY_PATIENT") + "\\\"") + "\n");
      res.append("</A>");
      return res.toString();
   }
   public StudyValuesSelectorButtonMacro(LayoutPart a_parent) {
      super(a_parent);
   }

   protected LayoutPart createCloneInstance(LayoutPart a_parent) {
      return new StudyValuesSelectorButtonMacro(a_parent);
   }

   public void init(JspSession a_js) throws IMException {
   }

   public void checkProperties(JspSession a_js) throws IMException {
      TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get( TableBrokerFacade.Caller );
      String id = getID();
      if (id == null) {
         id = "";
      } else {
         id = " " + id;
      }

      String colids = getProperty(COLIDS);
      if (colids == null) {
         throw new IMException("Required property \"" + COLIDS + "\" missing in " + this.getClass()
               .getName() + " " + id + "!");
      }

      List<String> colidList = new ArrayList<>();
      StringTokenizer st = new StringTokenizer(colids, ";");
      // The valid set is fetched once before the loop. The first unknown id aborts with an
      // IMException that names it.
      Set<String> validColids = tb.getColidSet(EntryLayoutFactory.studyTable);
      while (st.hasMoreTokens()) {
         String colid = st.nextToken();
         if (!validColids.contains(colid)) {
            throw new IMException("Invalid colid detected: "+colid);
         }
         colidList.add(colid);
      }

      // StringTokenizer skips empty tokens, so a value such as ";" or "" passes through the loop
      // with nothing added and ends here.
      if (colidList.size() == 0) {
         throw new IMException("The list of colids should not be empty.");
      }
      m_colids = colidList.toArray(new String[colidList.size()]);

   }

   public String getHtml(JspSession a_js ,
                         String a_prefix ,
                         OperatingMode a_operatingMode ,
                         LayoutDataSource a_dataSource ,
                         String a_renderID) {
   
      // This is checked before the mode, so a wrong data source fails even when the button would
      // be hidden.
      if (!(a_dataSource instanceof StudyDataSource))
         throw new RuntimeException("StudyValuesSelectorButtonMacro should be used with a StudyDataSource.");

      if (!a_operatingMode.equals(EDITING))
         return "&nbsp;";

      String formName = a_js.getSessionVariable("formName", "editForm");
      String editedStudy = null;
      // Only a single-study source supplies an edited study: the first id field value, cast to
      // String. Other StudyDataSources leave it null, and getCopyStudy then omits cEditedStudy.
      if (a_dataSource instanceof SingleStudyDataSource)
         editedStudy = (String)((SingleStudyDataSource)a_dataSource).getIDFieldVals().get(0);
      return getCopyStudy(a_js.m_browserInfo, editedStudy, m_colids, formName);
   }
}
