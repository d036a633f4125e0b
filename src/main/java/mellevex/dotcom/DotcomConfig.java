/*
 * Holds the dotcom server tree read from dotcom.jcfg, with every device kept in a map keyed by
 * server ID, and answers tree and route questions for the local server. getConfig asks one shared
 * reader to check and load the file, then returns the configuration it holds. Loading first
 * recollects the structure if the file is missing, then deserializes the DeviceTable, reads the
 * self ID from serverid.cfg and resolves the self device. process() then writes messageFlow.cfg
 * and one .info file per server, and caches the scheduler, HL7 and parent-version flags. Each
 * derived file is written to a temp file that is then renamed over it.
 */
package mellevex.dotcom;

import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.toolbox.ClassesKeystoreParam;
import com.calretro.pacs.toolbox.LoginServiceToolbox;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AutoPurge;
import mellevex.taskd.IMNetScript;
import mellevex.util.Configuration;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The dotcom server tree configuration, loaded from the dotcom.jcfg file.
 * After loading, the <code>process()</code> method creates the files derived from it
 * for other services.
 */
public class DotcomConfig extends DCSerializableObject implements Configuration {
    static Logger logger = LogManager.getLogger(DotcomConfig.class);

    /**
     * Stays null until addDevice or dcDeserialize fills it; keys are device IDs, so a second
     * device with the same ID replaces the first.
     */
    Map<String, Device> m_devices = null;
    /**
     * Resolved in dcDeserialize from m_selfId; most tree walks start here and assume it is set.
     */
    DotcomDevice m_selfDevice;
    String m_selfId;

    /**
     * Both flags are computed only in process(); before that they hold the constructor's false.
     */
    boolean m_hasSchedulerAbove;
    boolean m_hasHl7InEnterprise;

    /**
     * Built from the CONF environment value once, when the class loads; process() compares paths
     * against this exact string.
     */
    public static final String DOTCOM_CONFIG_FILE = IMEnvBase.getEnv("CONF") + "/dotcom.jcfg";
    /**
     * Single reader shared by every static helper, so all of them see whichever configuration it
     * currently holds.
     */
    static DotcomConfigReader CONFIG_READER = new DotcomConfigReader(DOTCOM_CONFIG_FILE);

    /**
     * Lazily filled cache for getMultihubDeleteMode; null means not resolved yet.
     */
    MultihubDeleteMode m_multihubDeleteMode;
    /**
     * Set in process() from the parent's major version; stays unchanged if that lookup fails.
     */
    boolean m_isParentVersion7;
    boolean forced;

    /**
     * Each call first asks the reader to check and load, so the returned object may differ between
     * calls; the cast assumes the reader builds a DotcomConfig.
     */
    public static DotcomConfig getConfig() {
        CONFIG_READER.checkAndLoad();
        return (DotcomConfig) CONFIG_READER.getConfiguration();
    }

    /**
     * The self* helpers below go through getSelfDevice, so each throws IMException when the self
     * ID has no DotcomDevice entry.
     */
    public static DotcomDevice selfDevice() throws IMException {
        return getConfig().getSelfDevice();
    }

    public static String selfId() {
        return getConfig().getSelfId();
    }

    public static String selfParent() throws IMException {
        return selfDevice().getParent();
    }

    public static String[] selfChildren() throws IMException {
        return selfDevice().getChildren();
    }

    public static String selfBackupTarget() throws IMException {
        return selfDevice().getBackupTarget();
    }

    public static String selfBackupSource() throws IMException {
        return selfDevice().getBackupSource();
    }

    /**
     * A missing parent (self is top-most) or an unknown or non-Dotcom parent ID makes a call on
     * null or a null map lookup throw NullPointerException, which is turned into false.
     */
    public static boolean hasParentMultipleClusters() throws IMException {
        try {
            return getConfig().getDevice(selfParent()).hasMultipleClusters();
        } catch (NullPointerException ex) {
        }
        return false;
    }

    /**
     * Same null handling as above: with no resolvable parent, orders are never propagated.
     */
    public static boolean propagateOrdersToParent(String status) throws IMException {
        try {
            return getConfig().getDevice(selfParent()).propagateOrdersToThisServer(status);
        } catch (NullPointerException ex) {
        }
        return false;
    }

    public static boolean isParentDbOnly() throws IMException {
        return isDeviceDbOnly(selfParent());
    }

    /**
     * An unknown ID, or one mapped to a non-Dotcom device, makes getDevice return null; the
     * resulting NullPointerException yields false.
     */
    public static boolean isDeviceDbOnly(String device) throws IMException {
        try {
            return getConfig().getDevice(device).isDbOnly();
        } catch (NullPointerException ex) {
        }
        return false;
    }

    /**
     * Only NullPointerException is caught, so an IMException from getTopMostDevice (self device
     * unset) still reaches the caller.
     */
    public static boolean hasMultipleClusters() throws IMException {
        try {
            return getConfig().getTopMostDevice().hasMultipleClusters();
        } catch (NullPointerException ex) {
        }
        return false;
    }

