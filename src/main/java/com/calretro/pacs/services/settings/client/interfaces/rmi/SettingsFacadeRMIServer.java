/*
 * Exposes a SettingsFacade over Java RMI by implementing SettingsFacadeRMI and forwarding every
 * call, with its arguments unchanged, to the one facade given to the constructor. No method adds
 * validation, caching or exception translation, so each return value and each exception thrown by
 * the facade reaches the remote caller as it is. The facade reference is the only state, so any
 * thread-safety and call-order rules are the facade's own. Most operations carry an Envelope, a
 * few carry a Session, and some carry neither, which leaves any authorization for those calls to
 * the facade.
 */
package com.calretro.pacs.services.settings.client.interfaces.rmi;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Router;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.settings.ProfileCopyPageData;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.ProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CategoriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each method forwards to the method of the same name and argument list on facade, so a method
 * added to SettingsFacadeRMI must be implemented here, normally as one more single-line delegate
 * with a matching SettingsFacade method.
 */
public class SettingsFacadeRMIServer implements SettingsFacadeRMI {

    /**
     * Set once by the constructor and never reassigned afterwards; nothing here checks it for
     * null, so a null facade only shows up as a NullPointerException on the first remote call.
     */
    private SettingsFacade facade;

    /**
     * Wraps a facade that the caller has already built, so the caller chooses which SettingsFacade
     * implementation is exposed remotely.
     */
    public SettingsFacadeRMIServer(SettingsFacade facade) {
        this.facade = facade;
    }

    /**
     * Takes a raw Session rather than an Envelope, unlike most operations here; the session object
     * is handed to the facade untouched.
     */
    @Override
    public SettingScheme createSettingScheme(Session session) throws RemoteException {
        return facade.createSettingScheme(session);
    }

    /**
     * The capitalised name must stay as it is because it overrides the interface method of that
     * exact name; the boolean result comes straight from the facade.
     */
    @Override
    public boolean SaveSection(Envelope env, SettingSection section) throws EPException, RemoteException {
        return facade.SaveSection(env, section);
    }

    @Override
    public SettingList getServerInfo(Envelope env) throws EPException, RemoteException {
        return facade.getServerInfo(env);
    }

    /**
     * The page number is forwarded without any range check, so negative or out-of-range pages are
     * handled entirely by the facade.
     */
    @Override
    public SettingList getUserSettings(Envelope env, int page) throws EPException, RemoteException {
        return facade.getUserSettings(env, page);
    }

    @Override
    public SettingList getPreferences(Envelope env, UserType userType, String id, int page) throws EPException, RemoteException {
        return facade.getPreferences(env, userType, id, page);
    }

    @Override
    public SettingList getServerSettings(Envelope env) throws EPException, RemoteException {
        return facade.getServerSettings(env);
    }

    @Override
    public SettingSection getSecuritySetting(Envelope env) throws SessionException, RemoteException {
        return facade.getSecuritySetting(env);
    }

    @Override
    public ServerSettingResult saveServerSection(Envelope env, SettingSection section) throws SessionException, UserlandException, RemoteException {
        return facade.saveServerSection(env, section);
    }

    /**
     * All four arguments, including both lists, go to the facade unchanged, and the map it builds
     * is returned as is, with nothing filtered or copied here.
     */
    @Override
    public Map<PrefOwnerType, String> saveAdminPrefs(Envelope env, List<PrefOwnerType> targets, SettingList settings, List<String> settingsTypes) throws EPException, RemoteException {
        return facade.saveAdminPrefs(env, targets, settings, settingsTypes);
    }

    /**
     * This overload does not call the one taking idsToExclude with an empty list; it forwards to
     * the facade's own no-exclusion overload, and the same holds for getRouters.
     */
    @Override
    public List<BaseDevice> getDevices(Envelope env) throws SessionException, UserlandException, RemoteException {
        return facade.getDevices(env);
    }

    @Override
    public List<Router> getRouters(Envelope env) throws SessionException, UserlandException, RemoteException {
        return facade.getRouters(env);
    }

    /**
     * How a null or empty idsToExclude list behaves is decided by the facade, since the list is
     * passed through as received.
     */
    @Override
    public List<BaseDevice> getDevices(Envelope env, List<String> idsToExclude) throws SessionException, UserlandException, RemoteException {
        return facade.getDevices(env, idsToExclude);
    }

    @Override
    public List<Router> getRouters(Envelope env, List<String> idsToExclude) throws SessionException, UserlandException, RemoteException {
        return facade.getRouters(env, idsToExclude);
    }

