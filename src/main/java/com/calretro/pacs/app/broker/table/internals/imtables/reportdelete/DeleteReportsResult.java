package com.calretro.pacs.app.broker.table.internals.imtables.reportdelete;

import com.calretro.pacs.app.broker.table.internals.ResultImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.rmisubstitute.call.singlestudy.ParseReportCall;

import mellevex.http.rmi.RMISubstitute;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TreeSet;

/**
 * This table retrieves a specified study and forms a list from its various reports and addenda.
 * Resulting columns are provided via {@link DeleteReportsFM} class.
 * The field {@link Field#ID} identifies a row in the table. 
 */
public class DeleteReportsResult extends ResultImpl {
  /**
   * Field manager to use in conjunction with this result table.
   */
  public static final DeleteReportsFM FM;
  /**
   * The table parameters required to instantiate this result table.
   */
  public static final TableParamsImpl TP;
  /**
   * Holds only Field.ID, which identifies a row.
   */
  static final String[] ID_FIELDS;

  String study;
  /** List of all reports in the study.
   * 
   */
  TreeSet<Report> reports;
  
  /**
   * Null until generateResult or reset_ runs; nextRow depends on one of them having run first.
   */
  Iterator<Report> iterator;
  Report cur;
  
  @Override
  public int countAll(Session session) {
    // Counts only after generateResult has filled the set; before that it returns 0.
    return reports.size();
  }

  @Override
  public boolean generateResult(Session session) {
    try {
      // Interpretations are numbered first and externals continue the same counter, so every row
      // gets a distinct index even when dates and types match.
      ParseReportCall.Result drp = RMISubstitute.invoke(session, new ParseReportCall(ParseReportCall.Mode.PROCESSED, study, true));
      int ndx = 0;
      for(Properties prp : drp.getInterpretations())
        reports.add(new Report(session, study, ndx++, ReportType.REPORT, prp));
      for(Properties prp : drp.getExternals())
        reports.add(new Report(session, study, ndx++, ReportType.EXTERNAL, prp));
    } catch (Exception e) {
      // Any failure in the remote call or in building a Report aborts the whole result instead of
      // yielding a partial list.
      throw new RuntimeException("Collecting reports failed", e);
    }
    iterator = reports.iterator();
    return true;
  }

  @Override
  protected boolean nextRow(Session session) {
    if (iterator.hasNext()) {
      cur = iterator.next();
      return true;
    }
    return false;
  }

  @Override
  public String getFieldValue(Session session, String field, String defaultValue) {
    // Properties that were never set, such as a null date, fall back to defaultValue.
    return cur.values.getProperty(field, defaultValue);
  }

  @Override
  public String[] getFieldValues(Session session, String field) {
    String v = cur.values.getProperty(field);
    return v==null ? null : new String[]{v};
  }

  @Override
  public String[] getIDFields() {
    return ID_FIELDS;
  }

  @Override
  protected boolean reset_() {
    iterator = reports.iterator();
    cur = null;
    return true;
  }
  
  /**
   * Only an approved interpretation counts; addenda and external reports never do, even when
   * approved.
   */
  public boolean isFinalReport() {
    if (cur == null)
      return false;
    if (cur.type != ReportType.REPORT)
      return false;
    return "APPROVED".equals(cur.values.getProperty(Field.STATUS.getColid(), ""));
  }

  /**
   * Create a new result instance for the specified study.
   * @param study Study UID to display reports for.
   */
  public DeleteReportsResult(String study) {
    super(FM, TP, FM.getFields());
    this.study = study;
    reports = new TreeSet<Report>();
    iterator = null;
    cur = null;
  }

  static {
    // The full list in enum order becomes the field manager's fields; the visible default fields
    // are the same list with ID removed.
    LinkedList<String> fields = new LinkedList<String>();
    for(Field f : Field.values())
      fields.add(f.getColid());
    String[] all_f = fields.toArray(new String[fields.size()]);
    FM = new DeleteReportsFM(all_f);
    ID_FIELDS = new String[] {Field.ID.getColid()};
    fields.remove(Field.ID.getColid());
    String[] display_fields = fields.toArray(new String[fields.size()]);
    TP = new TableParamsImpl();
    TP.setDefaultFields(display_fields);
  }
}
