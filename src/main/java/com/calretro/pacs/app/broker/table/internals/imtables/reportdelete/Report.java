/*
 * Holds one row of the report-deletion table. The constructor turns a parsed report's properties
 * into column values. For non-external reports it also looks up status, author, approval and
 * key-image data in the database. Rows sort by canonical date, then kind, then index.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.reportdelete;

import com.calretro.pacs.app.broker.table.internals.SQLResultImpl;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMFieldManagerImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.types.date.TimeStamp;

import java.io.Serializable;
import java.util.Properties;

class Report implements Comparable<Report>, Serializable {
  static final long serialVersionUID = 1;
  /**
   * Canonical timestamp, or null when the record date is absent or invalid.
   */
  String reportDate;
  ReportType type;
  int index;
  /**
   * Column values keyed by column id; a missing key means no value.
   */
  Properties values;
  
  /* 
   * Compare to another report.
   * Note that an empty creation date always sorts before a non-empty creation date.
   * Otherwise, dates are compared using lexicographic order, allowing the report type
   * and finally the report index to influence ordering.
   */
  int compareDateTo(Report obj) {
    if (reportDate == null)
      return obj.reportDate == null ? 0 : -1;
    if (obj.reportDate == null)
      return 1;
    return reportDate.compareTo(obj.reportDate);
  }
  @Override
  public int compareTo(Report obj) {
    int res = compareDateTo(obj);
    if (res != 0)
      return res;
    // Ties fall to kind declaration order and then to index, so rows with equal date, kind and
    // index count as one in a sorted set.
    res = type.compareTo(obj.type);
    if (res != 0)
      return res;
    return index - obj.index;
  }
  
  Report(Session session, String study, int index, ReportType type, Properties prp) {
    this.type = type;
    reportDate = null;
    this.index = index;
    values = new Properties();
    
    String recDate = prp.getProperty("recdate");
    String recTime = prp.getProperty("rectime");
    if (recDate != null) {
      // The time is joined with an underscore only when present and non-empty, so record date D
      // and time T become D_T before parsing.
      if (recTime != null && !recTime.isEmpty())
        recDate += "_" + recTime;
      TimeStamp ts = new TimeStamp(recDate);
      // An invalid timestamp leaves the date null, which sorts ahead of every dated report and
      // leaves the date column unset.
      if (ts.isValid())
        reportDate = ts.getCanonic(true);
    }
    setValue(Field.DATE, reportDate);
    // External reports take author and title from the parsed properties and skip the database
    // lookup.
    if (type == ReportType.EXTERNAL) {
      setValue(Field.AUTHOR, prp.getProperty("author"));
      setValue(Field.EXT_TITLE, prp.getProperty("title"));
    }
    else {
      // A report whose typeid is AMENDMENT becomes an addendum; this must happen before the type
      // column is set below.
      if ("AMENDMENT".equals(prp.getProperty("typeid")))
        this.type = ReportType.ADDENDUM;
      if (null != prp.getProperty("soundreference"))
        setValue(Field.HAS_DICTATION, "yes");
      // These columns come from the database, keyed by study and the report's sriuid property.
      fillDbFields(session, study, prp.getProperty("sriuid"));
    }
    setValue(Field.TYPE, this.type.getResourceName());
  }
  
  void setValue(Field field, String value) {
    if (value != null)
      values.setProperty(field.getColid(), value);
  }
  
  void fillDbFields(Session session, String study, String sr) {
    String[] fields = {Field.STATUS.getColid(), Field.AUTHOR.getColid()
        , Field.APPROVEDT.getColid(), Field.APPROVER.getColid(), Field.KEY_IMAGES.getColid() };
    TableDescriptorImpl tdesc = new TableDescriptorImpl();
    TableParamsImpl tparams = new TableParamsImpl();
    tparams.setDefaultFields(fields);
    Properties filters = new Properties();
    // Both filter values are wrapped in double quotes.
    filters.setProperty("SSUI", "\"" + study + "\"");
    filters.setProperty("SPUI", "\"" + sr + "\"");
    tparams.setFilters(filters);
    tparams.setDefaultPageSize(-1);
    tdesc.setTableParams(tparams);
    tdesc.setFieldManager(new IMFieldManagerImpl(EntryLayoutFactory.reportTable));
    SQLResultImpl result = new SQLResultImpl(tdesc);
    // Only the first matching row is read; with no row, these columns stay unset.
    if (result.next(session)) {
      for(String fld : fields) {
        String value = result.getValue(session, fld);
        if (value != null)
          values.setProperty(fld, value);
      }
    }
    result.close();
  }
}
