/*
 * Read-only data source for values taken from the running system rather than stored rows. The
 * field's source table name selects the group: "SystemUser" gives the session's user ID, session
 * ID and client IP address, and "SystemMisc" gives Radar settings from radar.conf, the Radar URL
 * base and an authentication JSON built by RadarElement. A null field or source, an unknown group,
 * and unlisted SystemMisc fields return null. It reports no repeats, no form input names and no
 * editable fields.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.RadarElement;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class SystemValueDataSource extends LayoutDataSource {
    public SystemValueDataSource(Session session) {
        super(session);
    }

    @Override
    public String getValue_(FieldPointer field) {
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        if(field == null || field.m_source == null)
            return null;
        else if("SystemUser".equals(field.m_source.m_stable)) {
            switch(field.m_sfieldID) {
                case "USID":
                    // "USID" is the logged-in user's ID, "SSID" the session ID, and "SIPA" the
                    // client address as text.
                    return m_session.getUser().getUserId();
                case "SSID":
                    return m_session.getSessionId();
                case "SIPA":
                    return m_session.getClientAddress().getHostAddress();
                default: return "nope";
            }
        }else if("SystemMisc".equals(field.m_source.m_stable)) {
            if("RadarJSON".equals(field.m_sfieldID)) {
                // RadarElement gets this data source and the field's container to build the JSON.
                return RadarElement.getAuthJSON(m_session, this, field.m_container);
            }else if("RadarPSK".equals(field.m_sfieldID)) {
                // Both the pre-shared key and the account are read from radar.conf in the
                // configuration directory.
                return IMEnv.getConfigProperty(IMEnv.ENV_CONF + "/radar.conf", "preSharedKey");
            }else if("RadarAccount".equals(field.m_sfieldID)) {
                return IMEnv.getConfigProperty(IMEnv.ENV_CONF + "/radar.conf", "account");
            }else if("RadarUrlBase".equals(field.m_sfieldID)) {
                return RadarElement.getRadarUrlBase();
            }else if("RadarGUID".equals(field.m_sfieldID)) {

                String res = "nope";
                if(null != res && res.length() > 0)
                    return res;

                String group = "nope";
                if(null != group) {
                    String radarDbasename = tb.getDbName("GRGI");
                    String query = "select " + radarDbasename + " from " + IMEnvBase.getEnv("GROUPSTBL") + " where ID=?";
                    try (SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(query)) {
                        sps.setStringArg(1, group);
                        try (ResultSet rs = sps.executeQuery()) {
                            if (rs.next()) {
                                res = rs.getString(radarDbasename);
                                if (null != res && res.length() > 0) {
                                    rs.close();
                                    return res;
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        Helper.ERRORLOG("Failed to query group data (" + query + " ): " + Helper.toString(ex));
                    }
                }

                DualPropsConfigReader cfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/radarsettings.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/radarsettings.conf");
                Properties props = cfg.getProperties();
                return props.getProperty("radargroupid", "");
            }
        }

        // Reached for SystemMisc fields not listed above and for any other source table.
        return null;
    }

    @Override
    public int getRepeatCount(SourcePointer repeatType) {
        // No repeating groups here either: count and pointer are 0, and setting the pointer does
        // nothing.
        return 0;
    }

    @Override
    public int getRepeatPointer(SourcePointer repeatType) {
        return 0;
    }

    @Override
    public void setRepeatPointer(SourcePointer repeatType, int i) {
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
    public boolean isEditable(SourcePointer field) {
		return false;
	}

}