    @Override
    public Set<ToDo> persistDevice(Envelope env, Boolean confirmation, BaseDevice device) throws EPException, RemoteException {
        return facade.persistDevice(env, confirmation, device);
    }

    /**
     * Although named session, this parameter is an Envelope like the env parameter of the other
     * methods; the naming differs only within this group of device methods.
     */
    @Override
    public CategoriesData getDeviceCategories(Envelope session) throws EPException, RemoteException {
        return facade.getDeviceCategories(session);
    }

    @Override
    public CommandResult pingDevice(Envelope session, BaseDevice device) throws EPException, RemoteException {
        return facade.pingDevice(session, device);
    }

    @Override
    public List<DeviceSopClass> getSystemSopClasses(Envelope session) throws SessionException, RemoteException {
        return facade.getSystemSopClasses(session);
    }

    @Override
    public DeviceEditorInfo getDeviceEditorInfo(Envelope session) throws EPException, RemoteException {
        return facade.getDeviceEditorInfo(session);
    }

    @Override
    public DicomSettings getDicomSettings(Envelope session) throws EPException, RemoteException {
        return facade.getDicomSettings(session);
    }

    /**
     * Returns nothing, so a remote caller can tell success only by the absence of an exception.
     */
    @Override
    public void setDicomSettings(Envelope session, DicomSettings dicomSettings) throws EPException, RemoteException {
        facade.setDicomSettings(session, dicomSettings);
    }

    @Override
    public DicomPrinterConfig getDicomPrinter(Envelope env) throws SessionException, RemoteException {
        return facade.getDicomPrinter(env);
    }

    @Override
    public void setDicomPrinter(Envelope env, DicomPrinterConfig config) throws SessionException, RemoteException {
        facade.setDicomPrinter(env, config);
    }

    @Override
    public Set<ToDo> setDataCoercionRules(Envelope env, DataCoercionRules rules) throws SessionException, RemoteException {
        return facade.setDataCoercionRules(env, rules);
    }

    @Override
    public DataCoercionRules getDataCoercionRules(Envelope env, CoercionMapping rules) throws SessionException, RemoteException {
        return facade.getDataCoercionRules(env, rules);
    }

    @Override
    public Set<ToDo> removeDevice(Envelope session, String deviceId) throws EPException, RemoteException {
        return facade.removeDevice(session, deviceId);
    }

    /**
     * The integer caseEnable is forwarded unchanged; this class places no restriction on which
     * values are accepted.
     */
    @Override
    public void enableDisableDevice(Envelope session, String deviceId, int caseEnable) throws EPException, RemoteException {
        facade.enableDisableDevice(session, deviceId, caseEnable);
    }

    @Override
    public Set<ToDo> persistCategory(Envelope session, Category category) throws EPException, RemoteException {
        return facade.persistCategory(session, category);
    }

    @Override
    public Set<ToDo> removeCategory(Envelope session, Category category) throws EPException, RemoteException {
        return facade.removeCategory(session, category);
    }

    /**
     * This getter and the three after it take no Envelope or Session, so no caller identity
     * reaches the facade through them.
     */
    @Override
    public List<WebserviceDevice> getWebserviceDevices() throws UserlandException, RemoteException {
        return facade.getWebserviceDevices();
    }

    @Override
    public List<OriginDevice> getOriginDevices() throws UserlandException, RemoteException {
        return facade.getOriginDevices();
    }

    @Override
    public List<ReplicaDevice> getReplicaDevices() throws UserlandException, RemoteException {
        return facade.getReplicaDevices();
    }

    @Override
    public List<DicomDevice> getMediaCreatorDevices() throws UserlandException, RemoteException {
        return facade.getMediaCreatorDevices();
    }

    @Override
    public void handleConfirmedTodos(Envelope env, Set<ToDo> todos) throws EPException, RemoteException {
        facade.handleConfirmedTodos(env, todos);
    }

    @Override
    public void handleAutomaticTodos(Envelope env, Set<ToDo> todos) throws EPException, RemoteException {
        facade.handleAutomaticTodos(env, todos);
    }

    @Override
    public void copyProfileSetting(Envelope env, SettingProfileParam profileParam) throws EPException, RemoteException {
        facade.copyProfileSetting(env, profileParam);
    }

    @Override
    public void deleteProfileSetting(Envelope env, SettingProfileParam profileParam) throws EPException, RemoteException {
        facade.deleteProfileSetting(env, profileParam);
    }

    @Override
    public SettingProfileType getProfileSetting(Envelope env) throws EPException, RemoteException {
        return facade.getProfileSetting(env);
    }

