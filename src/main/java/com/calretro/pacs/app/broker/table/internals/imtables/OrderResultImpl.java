package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.OrderResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.Helper;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 
 * Result for the order list
 * Since this result has additional (fake) fields (which do not appear in the database)
 * it builds the text file itself.
 * 
 * TODO this class runs a query for each order group and for each study without an order group.
 * 
 */
public class OrderResultImpl extends TextFileResult implements OrderResult {
  IMFieldManager m_fieldManager;

  // finds an index on the given column; unless secondary is set, only indexes starting with the column count
  static String getIndexName(String table, String fld, boolean secondary) throws SQLException {
    DatabaseMetaData md = EPDBConnector.tl_instance().getDB().getMetaData();
    String ndxName = null;
    try (ResultSet rs = md.getIndexInfo(null, null, table, false, false)) {
      // Keeps the match with the lowest column position; position 1 is the best possible, so the
      // search stops there.
      int ord = Integer.MAX_VALUE;
      while (rs.next()) {
        if (!fld.equals(rs.getString("COLUMN_NAME"))) {
          continue;
        }
        int p = rs.getInt("ORDINAL_POSITION");
        if (p < ord) {
          // Without secondary, only indexes whose first column is fld are accepted; for example,
          // position 2 is skipped.
          if (secondary || p == 1) {
            ndxName = rs.getString("INDEX_NAME");
            ord = p;
            if (p == 1) {
              break;
            }
          }
        }
      }
    }
    return ndxName;
  }

  String singleOrderGroup = null;
  String[] cFields;

  /**
   * 
   * Constructor
   * @param fieldManager is given to the base class constructor.
   * @param tableDescriptor supplies the table params and the field manager.
   * @param requiredFields is given to the base class constructor.
   * @param cFields the fields to create the result for.
   */
  public OrderResultImpl(FieldManager fieldManager, TableDescriptor tableDescriptor, String[] requiredFields, String[] cFields) {
    this(fieldManager, tableDescriptor, requiredFields, null, cFields);
  }

  /**
   * 
   * Constructor
   * @param fieldManager is given to the base class constructor.
   * @param tableDescriptor supplies the table params and the field manager.
   * @param requiredFields is given to the base class constructor.
   * @param pstyiuid if this is set then we will create the result for this specific id.
   * @param cFields the fields to create the result for.
   *   
   */
  public OrderResultImpl(FieldManager fieldManager, TableDescriptor tableDescriptor, String[] requiredFields, String pstyiuid,
      String[] cFields) {
    super(fieldManager, tableDescriptor.getTableParams(), requiredFields);

    this.cFields = cFields;

    this.singleOrderGroup = pstyiuid;

    tableDescriptor.getTableParams();

    m_fieldManager = (IMFieldManager) tableDescriptor.getFieldManager();

    objectInit();
  }

