package mellevex.layout.macro.button;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.jsputil.ReportToolbox;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.enumeration.IMTypeos;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

public class RedictationButtonMacro extends ButtonMacro {
  private static final FieldPointer SOPIUID = new FieldPointer("addendum", "sopiuid");
  private static final FieldPointer INTID = new FieldPointer("addendum", "intid");
  private static final FieldPointer TYPEID = new FieldPointer("addendum", "typeid");
  private static final FieldPointer STATID = new FieldPointer("addendum", "statid");

  public RedictationButtonMacro(LayoutPart parent) {
     super(parent);
  }

  /**
   * Shared by all instances and used to give each redictate form on a page a distinct name.
   */
  private static int counter = 0;
  /**
   * Returns the next counter value; the value is also part of the form name, so two buttons on one
   * page never submit the same form.
   */
  public static int getCounter() {
    try {
      counter++;
    } catch (Throwable th) {
      counter = 0;
    }
    return counter;
  }

  @Override
  public void checkProperties(JspSession js)
      throws IMException {}

  @Override
  public void init(JspSession js)
      throws IMException {}

  @Override
  public void check(JspSession js)
      throws IMException {
    // Rejects placing this button inside an "external" type at check time.
    if (isInType("external")) {
      throw new IMException("Redictate button may not be added to externals!");
    }
  }

  /**
   * this function renders the Html Code such as a button or a link to redictate the report.
   * @param js JspSession This is data structure associated with the currently running Web page. Contains e.g. Session and Request.
   * @param prefix String represents the indentation characters, which is needed to format the resulting html code
   * @param operatingMode OperatingMode the current operating mode
   * @param dataSource LayoutDataSource information about the context of this report
   * @param renderID String the id to be used as javascript and css identifier
   * @return String the html code of the redictate button
   */
  @Override
  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
                        LayoutDataSource dataSource, String renderID) {
    // A missing status counts as "CREATED", which never shows the button.
    String statusID = dataSource.getValue(js.m_session, STATID, "CREATED");
    String intid = dataSource.getValue(js.m_session, INTID);
    //so we get here for a study with state transcribed and the user has the approve right
    boolean bApproveRight = "true".equals(js.getSessionVariables().getProperty("bApproveRight"));
    // Only a transcribed report viewed by a user with the approve right gets the button; otherwise
    // nothing is rendered.
    if ("TRANSCRIBED".equals(statusID) && bApproveRight) {
      if (BATCHAPPROVING.equalsStrict(operatingMode)) {
        // The Active Tab Intid and the current page intid must be the same to enable the button!!!
        String activeIntid = js.getRequestVal("cIntID");
        // In batch approval, the button appears only on the tab whose intid matches the active
        // "cIntID"; an empty or missing value shows it everywhere.
        if (activeIntid != null && activeIntid.length() > 0 && !activeIntid.equals(intid)) {
          return "";
        }
      }
      String sopiuid = dataSource.getValue(js.m_session, SOPIUID);
      String typeid = dataSource.getValue(js.m_session, TYPEID);
      StringBuilder result = new StringBuilder();
      // The suffix links the hidden form to the link below, e.g. "redictateForm_3".
      String count = "_" + getCounter();
      result.append(prefix + "<FORM action=\"/cases/redictate.jsp\" " + "name=\"redictateForm" + count +
                    "\" method=post style=\"display: none\">\n");
      prefix = LayoutPart.indent(prefix);
      result.append(prefix + "<INPUT type=\"hidden\" name=\"int0_sopiuid\" value=\"" + escapeAttribute(sopiuid) + "\">\n");
      result.append(prefix + "<INPUT type=\"hidden\" name=\"int0_typeid\" value=\"" + escapeAttribute(typeid) + "\">\n");
      if (BATCHAPPROVING.equalsStrict(operatingMode)) {
        result.append(prefix + "<INPUT type=\"hidden\" name=\"batch_approve_context\" value=\"" + escapeAttribute(js.getRequestVal("cContext")) + "\">\n");
      }
      result.append(ReportToolbox.getCommonHidden(js.m_session,
                                                  js.getSessionVariables(), js.m_request, prefix) + "\n");
      prefix = LayoutPart.unIndent(prefix);
      result.append(prefix + "</FORM>\n");
      result.append(prefix + "<A HREF=\"javascript:doSubmit(self.document.redictateForm" +
                    count + ",'Redictate');\" ");
      result.append("onMouseOver=\"window.status='Redictate'; return true\">\n");
      prefix = indent(prefix);
      if (getRoot().preferGraphicButtons()) {
        result.append(prefix + JSHelper.getJsButton(js.m_browserInfo, "/art/b/record.png",
                                                  LocalizedMessage.getSimpleMessage("BUTTON_REDICTATE")));
      } else {
        result.append(prefix + JSHelper.getJsLocalizedButton("BUTTON_REDICTATE",
                                                           "BUTTON_REDICTATE", false) + "\n");
      }
      prefix = unIndent(prefix);
      result.append(prefix + "</a>\n");
      return result.toString();
    }
    return "";
  }

  // escapes a value for use inside a double-quoted html attribute
  private static String escapeAttribute(String value) {
    // A null value is written as the text "null", matching String.valueOf.
    if (value == null) {
      return "null";
    }
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * decides whether the Redictation Button is visible or not
   * @param js JspSession
   * @param operatingMode OperatingMode
   * @param dataSource LayoutDataSource
   * @return boolean
   */
  @Override
  public boolean isVisible(JspSession js, OperatingMode operatingMode,
                           LayoutDataSource dataSource) {
    String statusID = dataSource.getValue(js.m_session, STATID, "CREATED");
    boolean bApproveRight = "true".equals(js.getSessionVariables().getProperty("bApproveRight"));
    // Visibility checks a status constant that may differ from the "TRANSCRIBED" check in getHtml,
    // so the two can disagree.
    return IMTypeos.APPROVABLE_DICOM_STATUS_ID.equals(statusID) && bApproveRight;
  }

  /**
   * createCloneInstance, creates an cloned instance.
   * @param parent LayoutPart the parent of the cloned instance
   * @return LayoutPart the cloned instance of the prototype
   */
  @Override
  protected LayoutPart createCloneInstance(LayoutPart parent) {
    return new RedictationButtonMacro(parent);
  }
}
