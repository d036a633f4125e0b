/*
 * Holds the figures of a license check, either passed in directly or copied from a
 * CheckLicenseReply, whose plugin list is turned into Plugin objects in a map sorted by short
 * name. Apart from the farm server count, the values stay as the constructor set them, and the
 * getters hand them back as stored.
 */
package mellevex.http.tabs;

import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.serverrole.generated.CheckLicenseReply;
import com.calretro.pacs.serverrole.generated.PluginData;

import mellevex.util.Helper;

import java.util.List;
import java.util.TreeMap;

public class LicenseInfo {
    private String ct;
    private int userCount;
    private int deviceCount;
    private int flags;
    private int studyCount;
    private int orderCount;
    /**
     * Keyed by plugin short name; being a TreeMap, it iterates in ascending name order.
     */
    private TreeMap<String,Plugin> pluginInfo; 
    private int farmServerCount;
    
// --------------------------------------------------------------
    public LicenseInfo(
            String ct,
            int userCount,
            int deviceCount,
            int flags,
            int studyCount,
            int orderCount, 
            TreeMap<String,Plugin> pluginInfo,
            int farmServerCount
            ) {
        this.ct = ct;
        this.userCount = userCount;
        this.deviceCount = deviceCount;
        this.flags = flags;
        this.studyCount = studyCount;
        this.orderCount = orderCount;
        // Keeps the caller's map itself, so later changes to that map show through getPluginInfo.
        this.pluginInfo = pluginInfo;
        this.farmServerCount = farmServerCount;
    }
// --------------------------------------------------------------
    public LicenseInfo(CheckLicenseReply lr) {
        // Scalar values are copied straight from the reply's getters without any checks.
        this.ct = lr.getCt();
        this.userCount = lr.getUserCount();
        this.deviceCount = lr.getDeviceCount();
        this.flags = lr.getFlags();
        this.studyCount = lr.getStudyCount();
        this.orderCount = lr.getOrderCount(); 
        this.farmServerCount = lr.getFarmServerCount();

        // The map is always created, so a reply with a null or empty plugin list yields an empty
        // map rather than null.
        pluginInfo = new TreeMap<String,Plugin>();
        List<PluginData> pList = lr.getPluginsList();
        if(pList!=null) {
            for(PluginData pd : pList) {
                String shortName = pd.getShortName();
                // Plugins without a short name are skipped, since the short name is the map key;
                // if two entries share a short name, the later one replaces the earlier.
                if(shortName!=null) {
                    Plugin toAdd = new Plugin();
                    toAdd.setFileName(pd.getPluginFile());
                    toAdd.setInstaller(pd.getInstaller());
                    toAdd.setIpaddress(pd.getIpaddress());
                    toAdd.setIsEnabled(pd.getIsEnabled());
                    toAdd.setIsFree(pd.getIsFree());
                    toAdd.setIsLicenseOnly(pd.getIsLicenseOnly());
                    toAdd.setMaxUser(pd.getMaxUser());
                    toAdd.setName(pd.getName());
                    toAdd.setShortName(shortName);
                    toAdd.setVendor(pd.getVendor());
                    toAdd.setVersion(pd.getVersion());
                    pluginInfo.put(shortName, toAdd);
                    Helper.DEBUG("plugin added: "+Helper.toString(toAdd));
                }
            }
        }
    }
    
// --------------------------------------------------------------
    public String getCt() {
        return ct;
    }
// --------------------------------------------------------------
    public int getUserCount() {
        return userCount;
    }
// --------------------------------------------------------------
    public int getDeviceCount() {
        return deviceCount;
    }
// --------------------------------------------------------------
    public int getFlags() {
        return flags;
    }
// --------------------------------------------------------------
    public int getStudyCount() {
        return studyCount;
    }
// --------------------------------------------------------------
    public int getOrderCount() {
        return orderCount;
    }
    
// --------------------------------------------------------------
    public TreeMap<String,Plugin> getPluginInfo() {
        // Returns the stored map, so a caller that changes it changes this object's plugin data.
        return pluginInfo;
    }
// --------------------------------------------------------------
    public int getFarmServerCount() {
        return farmServerCount;
    }
// --------------------------------------------------------------
    public void setFarmServerCount(int farmServerCount) {
        this.farmServerCount = farmServerCount;
    }
}