  /**
   * 
   * Creates the data.
   * The data is made up of distinct Orders.
   * The fake field ONUM is added for counting them.
   * 
   * @param session the current session
   */
  @Override
  protected boolean createTextFile(Session session) {
    Statement m_sql = null;

    // one query is made for each PSYU and one for each study without a PSYU

    List<String> orderGroups = new ArrayList<String>(); // multiple PSYU with query
    List<String> singleOrders = new ArrayList<String>(); // single order item in one query

    // if there is no special key set then use the order list
    if (singleOrderGroup == null) {
      try {
        m_sql = EPDBConnector.tl_instance().getDB().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

        // get all non empty distinct PSYU and...
        boolean hasMissingPStudy = false;
        try (ResultSet rs = m_sql.executeQuery(
            "SELECT distinct PSTYIUID FROM " + EntryLayoutFactory.studyTable + " where MAINST < 0 and DCSTUDY_D = 'no'")) {
          while (rs.next()) {
            String pstyiuid = rs.getString("PSTYIUID");
            // An empty or null PSTYIUID is not used as a group; it only triggers the second query
            // below.
            if (pstyiuid == null || pstyiuid.length() <= 0)
              hasMissingPStudy = true;
            else {
              Helper.DEBUG("OrderResult.createTextFile", "adding PSTYIUID: " + pstyiuid);
              orderGroups.add(pstyiuid);
            }
          }
        }

        // ... get all empty PSYUIDS
        if (hasMissingPStudy) {
          // Uses the MAINST index hint only when an index leading with MAINST exists.
          String ndxName = getIndexName(EntryLayoutFactory.studyTable, "MAINST", false);
          String ndxClause = "";
          if (ndxName != null) {
            ndxClause = " USE INDEX (" + ndxName + ")";
          }
          try (ResultSet rs = m_sql.executeQuery("SELECT distinct STYIUID FROM " + EntryLayoutFactory.studyTable + ndxClause
              + " where MAINST < 0 and DCSTUDY_D = 'no' and (PSTYIUID='' or PSTYIUID is NULL)")) {
            while (rs.next()) {
              String styiuid = rs.getString("STYIUID");
              Helper.DEBUG("OrderResult.createTextFile", "adding STYIUID: " + styiuid);
              singleOrders.add(styiuid);
            }
          }
        }
      } catch (Throwable t) {
        String error = t.getMessage();
        if (error == null || error.length() == 0)
          error = Helper.throwable2String(t);
        Helper.DEBUG("OrderResult.createTextFile", "error: " + error);

        DEBUG("Constructor Error: " + t.getClass() + " : " + error);
        return false;
      }

    } else {
      // With a fixed group id, the list queries are skipped and exactly one line is produced.
      orderGroups.add(singleOrderGroup); // the result is generated for one specific id in this case and only one shall exist
    }

    StringBuffer m_sort_rec = new StringBuffer();

    String[] fields = getFields(cFields);

    // PSTYIUID is always selected first; PSYU and extra fields are skipped so no column is listed
    // twice.
    String sqlFields = "PSTYIUID";

    for (int i = 0; i < fields.length; i++) {
      String field = fields[i];

      if( field.equals( "PSYU" ) || OrderFieldManagerImpl.isExtraField( field ) )
        continue;

      sqlFields += "," + m_fieldManager.getDbName(field);
    }

    // iterate over all valid PSYU's
    for (int i = 0; i < orderGroups.size() + singleOrders.size(); i++) {

      String pstyiuid = null;
      String styiuid = null;

      if (i < orderGroups.size())
        pstyiuid = orderGroups.get(i); // add multi-order item for one PSYU
      else
        styiuid = singleOrders.get(i - orderGroups.size()); // here only one order item for each PSYU can be added

      try {
        // prefetch all values
        String query = "SELECT " + sqlFields + " FROM " + IMEnvBase.getEnv("STUDYTBL")
            + " where MAINST < 0 AND DCSTUDY_D = 'no' AND PSTYIUID=?";
        if (styiuid != null) {
          query = "SELECT " + sqlFields + " FROM " + IMEnvBase.getEnv("STUDYTBL")
              + " where MAINST < 0 AND DCSTUDY_D = 'no' AND STYIUID=?";
        }

        PreparedStatement ps = EPDBConnector.tl_instance().getDB().prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        ps.setString(1, styiuid != null ? styiuid : pstyiuid);
        ResultSet rs = ps.executeQuery();

        // For example, 3 matching rows give a row number of 3 at the last row, so the counter
        // starts at 2 and becomes 3 after the first row is read.
        rs.last();
        int counter = rs.getRow() - 1; // number of order items can be counted with the last row
        rs.beforeFirst();

        // for one PSYU, there can be one queue item only.
        // Note that a field may have multiple values and each distinct value has to be displayed
        Map<String, List<String>> row = new HashMap<String, List<String>>();

        // Only the first row of the result is read for field values; later rows only add to the
        // count.
        if (rs.next()) // only if the order item belongs to a study
        {
          counter++; // if there is an order then the queue item shall be counted too

          for (int j = 0; j < fields.length; j++) {
            String field = fields[j];

            if( OrderFieldManagerImpl.isExtraField( field ) )
              continue;

            // Values are URL-encoded so that spaces inside them cannot break the space-separated
            // line format.
            String value = Helper.URLEncodeUTF8(getValue(rs, field));

            List<String> values = row.get(field);
            if (values == null) {
              values = new ArrayList<String>();
              row.put(field, values);
            }

            // Check that the value isn't already in the list
            // If not, add it
            if (!values.contains(value)) {
              values.add(value);
            }
          }
        }

        // Here the actual data is appended to m_sort_rec
        for (int j = 0; j < fields.length; j++) {
          String field = fields[j];
          String value = "";

          if( !OrderFieldManagerImpl.isExtraField( field ) )
          {
            List<String> values = row.get(field);
            // An empty query result leaves the map without this field, so values is null here and
            // the exception handler returns false.
            value = values.get(0);
            for (int k = 1; k < values.size(); k++)
              value += ";" + values.get(k);
          }
          else
          {
            if( "ONUM".equals( field )){
              value = "" + counter;
            } else {
              throw new RuntimeException("Extra field " + field + " unhandled!");
            }
          }

          m_sort_rec.append(value);
          // Fields are separated by single spaces and each order group ends with a newline.
          if (j == fields.length - 1)
            m_sort_rec.append("\n");
          else
            m_sort_rec.append(" ");
        }

        // ps and rs are closed only on the success path.
        ps.close();
      }
      catch (Throwable t) {
        String error = t.getMessage();
        if (error == null || error.length() == 0)
          error = Helper.throwable2String(t);
        DEBUG("Constructor Error: " + t.getClass() + " : " + error);
        Helper.DEBUG("OrderResult.createTextFile", "error: " + Helper.throwable2String(t));
        return false;
      }
    }

    String contentFileName = IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content";
    Helper.writeTextFile(contentFileName, m_sort_rec.toString());
    m_metaData.setFields(fields);
    writeContentMeta();

    return true;
  }

  /**
   * 
   * return the field value taken from the resultset.
   * @param rs contains the values.
   * @param field is the field we want the value from.
   * @return the values of the field's database columns joined by "_"
   * @throws SQLException
   */
  private String getValue(ResultSet rs, String field) throws SQLException {
    String dbField = m_fieldManager.getDbName(field);

    StringTokenizer st = new StringTokenizer(dbField, ",");

    String result = "";

    while (st.hasMoreTokens()) {
      String dbF = st.nextToken();
      // A multi-column field is joined with "_"; for example, columns a,b with values x,y give
      // "x_y".
      result += "_" + rs.getString(dbF);
    }

    if (result.length() > 0) {
      result = result.substring(1);
    }

    return result;
  }

  @Override
  public String[] getIDFields() {
    return m_requiredFields;
  }
}