    /**
     * The device map is deliberately left null here; it is created by addDevice or dcDeserialize.
     */
    public DotcomConfig() {
        m_selfId = null;
        m_selfDevice = null;
        m_hasSchedulerAbove = false;
        m_hasHl7InEnterprise = false;
        m_dcName = "DotcomConfig";
        m_multihubDeleteMode=null;
        m_isParentVersion7=false;
        forced = false;
    }

    /**
     * Creates the map on first use, with an order that is case-insensitive first and
     * case-sensitive on ties, so "AB" and "ab" stay separate keys and "AB" sorts first ('A' is 65,
     * 'a' is 97).
     */
    void addDevice(Device device) {
        if (m_devices == null) {
            m_devices = new TreeMap<String, Device>(new Comparator<String>() {
                public int compare(String o1, String o2) {
                    int res = o1.compareToIgnoreCase(o2);
                    return res == 0 ? o1.compareTo(o2) : res;
                }
            });
        }
        m_devices.put(device.getId(), device);
    }

    /**
     * Writes one DeviceTable field with one subfield per device, in map order; m_devices must
     * already be non-null.
     */
    protected void dcSerialize(DCCompositeField self) {
        DCCompositeField dcDevices = new DCCompositeField("DeviceTable");

        for (Device device : m_devices.values()) {
            DCCompositeField dcDevice = device.dcSerialize();
            dcDevices.addSubField(dcDevice);
        }
        self.addSubField(dcDevices);
    }

    /**
     * Each DeviceTable field replaces the map with a new naturally ordered TreeMap, so with two
     * tables the last one wins. The order also differs from addDevice: "Zeta" sorts before
     * "alpha". The method then requires at least the table, a self ID and a DotcomDevice for that
     * ID, and throws DCException otherwise.
     */
    protected void dcDeserialize(DCCompositeField dccf) throws DCException {
        DCField[] fields = getSubFieldsFrom(dccf);
        DCField[] dcDevs;
        for (int i = 0; i < fields.length; i++) {
            if ("DeviceTable".equals(fields[i].getName())) {
                m_devices = new TreeMap<String, Device>();
                dcDevs = getSubFieldsFrom(fields[i]);
                for (int j = 0; j < dcDevs.length; j++) {
                    Device device = (Device) createDCSerializableObjectFrom(dcDevs[j]);
                    m_devices.put(device.getId(), device);
                }
            }
        }
        if (m_devices == null) {
            throw new DCException("Dotcom Configuration contains no devices");
        }
        // readSelfId keeps a previously read ID, so reloading does not reread serverid.cfg.
        if (!readSelfId()) {
            throw new DCException("Could not determine self server ID");
        }
        m_selfDevice = getDevice(m_selfId);
        if (m_selfDevice == null) {
            throw new DCException("Dotcom Configuration contains no device for Self ID");
        }
    }
    
    /**
     * If the derived file does not exist or is not newer than the config file
     * then we need to (re)create it.
     * "(re)create" means: create a tmp file and then rename
     * @param configFile the source configuration file
     * @param fileName the derived file
     * @return true if the derived file has to be (re)created
     */
    private boolean needToCreateDerived(File configFile, String fileName) {
        // Equal timestamps count as stale, so a derived file written in the same clock tick as the
        // config is regenerated.
        File file = new File(fileName);
        if (!file.exists()){
            return true;
        }
        return file.lastModified()<=configFile.lastModified();
    }
    
    /**
     * Each flag is written only when true, so readers must treat an absent key as false. A device
     * with none of these settings still gets an .info file, just with no flag properties.
     */
    private void checkAndCreateDeviceInfo(File configFile, DotcomDevice device, File infoDir) {
        if (configFile==null||device==null) return;
        File infoFile = new File(infoDir,device.getId()+".info");
        if (!needToCreateDerived(configFile, infoFile.getAbsolutePath())) return;
        IMProperties info = new IMProperties();
        if (device.isDbOnly()) {
            info.setProperty("DbOnly", "true");
        }
        if (device.hasMultipleClusters()) {
            info.setProperty("MultipleCluster", "true");
        }
        if (device.hasScheduler()) {
            info.setProperty("HasScheduler", "true");
        }
        IMProperties hl7Settings = device.getHL7ServerSettings();
        // HL7 counts only when HL7_TOGGLE is exactly "on"; missing settings or any other value
        // leave HasHL7 unset.
        if (hl7Settings != null && "on".equals(hl7Settings.getProperty("HL7_TOGGLE"))) {
            info.setProperty("HasHL7", "true");
        }
        IMProperties dicomSettings = device.getDICOMSettings();
        if (dicomSettings != null) {
            String aeTitle = dicomSettings.getProperty("AE_TITLE");
            if (aeTitle != null) {
                info.setProperty("AE_TITLE", aeTitle);
            }
        }
        // The temp name joins the target path, the current milliseconds and a Helper counter. It
        // is renamed over the target only after recWrite, and the temp file is deleted if the
        // rename reports failure.
        File tmpFileName = new File(infoFile.getAbsolutePath() + ".tmp." + System.currentTimeMillis() + "." + Helper.getCounter());
        info.recWrite(tmpFileName.getPath(),"# Derived from var/conf/dotcom.jcfg\n");
        if (!Helper.renameToNotThrowsException(tmpFileName, infoFile)){
            tmpFileName.delete();
        }     
    }
    
