/*
 * Resolves read-only values from the session and configuration for two pseudo-tables, "SystemUser"
 * and "SystemMisc". Any other table or field gives null, and no repeats or form inputs are
 * offered.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnv;
import mellevex.layout.RadarElement;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class SystemValueDataSource extends LayoutDataSource {
  private Session session;

  public SystemValueDataSource(Session session) {
    this.session = session;
  }

  @Override
  public String getValue_(Session session, FieldPointer field) {
    TableBrokerFacade tb = (TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
    // Fields without a source pointer cannot be placed in either pseudo-table, so they yield null.
    if (field == null || field.m_source == null)
      return null;
    if ("SystemUser".equals(field.m_source.m_stable)) {
      switch (field.m_sfieldID) {
        // Values come from the session passed in: user ID, session ID and the client address as
        // text.
        case "USID": return session.getUser().getUserId();
        case "SSID": return session.getSessionId();
        case "SIPA": return session.getClientAddress().getHostAddress();
        default: return "nope";
      }
    } else if ("SystemMisc".equals(field.m_source.m_stable)) {
        if ("RadarJSON".equals(field.m_sfieldID)) {
            // The JSON is built by RadarElement from the session, this data source and the field's
            // container.
            return RadarElement.getAuthJSON(session, this, field.m_container);
        } else if ("RadarPSK".equals(field.m_sfieldID)) {
            // Both values are read from radar.conf under the ENV_CONF directory.
            return IMEnv.getConfigProperty(IMEnv.ENV_CONF+"/radar.conf", "preSharedKey");
        } else if ("RadarAccount".equals(field.m_sfieldID)) {
            return IMEnv.getConfigProperty(IMEnv.ENV_CONF+"/radar.conf", "account");
        } else if ("RadarUrlBase".equals(field.m_sfieldID)) {
            return RadarElement.getRadarUrlBase();
        } else if ("RadarGUID".equals(field.m_sfieldID)) {
            String res = "nope";
            if ( res != null && res.length() > 0 )
                return res;
            String group = "nope";
            if ( group != null ) {
                String radarDbasename = tb.getDbName("GRGI");
                String query = "select "+radarDbasename+" from " + IMEnv.getEnv("GROUPSTBL") +
                        " where ID='" + group + "'";
                try {

                    ResultSet rs = IMEnv.getDB().createStatement().executeQuery(query);
                    if (rs.next()) {
                        res = rs.getString(radarDbasename);
                        if ( res != null && res.length() > 0 ) {
                            rs.close();
                            return res;
                        }
                    }

                } catch (SQLException e) {
                    Helper.ERRORLOG("Failed to query group data (" + query + " ): " + Helper.toString(e));
                }
            }
            DualPropsConfigReader cfg =
                    new DualPropsConfigReader(IMEnv.getEnv("CONF") + "/radarsettings.conf",
                                              IMEnv.getEnv("CASES_HOME") + "/cfg/radarsettings.conf");
            Properties props = cfg.getProperties();
            return props.getProperty("radargroupid", "");
        }
    }
    return null;
  }

  @Override
  public int getRepeatCount(Session session, SourcePointer repeatType) {
    return 0;
  }

  @Override
  public int getRepeatPointer(SourcePointer repeatType) {
    return 0;
  }

  @Override
  public void setRepeatPointer(Session session, SourcePointer repeatType, int pointer) {
  }

  @Override
  public String getFormInputName(Session session, FieldPointer field) {
    return null;
  }

  @Override
  public boolean isEditable(Session session, FieldPointer field) {
    return false;
  }

  @Override
  public boolean isEditable(Session session, SourcePointer field) {
    return false;
  }
}