    /**
     * The viewerType string and onlyConfig flag pass straight through, and the XML text is
     * whatever string the facade produces.
     */
    @Override
    public String getProfileXML(Envelope env, UserType userType, String id, String viewerType, boolean onlyConfig) throws EPException, RemoteException {
        return facade.getProfileXML(env, userType, id, viewerType, onlyConfig);
    }

    /**
     * maxResults and excludeList are not clamped or checked here; the limit and the exclusions are
     * applied, if at all, by the facade.
     */
    @Override
    public List<ProfileType> getProfileCopyUsers(Envelope env, String filter, int maxResults, List<ProfileType> excludeList) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getProfileCopyUsers(env, filter, maxResults, excludeList);
    }

    @Override
    public List<ProfileType> getProfileCopyGroups(Envelope env, String filter, int maxResults, List<ProfileType> excludeList) throws SessionException, InsufficientRightsException, RemoteException {
        return facade.getProfileCopyGroups(env, filter, maxResults, excludeList);
    }

    @Override
    public ProfileCopyPageData getProfileCopyPageData(Envelope env, UserType userType, String userId, String groupId) throws EPException, RemoteException {
        return facade.getProfileCopyPageData(env, userType, userId, groupId);
    }

    /**
     * This method and the four after it take no Envelope or Session; each identifies its target
     * only through userType, tab and, where present, onlyConfig.
     */
    @Override
    public void addConfig(UserType userType, String tab, boolean onlyConfig, TagRoot tagRoot) throws RemoteException {
        facade.addConfig(userType, tab, onlyConfig, tagRoot);
    }

    @Override
    public boolean isConfigLoaded(UserType userType, String tab, boolean onlyConfig) throws RemoteException {
        return facade.isConfigLoaded(userType, tab, onlyConfig);
    }

    @Override
    public TagBase getConfig(UserType userType, String tab, boolean onlyConfig) throws RemoteException {
        return facade.getConfig(userType, tab, onlyConfig);
    }

    /**
     * Unlike addConfig, isConfigLoaded and getConfig, this call takes no onlyConfig flag, and
     * clearConfig after it takes no arguments at all.
     */
    @Override
    public void removeConfig(UserType userType, String tab) throws RemoteException {
        facade.removeConfig(userType, tab);
    }

    @Override
    public void clearConfig() throws RemoteException {
        facade.clearConfig();
    }

    /**
     * The two getViewerVersion overloads each forward to their own facade overload; neither calls
     * the other, so any default for override is chosen by the facade.
     */
    @Override
    public String getViewerVersion(Session session, String key, String userType, boolean global) throws RemoteException {
        return facade.getViewerVersion(session, key, userType, global);
    }

    @Override
    public String getViewerVersion(Session session, String key, String userType, boolean global, boolean override) throws RemoteException {
        return facade.getViewerVersion(session, key, userType, global, override);
    }

    @Override
    public List<LdapConfiguration> getLdapConfigurations(Envelope env) throws EPException, RemoteException {
        return facade.getLdapConfigurations(env);
    }

    @Override
    public void addLdapConfiguration(Envelope env, LdapConfiguration ldap) throws EPException, RemoteException {
        facade.addLdapConfiguration(env, ldap);
    }

    @Override
    public void editLdapConfiguration(Envelope env, LdapConfiguration ldap) throws EPException, RemoteException {
        facade.editLdapConfiguration(env, ldap);
    }

    @Override
    public void deleteLdapConfiguration(Envelope env, String id) throws EPException, RemoteException {
        facade.deleteLdapConfiguration(env, id);
    }

    /**
     * The device is looked up only by the hostname string, with no session, and the result is
     * returned exactly as the facade gives it.
     */
    @Override
    public BaseDevice getDevice(String hostname) throws UserlandException, RemoteException {
        return facade.getDevice(hostname);
    }

    /**
     * Every remote call runs the facade's device initialization again; nothing here guards against
     * repeated or concurrent calls.
     */
    @Override
    public void doDeviceInit() throws RemoteException {
        facade.doDeviceInit();
    }

    /**
     * The viewer identifier string is passed to the facade unchanged, and its boolean answer is
     * returned as is.
     */
    @Override
    public boolean isRegisteredViewer(String connectedViewer) throws RemoteException {
        return facade.isRegisteredViewer(connectedViewer);
    }

    /**
     * Declares Exception, so any checked exception thrown by the facade reaches the remote caller
     * without wrapping, and callers must be ready to handle Exception in general.
     */
    @Override
    public String getUploadInformation(String xml) throws Exception, RemoteException {
        return facade.getUploadInformation(xml);
    }
}
