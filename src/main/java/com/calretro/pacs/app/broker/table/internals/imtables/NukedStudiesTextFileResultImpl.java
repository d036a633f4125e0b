/*
 * Turns the nuked-study records from NukedStudiesToolbox, selected by this result's table params,
 * into string rows. Each record becomes one row with a slot for every NukedStudiesEnum value at
 * that value's ordinal, filled by getStringValue. The rows are stored in m_content, column and
 * default sort metadata are set, and the content text is written to a file under TMP named after
 * the result id.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.colidmapper.types.YesNoConverter;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesPageData;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesRowItem;
import com.calretro.pacs.nukedstudies.NukedStudiesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.util.Vector;

public class NukedStudiesTextFileResultImpl extends NukedStudiesBaseResultImpl {

  public NukedStudiesTextFileResultImpl(TableDescriptor tdesc) {
    super(tdesc);
    objectInit();
  }

  /**
   * Maps one column of a record to text. Null nuked types and missing reference sets are handled
   * here, and any field without a case is logged and left null.
   */
  private String getStringValue(NukedStudiesRowItem rowItem, NukedStudiesEnum field) {

    String value = null;

    switch (field) {

      case NSDL:
        // Every row carries the same constant here, whatever the record holds.
        value = "&"; // a field delimiter
        break;

      case SYUI:
        value = rowItem.getStudyUID();
        break;

      case NSTY:
        // Uses the enum constant's name, so a null type gives a null cell rather than an
        // exception.
        value = (rowItem.getNukedType() == null) ? null : rowItem.getNukedType().name();
        break;

      case ACCN:
        value = rowItem.getAccessionNumber();
        break;

      case SYDT:
        value = rowItem.getStudyDate();
        break;

      case NSDT:
        value = rowItem.getDeleteDate();
        break;

      case PAID:
        value = rowItem.getPatientId();
        break;

      case PANM:
        value = rowItem.getPatientName();
        break;

      case PDOB:
        value = rowItem.getPatientDoB();
        break;

      case MODY:
        value = rowItem.getModality();
        break;

      case STAT:
        value = rowItem.getStatus();
        break;

      case DSCR:
        value = rowItem.getDescription();
        break;

      case INSN:
        value = rowItem.getInstName();
        break;

      case NIMG:
        value = rowItem.getNumberOfImgs();
        break;

      case NSUI:
        value = rowItem.getExecutorUserID();
        break;

      case NSNM:
        value = rowItem.getExecutorUserName();
        break;

      case NSDR:
        // Counts the entries of the database reference set, so a set of three gives "3"; a null
        // set gives "0".
        value = (rowItem.getDbRefSet() == null) ? "0" : String.valueOf(rowItem.getDbRefSet().size());
        break;

      case NSFR:
        value = (rowItem.getDirRefSet() == null) ? "0" : String.valueOf(rowItem.getDirRefSet().size());
        break;

      case NSTR:
        value = rowItem.getTaskNumber();
        break;

      case NSDS:
        YesNoConverter ync = new YesNoConverter();
        // The boolean is turned into text by YesNoConverter rather than by String.valueOf.
        value = ync.valueToString(rowItem.isDcStudyExists());
        break;

      default:
        // Only logs; the caller still stores the null returned for this column.
        Helper.ERRORLOG("Unexpected (unimplemented) nuked study colid: " + field.name());
    }

    return value;
  }

  @Override
  protected boolean createTextFile(Session session) {

    // There is no error handling here, so the method returns true whenever it completes, including
    // when the list is empty and the file has no rows.
    NukedStudiesPageData pageData = NukedStudiesToolbox.getNukedFileRecords(session, getTableParams());

    Vector<String[]> v = new Vector<String[]>();

    for(NukedStudiesRowItem rowItem : pageData.nukedStudiesList) {

      // Sized by the enum, so every column gets a slot, each filled at its ordinal by the loop
      // below.
      String[] row = new String[NukedStudiesEnum.values().length];

      for (NukedStudiesEnum field : NukedStudiesEnum.values()) {
        int index = field.ordinal();
        row[index] = getStringValue(rowItem, field);
      }// end of : for fields

      v.add(row);

    }// end of : for rows

    // build text file
    m_content = v.toArray(new String[0][]);
    m_metaData.setFields(NukedStudiesEnum.getColumns());
    m_metaData.setSorts(NukedStudiesEnum.DEFAULT_SORTS);
    Helper.writeTextFile(IMEnvBase.getEnv("TMP") + "/txt." + m_resultID + ".content", buildContentText());

    return true;
  }
}
