/*
 * Builds a database-backed select filter that reads document types from the configured table,
 * using database column names for the id and display fields.
 */
package mellevex.types.enumeration;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;

import mellevex.filters.IMFilter;
import mellevex.filters.IMFilterDBSelect;
import mellevex.imsession.IMEnvBase;

public class IMTypeDOCT
  extends IMTypeEnum {

  public IMFilter getFilter(int filterMode) {
    // Maps the logical field ids to their database column names through the table broker.
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get
        (TableBrokerFacade.Caller);
    String doctypeTable = IMEnvBase.getEnv("DOCTYPETBL");
    String idField = tb.getDbName("DTUI");
    String dispField = tb.getDbName("DTNA");
    return new IMFilterDBSelect(filterMode, doctypeTable, idField, dispField);
  }

}
