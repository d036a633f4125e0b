/*
 * Renders a field as an HTML select whose options come from either a list file or the values of a
 * database field. checkProperties parses the required range property into a range type, a list
 * file name and a range field, which getHtml relies on, so it has to run first. In editing mode
 * getHtml asks the table broker for the option values, marks the one equal to the current value as
 * selected, and adds a registration script; otherwise it returns the encoded value. Report layouts
 * drop the qe_ prefix from the select name and register the input as select instead of selectQE.
 */
package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.StudyDataSource;
import mellevex.layout.datasource.pointer.FieldInstancePointer;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;

/**
 * Generates <SELECT> HTML entity. Uses either database value list or reads the
 * list values from a configuration file.
 * 
 * @see InputMacro
 */

public class SelectInputMacro extends GenericDBInputMacro {
  /**
   * Range type markers set by checkProperties: TADB for database values, TACFG for a configuration
   * list file.
   */
  public static final String TAQUERYDB = "TADB";
  public static final String TAQUERYCFG = "TACFG";

  protected static final String RANGE = "range";

  public SelectInputMacro(LayoutPart parent) {
    super(parent);
  }

  /**
   * Filled by checkProperties: the range type, the list file name or composed form input name, and
   * for DB ranges the field whose values are listed.
   */
  private String m_sRangeType = "", m_sRangeID = "";
  private FieldPointer m_rangeField;

  public void checkProperties(JspSession js) throws IMException {
    super.checkProperties(js);
    // The id is only used to name this macro in error messages, preceded by a space.
    String id = getID();
    if (id == null)
      id = "";
    else
      id = " " + id;
    String range = getProperty(RANGE);
    if (range == null || range.length() == 0) {
      throw new IMException("The required property \"" + RANGE
          + "\" is missing in " + this.getClass().getName() + id);
    }
    // File path
    if (range.startsWith("FILE:")) {
      m_sRangeType = TAQUERYCFG;
      m_sRangeID = range.substring(5);
      if (m_sRangeID.length() < 1) {
        m_sRangeID = m_field.m_sfieldID;
      }
      if (!m_sRangeID.endsWith(".lst")) {
        m_sRangeID += ".lst";
      }
      // Database
    } else if (range.startsWith("DB:")) {
      m_sRangeType = TAQUERYDB;
      m_sRangeID = range.substring(3);
      m_rangeField = m_field;
      if (m_sRangeID.length() > 0)
        m_rangeField = new FieldPointer(this, m_sRangeID);
      // m_sRangeID then holds a form input name composed from the range field with instance x;
      // getHtml reads m_rangeField for DB ranges.
      m_sRangeID = new FieldInstancePointer(m_rangeField, "x")
          .composeFormInputName();
    } else
      throw new IMException("The required property \"" + RANGE
          + "\" is malformed (" + range + ") in " + this.getClass().getName()
          + id);
  }

  public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
      LayoutDataSource dataSource, String renderID) {
    // Database ranges need a DB or study data source; config-file ranges accept any data source.
    if (!((dataSource instanceof DBLayoutDataSource)
        || dataSource instanceof StudyDataSource || m_sRangeType == TAQUERYCFG))
      throw new RuntimeException();
    TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
    String value = dataSource.getValue(js, m_field, "");

    if (operatingMode.equals(EDITING) && dataSource.isEditable(js, m_field)) {
      // Some initializations
      StringBuffer result = new StringBuffer("");
      String fieldName = dataSource.getFormInputName(js, m_field);
      String val;
      boolean isCfg = TAQUERYCFG.equals(m_sRangeType);
      String fieldPrefix = "qe_";
      // Report layouts use the plain field name
      if ("report".equals(getRoot().getLayoutType())) {
        fieldPrefix = "";
      }

      String refreshPart = "";
      if (m_bshouldRefresh) {
        refreshPart = " onChange='refresh(self.document.saveForm, this)'";
      }
      // Create the select list
      Result res = null;
      String field = "";
      if (isCfg) {
        // Config-file options are read from the list file, taking values under this field's own
        // id.
        res = tb.getConfigFileResult(m_field.m_sfieldID, m_sRangeID, "", true,
            false);
        field = m_field.m_sfieldID;
      } else {
        final TableParams tp = tb.getTableParams();
        // A page size of -1 with the range field as the only default field requests that field's
        // values from its table.
        tp.setPageSize(-1);
        tp.setDefaultFields(new String[] { m_rangeField.m_sfieldID });
        res = tb.getFieldValuesResult(tp,
            m_rangeField.m_source.m_stable, m_rangeField.m_sfieldID,
            false);
        field = m_rangeField.m_sfieldID;
      }
      // The select id appends sel to the name, the suffix getFocusID also uses, and the current
      // value is written as origval.
      result.append("<select name=\"" + fieldPrefix + fieldName + "\" id=\""
          + fieldPrefix + fieldName + "sel\"" + refreshPart
          + " justselect=true origval=\"" + Helper.htmlEncode(value) + "\">\n");
      // A blank placeholder is added only for an empty value with emptyinit set to true.
      if ("".equals(value) && "true".equals(getProperty("emptyinit"))) {
        result.append("  <option value=\"\" selected>---</option>\n");
      }
      while (res.next(js.m_session)) {
        boolean selected;
        val = res.getValue(js.m_session, field);
        String selPart = "";
        // Matching is exact and case-sensitive; a current value absent from the list yields no
        // selected option.
        selected = value.equals(val);
        if (selected) {
          selPart = " selected";
        }
        result.append("  <option value=\"" + Helper.htmlEncode(val) + "\"" + selPart + ">"
            + Helper.htmlEncode(val) + "</option>\n");
      }
      result.append("</select>\n");
      if ("report".equals(getRoot().getLayoutType())) {
        result.append("<script language=javascript>registerInput(\"" + fieldName
            + "\",\"select\");</script>\n");
      } else {
        result
            .append("<script language=javascript>registerInput(\"" + fieldName
                + "\",\"selectQE\");</script>\n");
      }
      return result.toString();
    } else
      return Helper.htmlEncode(value);
  }

  public String getFocusID(JspSession js, DBLayoutDataSource dataSource) {
    // Returns the form input name plus sel, the suffix getHtml puts on the select id.
    return dataSource.getFormInputName(js, m_field) + "sel";
  }

  protected LayoutPart createCloneInstance(LayoutPart parent) {
    SelectInputMacro cloned = new SelectInputMacro(parent);

    return cloned;
  }
}
