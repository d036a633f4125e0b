/*
 * Holds seven license values as plain strings, each with a get/set pair and a constant naming its
 * parameter.
 */
package mellevex.license;

/**
 * Information provided with license validation
 */
public class LicenseValidationInfo {
    /**
     * One parameter name per field below, all with the "l" prefix. Nothing in this class reads
     * them, so they only matter to code that maps parameters onto these setters.
     */
    public static final String PARNAME_SERVICES = "lServices";
    public static final String PARNAME_SITEID = "lSiteid";
    public static final String PARNAME_PLUGINS = "lPlugins";
    public static final String PARNAME_DEVICES = "lDevices";
    public static final String PARNAME_ORDERS = "lOrders";
    public static final String PARNAME_STUDIES = "lStudies";
    public static final String PARNAME_USERS = "lUsers";

    /**
     * activated services
     */
    private String m_services = ""; 
    /**
     * Site ID
     */
    private String m_siteid = "";
    /**
     * activated plugins
     */
    private String m_plugins = ""; 
    /**
     * number of devices
     */
    private String m_devicesnum = ""; 
    /**
     * number of orders usage
     */
    private String m_ordersnum = "";
    /**
     * number of allowed users
     */
    private String m_usersnum = "";  
    /**
     * allowed number of studies
     */
    private String m_studiesnum = "";
    /**
     * Every field starts as the empty string, so a getter returns "" rather than null until a
     * setter stores null.
     */
    public String getServices() {
        return m_services;
    }
    public void setServices(String services) {
        m_services = services;
    }
    public String getSiteid() {
        return m_siteid;
    }
    public void setSiteid(String siteid) {
        m_siteid = siteid;
    }
    public String getPlugins() {
        return m_plugins;
    }
    public void setPlugins(String plugins) {
        m_plugins = plugins;
    }
    /**
     * Counts are kept as unparsed strings. A caller needing a number has to parse them and cope
     * with the default empty value.
     */
    public String getDevicesnum() {
        return m_devicesnum;
    }
    public void setDevicesnum(String devicesnum) {
        m_devicesnum = devicesnum;
    }
    public String getOrdersnum() {
        return m_ordersnum;
    }
    public void setOrdersnum(String ordersnum) {
        m_ordersnum = ordersnum;
    }
    public String getUsersnum() {
        return m_usersnum;
    }
    public void setUsersnum(String usersnum) {
        m_usersnum = usersnum;
    }
    public String getStudiesnum() {
        return m_studiesnum;
    }
    public void setStudiesnum(String studiesnum) {
        m_studiesnum = studiesnum;
    }
}
