/*
 * Declares the Java RMI remote interface for the settings service. It has one method for each
 * SettingsFacade operation, with matching names and parameter types, and each method also declares
 * RemoteException as RMI requires. Unless they are remote objects themselves, arguments and
 * results cross the wire by serialization. Most calls carry an Envelope with session and user
 * information, while the others take a Session or nothing of the kind.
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
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface does not extend SettingsFacade. The two match only by method names and parameter
 * types, so the compiler does not check a signature change in one against the other.
 */
public interface SettingsFacadeRMI extends Remote {
	/**
	 * Constant equal to the simple name of SettingsFacade, available to code that binds or looks
	 * up this remote object in an RMI registry.
	 */
	public static final String RegistryName = "SettingsFacade";

	public SettingScheme createSettingScheme(Session session)
			throws RemoteException;

	public SettingSection getSecuritySetting(Envelope envelope)
			throws SessionException, RemoteException;

	public SettingList getServerSettings(Envelope envelope)
			throws EPException, RemoteException;

	public ServerSettingResult saveServerSection(Envelope envelope,
			SettingSection section) throws SessionException,
			UserlandException, RemoteException;

	/**
	 * These parameter names differ from SettingsFacade.saveAdminPrefs, which calls the same three
	 * positions owners, section and method. The types line up position by position, and callers
	 * must follow that order.
	 */
	public Map<PrefOwnerType, String> saveAdminPrefs(Envelope envelope,
			List<PrefOwnerType> caller, SettingList newPrefs,
			List<String> owners) throws EPException, RemoteException;

	public SettingList getUserSettings(Envelope envelope, int userId)
			throws EPException, RemoteException;

	SettingList getPreferences(Envelope envelope, UserType ownerType,
			String configurationName, int ownerInternalId) throws EPException,
			RemoteException;

	/**
	 * Named with a capital S, the same spelling SettingsFacade uses.
	 */
	public boolean SaveSection(Envelope envelope, SettingSection section)
			throws EPException, RemoteException;

	public SettingList getServerInfo(Envelope envelope) throws EPException, RemoteException;

	/**
	 * Retrieves devices (Origins, Replicas, and WebService types)
	 */
	public List<BaseDevice> getDevices(Envelope envelope)
			throws SessionException, UserlandException, RemoteException;

	public List<Router> getRouters(Envelope envelope)
			throws SessionException, UserlandException, RemoteException;

	/**
	 * Overload that takes a list of IDs. RMI tells overloads apart by their full signature, so
	 * both forms can be called remotely.
	 */
	public List<BaseDevice> getDevices(Envelope envelope,
			List<String> deviceIds) throws SessionException,
			UserlandException, RemoteException;

	/**
	 * Same pairing as getDevices: per SettingsFacade's documentation, the form without an ID list
	 * returns all routers and this form returns the routers with the listed IDs.
	 */
	public List<Router> getRouters(Envelope envelope,
			List<String> routerIds) throws SessionException,
			UserlandException, RemoteException;

	/**
	 * Boxed Boolean, so a null can be marshalled. SettingsFacade names this position overwrite.
	 */
	public Set<ToDo> persistDevice(Envelope envelope, Boolean force, BaseDevice device)
			throws EPException, RemoteException;

	public CategoriesData getDeviceCategories(Envelope envelope)
			throws EPException, RemoteException;

	public CommandResult pingDevice(Envelope envelope, BaseDevice device)
			throws EPException, RemoteException;

	public List<DeviceSopClass> getSystemSopClasses(Envelope envelope)
			throws SessionException, RemoteException;

	public DeviceEditorInfo getDeviceEditorInfo(Envelope envelope)
			throws EPException, RemoteException;

	public DicomSettings getDicomSettings(Envelope envelope)
			throws EPException, RemoteException;

	public void setDicomSettings(Envelope envelope, DicomSettings settings)
			throws EPException, RemoteException;

	public DicomPrinterConfig getDicomPrinter(Envelope envelope)
			throws SessionException, RemoteException;

	public void setDicomPrinter(Envelope envelope,
			DicomPrinterConfig printerConfig) throws SessionException,
			RemoteException;

	public Set<ToDo> setDataCoercionRules(Envelope envelope,
			DataCoercionRules rules) throws SessionException,
			RemoteException;

	public DataCoercionRules getDataCoercionRules(Envelope envelope,
			CoercionMapping theMapping) throws SessionException,
			RemoteException;

	public Set<ToDo> removeDevice(Envelope envelope, String objectId)
			throws EPException, RemoteException;

	/**
	 * The flag travels as an int, and the implementation decides which values enable or disable
	 * the device.
	 */
	public void enableDisableDevice(Envelope envelope, String objectId, int enable)
			throws EPException, RemoteException;

