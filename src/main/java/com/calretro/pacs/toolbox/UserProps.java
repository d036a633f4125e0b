/*
 * Answers whether a column id names a user property of a session and returns its values. Once
 * setUserProps supplies a properties set, both lookups go only to it, under the key UserProp_ plus
 * the column id. Otherwise USID, SSID and SIPA come straight from the session. Any other column
 * goes to a database layout source over the session table, the user layout's tables and the groups
 * table, which is built once, on first need.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.util.IMProperties;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Provides the user properties of a session
 */
public class UserProps implements UserPropsInterface {
    public static final String USER_PROP_PREFIX = "UserProp_";
    public static final String SYSTEMUSER = "SystemUser";

    private final Session session;

    private DBLayoutDataSource m_userProps = null;
    private IMProperties m_userPropsTest = null;

    public UserProps(Session session) {
        this.session = session;
    }

    /**
     * Builds the data source on the first call and keeps it, always returning true; the source's
     * row id is set to the session id.
     */
    private boolean checkAndCreateUserProp() {
        if (m_userProps != null) {
            return true;
        }

        List<String> tables = new Vector<>();
        tables.add(EntryLayoutFactory.sessionTable);
        tables.addAll(Arrays.asList(EntryLayoutFactory.getTablesInLayout(session, "user")));
        tables.add(EntryLayoutFactory.groupsTable);

        m_userProps = new DBLayoutDataSource(null, null, tables, null, null);
        m_userProps.setRowID(Arrays.asList(new String[]{session.getSessionId()}), true);

        return true;
    }

    @Override
    public boolean isUserProp(String colid) {
        // A test properties set, when present, takes precedence even over the three fixed ids
        // below.
        if (m_userPropsTest != null) {
            return m_userPropsTest.containsKey(USER_PROP_PREFIX + colid);
        }

        if ("USID".equals(colid)) {
            return true;
        }
        if ("SSID".equals(colid)) {
            return true;
        }
        if ("SIPA".equals(colid)) {
            return true;
        }

        if (checkAndCreateUserProp()) {
            // A column counts as a user property when the data source maps it to a table.
            return m_userProps.getTableFor(colid) != null;
        } else {
            return false;
        }
    }

    public void setUserProps(IMProperties props) {
        m_userPropsTest = props;
    }

    /**
     *
     * @param colid
     * @return the values joined with a backslash
     */
    public String getUserProp(String colid) {

        // Example: the values A and B give A\B.
        return String.join("\\", getUserPropVals(colid));
    }

    @Override
    public String[] getUserPropVals(String colid) {
        if (m_userPropsTest != null) {
            return m_userPropsTest.getValues(USER_PROP_PREFIX + colid);
        }

        if ("USID".equals(colid)) {
            return new String[]{session.getUser().getUserId()};
        }
        if ("SSID".equals(colid)) {
            return new String[]{session.getSessionId()};
        }
        if ("SIPA".equals(colid)) {
            return new String[]{session.getClientAddress().getHostAddress()};
        }

        if (checkAndCreateUserProp()) {
            return m_userProps.getAllValues(session, colid);
        } else {
            return null;
        }
    }
}