    /**
     * Files go to DICOM_VAR/devices, one per DotcomDevice; entries of other Device types get no
     * info file.
     */
    private void checkAndCreateDeviceInfoFiles(File configFile) {
        if (configFile==null) return;
        File configDir = new File(IMEnvBase.getEnv("DICOM_VAR") + "/devices");
        for (Device dd : m_devices.values()) {
            if (dd instanceof DotcomDevice) {
                checkAndCreateDeviceInfo(configFile,(DotcomDevice) dd, configDir);
            }
        }
    }

    /**
     * Searches the tree outward from device for a scheduler and an enabled HL7 server, writing
     * results into the shared risPrp. The flags in risPrp stop the search once both are set.
     * caller is the neighbour the request came from and prevents walking back. Order: own
     * settings, then parent, then children. For S under P under G with the scheduler on G, P sets
     * DeviceTowardScheduler=G, then S overwrites it with P. The final value therefore names the
     * starting device's neighbour toward the find.
     */
    void collectRISInfo(DotcomDevice device, String caller, IMProperties risPrp) {
        boolean hasHL7 = "true".equals(risPrp.getProperty("HasHL7"));
        boolean hasScheduler = "true".equals(risPrp.getProperty("HasScheduler"));
        IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " (caller: " + caller + ") MIXED??");
        if (hasHL7 && hasScheduler) {
            IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Both HL7 and scheduler are already set");
            return;
        }
        // A multi-cluster device's own scheduler and HL7 settings are never counted; it only
        // passes the search on to its neighbours.
        if (!device.hasMultipleClusters()) { // search locally
            IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " NOT multi-cluster");
            if (!hasScheduler && device.hasScheduler()) {
                risPrp.setProperty("HasScheduler", "true");
                hasScheduler = true;
                IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Scheduler found");
            }
            if (!hasHL7) {
                IMProperties hl7Settings = device.getHL7ServerSettings();
                if (hl7Settings != null && "on".equals(hl7Settings.getProperty("HL7_TOGGLE"))) {
                    IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " HL7 found");
                    risPrp.setProperty("HasHL7", "true");
                    hasHL7 = true;
                    // SEND_COMPLETED must be exactly "yes" for AlwaysSendCompletedMessage to be
                    // set.
                    if ("yes".equals(hl7Settings.getProperty("SEND_COMPLETED"))) {
                        risPrp.setProperty("AlwaysSendCompletedMessage", "true");
                    }
                    // A missing value (parseInt(null)), text such as "abc", or a negative number
                    // like "-3" all end up as 0; "14" is written as "14".
                    int patientUpdateDays = 0;
                    try {
                        patientUpdateDays = Integer.parseInt(hl7Settings.getProperty("UPDATE_PATIENT_IN_STUDIES"));
                        if (patientUpdateDays < 0) patientUpdateDays = 0;
                    } catch (Throwable th) {
                    }
                    risPrp.setProperty("UpdatePatientInStudiesNewerThan", "" + patientUpdateDays);
                }
            }
        }
        if (hasHL7 && hasScheduler) {
            IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Both HL7 and scheduler are already set [after local]");
            return;
        }
        // Here if more info is needed or it is multi-cluster
        // Checking parent
        String parentId = device.getParent();
        // A null parent means device is the root; a parent equal to caller means the search came
        // from there and must not return.
        if (parentId != null && !parentId.equals(caller)) { // not top-most and parent is not who called this routine
            IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Checking parent '" + parentId + "' for RIS devices ");
            DotcomDevice parentDev = getDevice(parentId);
            collectRISInfo(parentDev, device.getId(), risPrp);
            // The flag may have been set anywhere in the recursion, so the parent is recorded as
            // the direction toward it, but only for the first find at this level.
            if (!hasScheduler && "true".equals(risPrp.getProperty("HasScheduler"))) {
                risPrp.setProperty("DeviceTowardScheduler", parentId);
                hasScheduler = true;
                IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Scheduler found at parent " + parentId);
            }
            if (!hasHL7 && "true".equals(risPrp.getProperty("HasHL7"))) {
                risPrp.setProperty("DeviceTowardHL7", parentId);
                hasHL7 = true;
                IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " HL7 found at parent " + parentId);
            }
        }
        if (hasHL7 && hasScheduler) {
            IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Both HL7 and scheduler are already set [after parent]");
            return;
        }
        // HERE: We need to check the children recursively upto the leaf nodes
        // Checking child
        if (caller != null && device.isChild(caller)) { // DO NOT check child if this service is called from child node
            IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Called from child server, do not check at children");
            return;
        }
        String[] children = device.getChildren();
        if (children != null) {
            for (String ch : children) {
                IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Checking child '" + ch + "' for RIS devices ");
                DotcomDevice childDev = getDevice(ch);
                collectRISInfo(childDev, device.getId(), risPrp);
                if (!hasScheduler && "true".equals(risPrp.getProperty("HasScheduler"))) {
                    risPrp.setProperty("DeviceTowardScheduler", ch);
                    hasScheduler = true;
                    IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Scheduler found at child " + ch);
                }
                if (!hasHL7 && "true".equals(risPrp.getProperty("HasHL7"))) {
                    risPrp.setProperty("DeviceTowardHL7", ch);
                    hasHL7 = true;
                    IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " HL7 found at child " + ch);
                }
                // Remaining children are not visited once both are found, so only the first
                // direction toward each is kept.
                if (hasHL7 && hasScheduler) {
                    IMEnv.debugLog("DotcomConfig::collectRISInfo() at " + device.getId() + " Both HL7 and scheduler are already set [after child]");
                    break;
                }
            }
        }
    }

    /**
     * Starts at the self device with a null caller, so both the parent side and the child side can
     * be searched. An exception during the search is only logged, and whatever was collected up to
     * that point is still written. With no device map the file is written empty.
     */
    private void checkAndCreateMessageFlow(File configFile) {
        String messageFlowName = IMEnvBase.getEnv("IFACE_VAR") + "/messageFlow.cfg";
        if (!needToCreateDerived(configFile, messageFlowName)) return;
        IMEnv.debugLog("DotcomConfig::process(): create messageFlow.cfg");
        IMProperties messageFlow = new IMProperties();
        if (m_devices != null) {
            IMEnv.debugLog("DotcomConfig::process(): devices != null");
            try {
                collectRISInfo(m_selfDevice, null, messageFlow);
            } catch (Throwable th) {
                IMEnv.debugLog("DotcomConfig::process() Exception: " + Helper.throwable2String(th));
            }
        }
        File tmpFileName = new File(messageFlowName + ".tmp." + System.currentTimeMillis() + "." + Helper.getCounter());
        messageFlow.recWrite(tmpFileName.getPath(),"# Derived from var/conf/dotcom.jcfg\n");
        if (!Helper.renameToNotThrowsException(tmpFileName, new File(messageFlowName))){
            tmpFileName.delete();
        }
    }
    /**
     * Create the messageFlow.cfg file and the device info files from the dotcom.jcfg
     *
     * @param configFile
     */
    public void process(File configFile) {
        IMEnv.debugLog("DotcomConfig::process()");
        // Compares path strings exactly, so the same file reached through a different spelling
        // (for example a relative path) is ignored.
        if (!DOTCOM_CONFIG_FILE.equals(configFile.getPath())) {
            IMEnv.debugLog("DotcomConfig::process() NOT dotcom.jcfg");
            return;
        }
        // The message flow must be written first, because m_hasHl7InEnterprise below reads HasHL7
        // back from that file.
        checkAndCreateMessageFlow(configFile);

        boolean hasSchedulerAbove = false;
        // Stays false when the self device has its own scheduler. Otherwise it climbs parent IDs
        // and stops at the first ancestor with a scheduler.
        if (!m_selfDevice.hasScheduler()) {
            DotcomDevice dd = m_selfDevice;
            while (dd.getParent() != null) {
                dd = (DotcomDevice) m_devices.get(dd.getParent());
                if (dd.hasScheduler()) {
                    hasSchedulerAbove = true;
                    break;
                }
            }
        }
        m_hasSchedulerAbove = hasSchedulerAbove;

        // Reads the file as it exists now, whether it was just regenerated or left as is because
        // it was newer than dotcom.jcfg.
        m_hasHl7InEnterprise = "true".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("IFACE_VAR") + "/messageFlow.cfg", "HasHL7"));
        try {
            // Index 0 of the version parts is the major version. When self is top-most, or the
            // parent is missing or has no version, the exception is logged and the flag keeps its
            // value.
            m_isParentVersion7 =(7==((DotcomDevice) m_devices.get(m_selfDevice.getParent())).getVersionParts()[0]);     
        }catch (Throwable th){
            IMEnv.debugLog("DotcomConfig::process() Is Parent v7 exception:" +th.getClass().getName()+": "+th.getMessage());
        }
        
        checkAndCreateDeviceInfoFiles(configFile);
    }

    /**
     * Loads the configuration, collecting the dotcom structure first if the file does not exist.
     *
     * @return boolean false if collecting the dotcom structure failed
     */
    public boolean loadConfig(File configFile) throws DCException, IOException {
        // A missing file triggers a backend recollection under a system session before reading.
        // Listed checked exceptions log and return false. A UserlandException returns false only
        // at ERROR severity; lower severities fall through to loading.
        if (!configFile.exists()) {
            IMEnv.debugLog("Load collects dotcom structure");
            try {
                (new Recollector(LoginServiceToolbox.getSystemSession(new ClassesKeystoreParam()), false)).backendRecollect();
            } catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException
                     | CertificateException | UnrecoverableEntryException | SignatureException
                     | IOException e) {
                Helper.defaultCatch(e);
                return false;
            } catch (UserlandException e) {
                if (e.getSeverity() == UserlandException.Icon.ERROR) {
                    Helper.defaultCatch(e);
                    return false;
                }
            }
        }

        // Deserialization must precede process(), which relies on m_devices and m_selfDevice being
        // set.
        DCRoot dcRoot = new DCRoot("DotcomConfig");
        dcRoot.load(configFile);
        dcDeserialize(dcRoot);

        process(configFile);
        return true;
    }

    /**
     * Only IOException and DCException are logged and turned into false; runtime exceptions still
     * reach the caller.
     */
    public boolean load(File configFile) {
        try {
            return loadConfig(configFile);
        } catch (IOException ioEx) {
            Helper.ERRORLOG("IOException caught while collecting or loading dotcom structure " + Helper.throwable2String(ioEx));
        } catch (DCException dcEx) {
            Helper.ERRORLOG("DCException caught while loading dotcom configuration from " + configFile.getAbsolutePath() + " " + Helper.throwable2String(dcEx));
        }
        return false;
    }

    /**
     * Returns null when no map exists, the ID is unknown, or the entry is of another Device type.
     */
    public EradDevice getEradDevice(String id) {
        if (m_devices == null) {
            return null;
        }
        Object dobj = m_devices.get(id);
        if (dobj instanceof EradDevice) {
            return (EradDevice) dobj;
        }
        return null;
    }

    /**
     * Same lookup as getEradDevice but for DotcomDevice; most tree walks here use it, and they get
     * null for non-Dotcom entries.
     */
    public DotcomDevice getDevice(String id) {
        if (m_devices == null) {
            return null;
        }
        Object dobj = m_devices.get(id);
        if (dobj instanceof DotcomDevice) {
            return (DotcomDevice) dobj;
        }
        return null;
    }

    /**
     * Unlike getDevice, this throws rather than returning null, using a message key rather than
     * plain text.
     */
    public DotcomDevice getSelfDevice() throws IMException {
        DotcomDevice dev = getDevice(m_selfId);
        if (dev == null) {
            throw new IMException("EXCEPTION_CONFIGURATION_DOES_NOT_CONTAINS_INFO", true);
        }
        return dev;
    }

    /**
     * Reads the ID only once; later calls keep the cached value.
     */
    boolean readSelfId() {
        if (m_selfId != null) {
            return true;
        }
        m_selfId = staticReadSelfID();
        return (m_selfId != null);
    }

    /**
     * If serverid.cfg is missing, createselfid.sh is run with only HOME set in its environment,
     * and the file is read afterwards. The result is the SELF_SERVER_ID property, or null when it
     * is absent.
     */
    public static String staticReadSelfID() {
        File fSelfId = new File(IMEnvBase.getEnv("CONF") + "/serverid.cfg");
        if (!fSelfId.exists()) {
            Helper.runCommand(new String[]{IMEnvBase.getEnv("DOTCOM_HOME") + "/createselfid.sh"},
                    new String[]{"HOME=" + IMEnvBase.getEnv("HOME")}
            );
        }
        IMProperties idprp = new IMProperties();
        idprp.recRead(fSelfId.getAbsolutePath());
        return idprp.getProperty("SELF_SERVER_ID");
    }

    public String getSelfId() {
        return m_selfId;
    }

    /**
     * Returns the live map itself, so changes made by a caller change this configuration.
     */
    public Map<String, Device> getDevices() {
        return m_devices;
    }

    /**
     * getRouteTo fills the stack, with the first hop on top. If no route exists the answer is
     * false. The target itself is never counted, so only db-only servers strictly between here and
     * there matter.
     */
    public boolean isDbOnlyServerOnRouteTo(String device) throws IMException {
        Stack<String> route = new Stack<>();
        // No route: there is no db-only server on it
        if (!m_selfDevice.getRouteTo(device, m_devices, route)) {
            return false;
        }
        if (m_selfDevice.isDbOnly()) {
            // a db-only server skips its db-only children at the top of the route
            while (!route.isEmpty()) {
                String dev = (String) route.peek();
                if (!m_selfDevice.isChild(dev)) break;
                DotcomDevice ddev = getDevice(dev);
                if (!ddev.isDbOnly()) break;
                route.pop();
            }
        }

        boolean result = false;
        // Stack iteration runs from the bottom (nearest the target) to the top, but order does not
        // matter since any db-only hop makes the result true.
        Iterator<String> i = route.iterator();
        while (i.hasNext() && !result) {
            String curr_dev = (String) i.next();
            Helper.DEBUG("isDbOnlyServerOnRouteTo", "Checking " + curr_dev + " on route to " + device);
            if (device.equals(curr_dev)) {
                Helper.DEBUG("isDbOnlyServerOnRouteTo", " skipping " + curr_dev + " from checking");
                continue;
            }
            result |= (getDevice(curr_dev)).isDbOnly();
        }
        return result;
    }

    /**
     * Lists non-db-only servers whose Archive setting is "yes" or "readonly" and that are
     * reachable without a db-only hop, each as "@" plus the ID. Any exception, such as the cast
     * failing for a non-Dotcom device, just skips that device.
     */
    public Vector<String> getArchiveServers() {
        Vector<String> v = new Vector<String>();
        if (m_devices != null) {
            for (Device device : m_devices.values()) {
                try {
                    DotcomDevice d = (DotcomDevice) device;
                    if (d.isDbOnly()) continue;
                    String archSetting = d.getArchiveSettings().getProperty("Archive", "no");
                    if (("yes".equals(archSetting) || "readonly".equals(archSetting)) && !isDbOnlyServerOnRouteTo(d.getId())) {
                        v.add("@" + d.getId());
                    }
                } catch (Throwable th) {
                    continue;
                }
            }
        }
        return v;
    }

    /**
     * Keeps only devices whose Archive setting is "no" (also the default) or "readonly" and whose
     * auto-purge setting parses to AutoPurge.FALSE. Devices with no limit settings are skipped. Of
     * those, it returns self when includeSelf is set, plus every ancestor of self. Siblings and
     * descendants are never included.
     */
    public Vector<String> getEnterpriseArchives(boolean includeSelf) {
        Vector<String> v = new Vector<String>();
        if (m_devices != null) {
            for (Device dev : m_devices.values()) {
                if (!(dev instanceof DotcomDevice)) continue;
                DotcomDevice d = (DotcomDevice) dev;
                if (d.isDbOnly()) continue;
                IMProperties limitSettings = d.getLimitSettings();
                if (limitSettings == null) continue;
                String archSetting = "no";
                IMProperties archiveSettings = d.getArchiveSettings();
                if (archiveSettings != null) {
                    archSetting = archiveSettings.getProperty("Archive", "no");
                }
                if ("yes".equals(archSetting) ||
                        !("no".equals(archSetting) || "readonly".equals(archSetting)) ||
                                !AutoPurge.FALSE.equals(AutoPurge.stringToValue(limitSettings.getProperty(AutoPurge.code(), AutoPurge.defaultText())))
                ) continue;
                if (includeSelf && m_selfId.equals(d.getId())) {
                    v.add(d.getId());
                } else if (isAbove(m_selfDevice, d)) {
                    v.add(d.getId());
                }

            }
        }
        return v;
    }



    /**
     * Each entry has the form "<QR device>@<server ID>". Servers that are db-only or reachable
     * only through a db-only hop are skipped, as is any device that throws.
     */
    public Vector<String> getQRDevices(boolean autoRetrieveOnly) {
        Vector<String> v = new Vector<String>();
        if (m_devices != null) {
            for (Device device : m_devices.values()) {
                try {
                    DotcomDevice d = (DotcomDevice) device;
                    if (d.isDbOnly() || isDbOnlyServerOnRouteTo(d.getId())) continue;
                    String[] s = d.getQRDevices(autoRetrieveOnly);
                    if (s == null) continue;
                    for (int i = 0; i < s.length; i++) {
                        v.add(s[i] + "@" + d.getId());
                    }
                } catch (Throwable th) {
                    continue;
                }
            }
        }
        return v;
    }

    /**
     * Collects AE titles of StrP-capable interfaces whose device ID is not a dotcom server in the
     * shared current configuration, which getConfig may reload. The TreeSet removes duplicates and
     * sorts the titles.
     */
    public String[] getMoveTargetDevices() {
        TreeSet<String> v = new TreeSet<String>();
        if (m_devices != null) {
            for (Device device : m_devices.values()) {
                try {
                    DotcomDevice d = (DotcomDevice) device;
                    if (d.isDbOnly() || isDbOnlyServerOnRouteTo(d.getId())) continue;
                    DicomInterface[] di = d.getInterfacesSupporting("StrP");
                    if (di == null) continue;
                    for (int i = 0; i < di.length; i++) {
                        String devID = di[i].getDevice();
                        if (null == DotcomConfig.getConfig().getDevice(devID)) {
                            v.add(di[i].getAETitle());
                        }
                    }
                } catch (Throwable th) {
                    continue;
                }
            }
        }
        return v.toArray(new String[0]);
    }

    /**
     * Lists children of parent other than origCaller. A db-only child is replaced by its own hubs,
     * found recursively. Example: children A (normal) and B (db-only, children C and D) give [A,
     * C, D]. An unknown parent yields an empty list.
     */
    public java.util.List<String> getHubs(String parent, String origCaller) {
        java.util.List<String> v = new ArrayList<String>();
        DotcomDevice parentDevice = getDevice(parent);
        if (parentDevice == null) return v;
        String[] children = parentDevice.getChildren();
        for (int i = 0; i < children.length; i++) {
            String child = children[i];
            DotcomDevice childDevice = getDevice(child);
            if (origCaller.equals(childDevice.getId())) continue;
            if (!childDevice.isDbOnly()) {
                v.add(child);
            } else {
                v.addAll(getHubs(child, origCaller));
            }
        }
        return v;
    }

    /**
     * Returns every Dotcom server ID in map order. With modifyTop set, the top-most server appears
     * as an empty string. If the top cannot be found, no entry is blanked.
     */
    public String[] getServers(boolean modifyTop) {
        DotcomDevice top = null;
        try {
            top = getTopMostDevice();
        } catch (IMException ex) {
        }
        Vector<String> v = new Vector<String>();
        if (m_devices != null) {
            for (Device device : m_devices.values()) {
                try {
                    DotcomDevice d = (DotcomDevice) device;
                    if (modifyTop && d.equals(top)) {
                        v.add("");
                    } else {
                        v.add(d.getId());
                    }
                } catch (Throwable th) {
                    continue;
                }
            }
        }
        return (String[]) v.toArray(new String[0]);
    }

    /**
     * Pre-order listing: parent first, then each child's whole subtree in the order getChildren
     * returns them.
     */
    public java.util.List<String> getSubtree(String parent) {
        java.util.List<String> v = new ArrayList<String>();
        v.add(parent);
        DotcomDevice parentDevice = getDevice(parent);
        String[] children = parentDevice.getChildren();
        for (int i = 0; i < children.length; i++) {
            String child = children[i];
            v.addAll(getSubtree(child));
        }
        return v;
    }

    /**
     * Returns null, not an empty array, when no reachable server has HL7_TOGGLE set to "on".
     */
    public String[] getHl7Servers() {
        Vector<String> v = new Vector<String>();
        if (m_devices != null) {
            for (Device device : m_devices.values()) {
                try {
                    DotcomDevice d = (DotcomDevice) device;
                    if (isDbOnlyServerOnRouteTo(d.getId())) continue;
                    IMProperties hl7Settings = d.getHL7ServerSettings();
                    if (hl7Settings != null && "on".equals(hl7Settings.getProperty("HL7_TOGGLE", "off"))) {
                        v.add(d.getId());
                    }
                } catch (Throwable th) {
                    continue;
                }
            }
        }
        if (v.isEmpty()) return null;
        return (String[]) v.toArray(new String[0]);
    }

    public DotcomDevice getServerTowards(String deviceId) throws IMException {
        String neighbourId = getServerNameTowards(deviceId);
        if (neighbourId == null) return null;
        return getDevice(neighbourId);
    }

    /**
     * The top of the route stack is the next hop. Null is returned when the self device is unset,
     * no route exists or the route is empty.
     */
    public String getServerNameTowards(String deviceId) throws IMException {
        if (m_selfDevice == null) {
            IMEnv.debugLog("getServerNameTowards() selfDevice is null");
            return null;
        }
        Stack<String> stack = new Stack<String>();
        if (!m_selfDevice.getRouteTo(deviceId, m_devices, stack)) return null;
        if (stack.empty()) return null;
        return (String) stack.pop();
    }
    
    /**
     * Same next-hop rule as getServerNameTowards, but the route is chosen by device type and
     * direction through getRouteToExtended.
     */
    public String getNextToExtended(DeviceType type, String id, Direction direction) throws IMException {
        if (m_selfDevice == null) {
            return null;
        }
        logger.debug("getNextToExtended("+type+","+id+","+direction+")");
        Stack<String> route = new Stack<String>();
        if (!m_selfDevice.getRouteToExtended(this, type, id, direction, route)) {
            return null;
        }
        logger.debug(route.toString());
        if (route.empty()) return null;
        return (String) route.pop();
    }

    /**
     * Follows parent IDs until one has no parent.
     */
    public DotcomDevice getTopMostDevice() throws IMException {
        if (m_selfDevice == null) {
            throw new IMException("Self device is null");
        }
        DotcomDevice topmost = m_selfDevice;
        while (topmost.getParent() != null) {
            topmost = getDevice(topmost.getParent());
        }
        return topmost;
    }

    /**
     * The static check looks at the self device's parent. If that parent has multiple clusters the
     * self device is returned; otherwise the walk climbs to the root.
     */
    public DotcomDevice getTopMostDeviceInSingleEnterprise() throws IMException {
        if (m_selfDevice == null) {
            throw new IMException("Self device is null");
        }
        DotcomDevice topmost = m_selfDevice;
        while (topmost.getParent() != null&&!hasParentMultipleClusters()) {
            topmost = getDevice(topmost.getParent());
        }
        return topmost;
    }

    /**
     * Climbs parent IDs and returns true at the first db-only ancestor. It returns false as soon
     * as an ancestor ID does not resolve or IMNetScript reports that server as down, even if a
     * db-only server lies further up.
     */
    public boolean isThereDBOnlyUpwards() throws IMException {
        if (m_selfDevice == null) {
            throw new IMException("Self device is null");
        }
        DotcomDevice topmost = m_selfDevice;
        while (topmost.getParent() != null) {
            topmost = getDevice(topmost.getParent());
            if (topmost == null)
                return false;
            if (IMNetScript.isPeerDown(topmost.getId()))
                return false;
            if (topmost.isDbOnly()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the self ID and every device, then the tree from the root. m_devices must be non-null
     * before this is called.
     */
    public void print(Writer out) throws IOException, IMException {
        out.write("Self ID: " + m_selfId + "\n");
        out.write("Devices:\n");
        for (Device d : m_devices.values()) {
            d.print(out);
        }
        out.write("Tree:\n");

        if (m_selfDevice == null) {
            out.write("ERROR: Self Device is NULL\n");
            return;
        }

        DotcomDevice topmost = m_selfDevice;
        while (topmost.getParent() != null) {
            topmost = getDevice(topmost.getParent());
        }
        topmost.printTree(out, m_devices, m_selfId, 0);
    }

    /**
     * The boolean from getRouteTo is ignored, so a failed search is not reported. The start ID is
     * pushed on top only when the route does not already contain it.
     */
    public Stack<String> getRoute(DotcomDevice fromDevice, DotcomDevice toDevice) throws IMException {
        Stack<String> route = new Stack<String>();
        fromDevice.getRouteTo(toDevice.getId(), m_devices, route);
        if (!route.contains(fromDevice.getId())) route.push(fromDevice.getId());
        return route;
    }

    public boolean hasSchedulerAbove() {
        return m_hasSchedulerAbove;
    }

    public boolean hasHl7InEnterprise() {
        return m_hasHl7InEnterprise;
    }

    public boolean isParentVersion7(){
        return m_isParentVersion7;
    }
    /**
     * True when dev2 is an ancestor of dev1. Example: C under B under A gives isAbove(C, A): B is
     * not A, recurse on B, whose parent is A, so true. isAbove(A, C) is false because A has no
     * parent.
     */
    public boolean isAbove(DotcomDevice dev1, DotcomDevice dev2) {
        String devParent1 = dev1.getParent();
        String devID = dev2.getId();

        if (devParent1 == null) {
            return false;
        }
        if (devParent1.equals(devID)) {
            return true;
        }
        DotcomDevice parentDev = getDevice(devParent1);
        return isAbove(parentDev, dev2);
    }

    /**
     * Walks from self toward the root, and the first device whose MultihubDeleteMode setting maps
     * to a mode decides. Errors reading a device count as unset. With no setting anywhere,
     * FACTORY_DEFAULT is used. The result is cached, so this instance never rereads it.
     */
    public MultihubDeleteMode getMultihubDeleteMode() throws IMException{
        if (m_multihubDeleteMode==null){
            DotcomDevice device=getSelfDevice();
            while (device!=null){
                try {
                    m_multihubDeleteMode = MultihubDeleteMode.settingToMode(device.getProcessModeSettings().getProperty("MultihubDeleteMode"),null);
                    if (m_multihubDeleteMode!=null) {
                        return m_multihubDeleteMode;
                    }
                }catch (Throwable th){
                }
                String parent=device.getParent();
                device=(parent==null)?null:getDevice(parent);
            }
            m_multihubDeleteMode=MultihubDeleteMode.FACTORY_DEFAULT;
        }
        return m_multihubDeleteMode;
    }
    /**
     * Scans Dotcom devices in map order, keeping the latest non-null major version. It returns
     * true as soon as a device's major is not that remembered Integer. With one or no versioned
     * device the answer is false.
     */
    public Boolean isMixedMode()throws EPException{
        Helper.DEBUG("runs");
        Integer sofar=null;
        for (Device device:m_devices.values()){
            Helper.DEBUG("device name(0):"+device.getId());
            if (device instanceof DotcomDevice){
                DotcomDevice ddev = (DotcomDevice)device;
                Integer[] ver = ddev.getVersionParts();
                Helper.DEBUG("dotcom device name:"+ddev.getId()+ " , version:"+ver[0]);
                if (ver!=null&&ver[0]!=null){
                    if (sofar!=null&&sofar!=ver[0]) return true;
                    sofar=ver[0];
                }
            }
        }
        return false;
    }

    /**
     * Any failure, including an unset self device, is logged and answered with false.
     */
    public Boolean amITopMost(){
        try {
            return getSelfId().equals(getTopMostDevice().getId());
        } catch (Throwable th){
            Helper.defaultCatch(th);
        }
        return false;
    }

    public static Set<String> getCoreDeviceIds() {
        return getConfig().getCoreDeviceIDs();
    }

    private Set<DotcomDevice> getCoreDevices() {
        Set<DotcomDevice> res = new HashSet<>();
        addCoreDevicesFrom(m_selfDevice, res);
        return res;
    }

    /**
     * Depth-first over getNeighbors links starting at self. The contains check stops at devices
     * already collected, so cycles and shared neighbours are visited once.
     */
    private void addCoreDevicesFrom(DotcomDevice dev, Set<DotcomDevice> devSet) {
        if (devSet.contains(dev)) {
            return;
        }
        devSet.add(dev);
        for (String neighbour : dev.getNeighbors() ) {
            addCoreDevicesFrom(getDevice(neighbour), devSet);
        }
    }

    /**
     * Reads each device's m_id field directly, which requires DotcomDevice to expose it to this
     * package.
     */
    private Set<String> getCoreDeviceIDs() {
        Set<String> res = new HashSet<>();
        for (DotcomDevice dev : getCoreDevices()) {
            res.add(dev.m_id);
        }
        return res;
    }

}