	public Set<ToDo> persistCategory(Envelope envelope, Category category)
			throws EPException, RemoteException;

	public Set<ToDo> removeCategory(Envelope envelope, Category category)
			throws EPException, RemoteException;

	/**
	 * These four device lists and getDevice take no Envelope, so no session or user information
	 * goes with the call.
	 */
	public List<WebserviceDevice> getWebserviceDevices() throws UserlandException,
			RemoteException;

	public List<OriginDevice> getOriginDevices() throws UserlandException,
			RemoteException;

	public List<ReplicaDevice> getReplicaDevices() throws UserlandException,
			RemoteException;

	public List<DicomDevice> getMediaCreatorDevices()
			throws UserlandException, RemoteException;

	public void handleConfirmedTodos(Envelope envelope,
			Set<ToDo> todos) throws EPException, RemoteException;

	public void handleAutomaticTodos(Envelope envelope,
			Set<ToDo> todos) throws EPException, RemoteException;

	public void copyProfileSetting(Envelope envelope,
			SettingProfileParam settingProfileParam) throws EPException, RemoteException;

	/**
	 * Takes the same SettingProfileParam type as copyProfileSetting. Per SettingsFacade, it resets
	 * the listed settings in the target profile.
	 */
	public void deleteProfileSetting(Envelope env, SettingProfileParam param) throws EPException, RemoteException;

	public SettingProfileType getProfileSetting(Envelope env) throws EPException, RemoteException;

	public String getProfileXML(Envelope envelope, UserType profileType,
			String profileName, String owner, boolean skipBdsTypes)
			throws EPException, RemoteException;

	/**
	 * SettingsFacade calls the String and int positions profileName and groupId, so callers should
	 * follow position and type rather than these names.
	 */
	public List<ProfileType> getProfileCopyUsers(Envelope envelope,
			String profileId, int profileType, List<ProfileType> targetProfileTypes)
			throws SessionException, InsufficientRightsException,
			RemoteException;

	/**
	 * The list parameter keeps the name ignore here; SettingsFacade calls the same position
	 * targetProfiles.
	 */
	public List<ProfileType> getProfileCopyGroups(Envelope envelope,
			String profileId, int profileType, List<ProfileType> ignore)
			throws SessionException, InsufficientRightsException,
			RemoteException;

	public ProfileCopyPageData getProfileCopyPageData(Envelope envelope,
			UserType profileType, String profileName, String owner)
			throws EPException, RemoteException;

	/**
	 * Configurations are keyed by type, name and a default flag. addConfig, isConfigLoaded and
	 * getConfig take all three, while removeConfig takes only type and name.
	 */
	public void addConfig(UserType configType, String profileName,
			boolean isDefault, TagRoot root) throws RemoteException;

	public boolean isConfigLoaded(UserType configType, String profileName,
			boolean isDefault) throws RemoteException;

	public TagBase getConfig(UserType configType, String profileName,
			boolean isDefault) throws RemoteException;

	public void removeConfig(UserType configType, String profileName)
			throws RemoteException;

	/**
	 * Takes no arguments and no Envelope; per SettingsFacade it clears every configuration in the
	 * session domain.
	 */
	public void clearConfig() throws RemoteException;

	public String getViewerVersion(Session session, String appServerHost,
			String appServerPort, boolean ssl) throws RemoteException;

	/**
	 * Overload adding secureVersion, which SettingsFacade documents as choosing whether the SSL
	 * viewer's version is returned.
	 */
	public String getViewerVersion(Session session, String appServerHost,
			String appServerPort, boolean ssl, boolean secureVersion) throws RemoteException;

	List<LdapConfiguration> getLdapConfigurations(Envelope envelope)
			throws EPException, RemoteException;

	public void addLdapConfiguration(Envelope envelope,
			LdapConfiguration configuration) throws EPException, RemoteException;

	public void editLdapConfiguration(Envelope envelope,
			LdapConfiguration configuration) throws EPException, RemoteException;

	public void deleteLdapConfiguration(Envelope envelope,
			String configName) throws EPException, RemoteException;

	/**
	 * Looks up one device by ID without an Envelope, unlike getDevices, which takes an envelope
	 * and a list of IDs.
	 */
	public BaseDevice getDevice(String deviceId) throws UserlandException, RemoteException;

	void doDeviceInit() throws RemoteException;

	public boolean isRegisteredViewer(String viewerId) throws RemoteException;

	/**
	 * Because Exception is declared, callers must handle Exception in general; RemoteException is
	 * one of its subclasses. SettingsFacade names this parameter selectedImage.
	 */
	String getUploadInformation(String fileName) throws Exception, RemoteException;
}
