package com.calretro.pacs.services.settings.client.interfaces;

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
import com.calretro.pacs.services.settings.client.SettingsCaller;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains facade methods for accessing settings
 * 
 */
public interface SettingsFacade {
	/**
	 * Interface constants are created when the interface is initialized. Touching SettingsFacade
	 * therefore runs the SettingsCaller constructor, which tries to load and instantiate the
	 * service class.
	 */
	public static final SettingsCaller Caller = new SettingsCaller();

	/**
	 * Creates a SettingScheme for the given Session
	 * 
	 * @param session
	 *            Session to create a SettingScheme for
	 * @return SettingScheme which represents all settings the user is allowed
	 *         to edit in the given session
	 */
	public SettingScheme createSettingScheme(Session session);

	/**
	 * Returns user preferences
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param userId
	 *            User to get preferences for
	 * @return SettingList containing user preferences
	 * @throws EPException
	 *             Thrown when preferences cannot be retrieved
	 */
	public SettingList getUserSettings(Envelope envelope, int userId)
			throws EPException;

	/**
	 * Returns preferences for Users, Groups or OtherSettings, depending on the
	 * argument
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param ownerType
	 *            Type of Preference to receive
	 * @param configurationName
	 *            Preference configuration name
	 * @param ownerInternalId
	 *            Preference owner
	 * @return SettingList with the preferences
	 * @throws EPException
	 *             Thrown when preferences cannot be retrieved
	 */
	public SettingList getPreferences(Envelope envelope, UserType ownerType,
			String configurationName, int ownerInternalId) throws EPException;

	/**
	 * Save the Settings
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param section
	 *            Settings to be saved
	 * @return True if settings were saved successfully
	 * @throws EPException
	 *             Thrown if settings could not be saved
	 */
	public boolean SaveSection(Envelope envelope, SettingSection section)
			throws EPException;

	/**
	 * Retrieve information about hardware, software and the system
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return SettingList with the information
	 * @throws EPException
	 *             Thrown when information cannot be gathered
	 */
	public SettingList getServerInfo(Envelope envelope) throws EPException;

	/**
	 * Returns current list of system configuration settings
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return SettingList with the information
	 * @throws EPException
	 *             Thrown if settings cannot be retrieved
	 */
	public SettingList getServerSettings(Envelope envelope) throws EPException;

	/**
	 * Retrieves security settings
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return SettingSection with security settings
	 * @throws SessionException
	 *             Thrown if no valid session is available
	 */
	public SettingSection getSecuritySetting(Envelope envelope)
			throws SessionException;

	/**
	 * Save Server Settings
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param section
	 *            SettingSection to save
	 * @return ServerSettingResult containing data to be acted upon
	 * @throws SessionException
	 *             Thrown if no valid session is available
	 * @throws UserlandException
	 *             Thrown if settings cannot be saved
	 */
	public ServerSettingResult saveServerSection(Envelope envelope,
			SettingSection section) throws SessionException,
			UserlandException;

	/**
	 * Saves admin preferences for provided owners
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param owners
	 *            Owners of preferences to save
	 * @param section
	 *            Settings to save
	 * @param method
	 *            Persisting method
	 * @return Map mapping modified Preferences to their associated owners
	 * @throws EPException
	 *             Thrown if preferences cannot be saved
	 */
	public Map<PrefOwnerType, String> saveAdminPrefs(Envelope envelope,
			List<PrefOwnerType> owners, SettingList section,
			List<String> method) throws EPException;

	/**
	 * Retrieves devices (Origins, Replicas, and WebService types)
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return Collection of devices (Origin, Replica, WebService)
	 * @throws SessionException
	 *             if there's an issue with the session
	 * @throws UserlandException
	 *             if devices could not be retrieved
	 */
	public List<BaseDevice> getDevices(Envelope envelope)
			throws SessionException, UserlandException;

	/**
	 * Retrieves all routers
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return List of routers
	 * @throws SessionException
	 *             Thrown if there's an issue with the session
	 * @throws UserlandException
	 *             Thrown if routers could not be retrieved
	 */
	public List<Router> getRouters(Envelope envelope) throws SessionException,
			UserlandException;

	/**
	 * Retrieves a Collection of Devices with the given IDs
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param deviceIds
	 *            List of device IDs to retrieve
	 * @return List of BaseDevice objects with the given IDs
	 * @throws SessionException
	 * @throws UserlandException
	 */
	public List<BaseDevice> getDevices(Envelope envelope,
			List<String> deviceIds) throws SessionException,
			UserlandException;

	/**
	 * Retrieves a Collection of Routers with the given IDs
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param routerIds
	 *            List of IDs for Routers to retrieve
	 * @return List of Routers with the given IDs
	 * @throws SessionException
	 * @throws UserlandException
	 */
	public List<Router> getRouters(Envelope envelope, List<String> routerIds)
			throws SessionException, UserlandException;

	/**
	 * Saves a device to the settings database
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param overwrite
	 *            True if overwriting, false otherwise
	 * @param device
	 *            Device to be stored
	 * @return A set of ToDo's
	 * @throws EPException
	 *             Thrown when device cannot be saved
	 */
	public Set<ToDo> persistDevice(Envelope envelope, Boolean overwrite,
			BaseDevice device) throws EPException;

	/**
	 * Get Categories associated with devices
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return DTO containing categories data that can be used to retrieve
	 *         corresponding content
	 * @throws EPException
	 *             Thrown if categories could not be retrieved
	 */
	public CategoriesData getDeviceCategories(Envelope envelope)
			throws EPException;

	/**
	 * Pings a device to check connection
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param device
	 *            Device to ping
	 * @return Result from ping
	 * @throws EPException
	 *             Thrown if device cannot be pinged
	 */
	public CommandResult pingDevice(Envelope envelope, BaseDevice device)
			throws EPException;

	/**
	 * Get a list of System SOP class types
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return List of DeviceSopClass
	 * @throws SessionException
	 *             Thrown if session is invalid
	 */
	public List<DeviceSopClass> getSystemSopClasses(Envelope envelope)
			throws SessionException;

	/**
	 * Gets the information needed by the device editor
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return DeviceEditorInfo DTO
	 * @throws EPException
	 *             Thrown when the information could not be fetched
	 */
	public DeviceEditorInfo getDeviceEditorInfo(Envelope envelope)
			throws EPException;

	/**
	 * Retrieves DICOM settings
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return DicomSettings DTO Object
	 * @throws EPException
	 *             Thrown if DICOM settings cannot be retrieved
	 */
	public DicomSettings getDicomSettings(Envelope envelope) throws EPException;

	/**
	 * Sets DICOM settings
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param settings
	 *            Settings to set
	 * @throws EPException
	 *             Thrown if DICOM settings cannot be set
	 */
	public void setDicomSettings(Envelope envelope, DicomSettings settings)
			throws EPException;

	/**
	 * Retrieves DICOM printer configuration
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return DicomPrinterConfig DTO Containing DICOM printer settings
	 * @throws SessionException
	 *             Thrown if session is invalid
	 */
	public DicomPrinterConfig getDicomPrinter(Envelope envelope)
			throws SessionException;

	/**
	 * Sends setting for DICOM printer
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param printerConfig
	 *            printerConfig to save
	 * @throws SessionException
	 *             Thrown if session is invalid
	 */
	public void setDicomPrinter(Envelope envelope,
			DicomPrinterConfig printerConfig) throws SessionException;

	/**
	 * Persists the rules represented by the passed in DataCoercionRules object
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param rules
	 *            DataCoercionRules DTO to save
	 * @return Set of changes to be performed upon saving
	 * @throws SessionException
	 *             Thrown if session is invalid
	 */
	public Set<ToDo> setDataCoercionRules(Envelope envelope,
			DataCoercionRules rules) throws SessionException;

	/**
	 * Queries the data store for the set of coercion rules associated
	 * with the passed in mapping.
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param mapping
	 *            CoercionMapping DTO for which coercion rules are requested
	 * @return DataCoercionRules DTO wrapping the coercion rules from the
	 *         datastore
	 * @throws SessionException
	 *             Thrown if session is invalid
	 */
	public DataCoercionRules getDataCoercionRules(Envelope envelope,
			CoercionMapping mapping) throws SessionException;

	/**
	 * Remove device
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param objectId
	 *            Internal ID of object to remove
	 * @return Set of changes to be performed upon success
	 * @throws EPException
	 *             Thrown if device cannot be removed
	 */
	public Set<ToDo> removeDevice(Envelope envelope, String objectId)
			throws EPException;

	/**
	 * Enables or disables a device
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param objectId
	 *            Internal ID of the device
	 * @param enable
	 *            Enable / disable flag
	 * @throws EPException
	 *             Thrown if the device state cannot be changed
	 */
	public void enableDisableDevice(Envelope envelope, String objectId,
			int enable) throws EPException;

	/**
	 * Persist a category
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param category
	 *            Category to save / update
	 * @return Set of changes to apply upon completion
	 * @throws EPException
	 *             Thrown if the category cannot be saved
	 */
	public Set<ToDo> persistCategory(Envelope envelope, Category category)
			throws EPException;

	/**
	 * Remove a category
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param category
	 *            Category to delete
	 * @return Set of changes to be applied upon completion
	 * @throws EPException
	 *             Thrown if the category cannot be deleted
	 */
	public Set<ToDo> removeCategory(Envelope envelope, Category category)
			throws EPException;

	/**
	 * Retrieve web service devices
	 * 
	 * @return Web service devices
	 * @throws UserlandException
	 *             Thrown when retrieval fails
	 */
	public List<WebserviceDevice> getWebserviceDevices()
			throws UserlandException;

	/**
	 * Retrieve Origin devices
	 * 
	 * @return Origin devices
	 * @throws UserlandException
	 *             Thrown when retrieval fails
	 */
	public List<OriginDevice> getOriginDevices() throws UserlandException;

	/**
	 * Retrieve Replica devices
	 * 
	 * @return Replica devices
	 * @throws UserlandException
	 *             Thrown when retrieval fails
	 */
	public List<ReplicaDevice> getReplicaDevices() throws UserlandException;

	/**
	 * Retrieve media creator devices
	 * 
	 * @return DICOM devices
	 * @throws UserlandException
	 *             Thrown when retrieval fails
	 */
	public List<DicomDevice> getMediaCreatorDevices()
			throws UserlandException;

	/**
	 * Perform actions confirmed by user
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param todos
	 *            ToDo actions to perform
	 * @throws EPException
	 *             Thrown if ToDo's cannot be performed
	 */
	public void handleConfirmedTodos(Envelope envelope, Set<ToDo> todos)
			throws EPException;

	/**
	 * Perform automatic actions
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param todos
	 *            ToDo actions to perform
	 * @throws EPException
	 *             Thrown if ToDo's cannot be performed
	 */
	public void handleAutomaticTodos(Envelope envelope, Set<ToDo> todos)
			throws EPException;

	/**
	 * Copies profile settings
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param settingProfileParam
	 *            Settings and copy data to manage copying
	 * @throws EPException
	 *             Thrown if settings cannot be copied
	 */
	public void copyProfileSetting(Envelope envelope,
			SettingProfileParam settingProfileParam) throws EPException;

	/**
	 * Resets, in the target profile of the parameter, the settings it lists to reset (and copies
	 * those it lists to copy).
	 */
	public void deleteProfileSetting(Envelope env, SettingProfileParam param) throws EPException;

	/**
	 * The profiles the session's user may copy between (server, groups, users) and the tree of
	 * profile settings that can be copied.
	 */
	public SettingProfileType getProfileSetting(Envelope env) throws EPException;

	/**
	 * Retrieves the XML of a profile
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param profileType
	 *            Type of profile
	 * @param profileName
	 *            Name of profile to retrieve
	 * @param owner
	 *            Owner of profile to retrieve
	 * @param skipBdsTypes
	 *            True if BDS types should be omitted
	 * @return Profile XML
	 * @throws EPException
	 *             Thrown if profile XML cannot be retrieved
	 */
	public String getProfileXML(Envelope envelope, UserType profileType,
			String profileName, String owner, boolean skipBdsTypes)
			throws EPException;

	/**
	 * Retrieves the users a profile can be copied to
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param profileName
	 *            Name of profile
	 * @param groupId
	 *            Id of group containing target users
	 * @param targetProfiles
	 *            Resulting profile types
	 * @return List of users to copy Settings to
	 * @throws SessionException
	 *             Thrown if session is invalid
	 * @throws InsufficientRightsException
	 *             Thrown if user does not have sufficient levels for copying
	 *             settings
	 */
	public List<ProfileType> getProfileCopyUsers(Envelope envelope,
			String profileName, int groupId, List<ProfileType> targetProfiles)
			throws SessionException, InsufficientRightsException;

	/**
	 * Retrieves the groups a profile can be copied to
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param profileName
	 *            Name of profile
	 * @param groupId
	 *            Id of group containing target groups
	 * @param targetProfiles
	 *            Resulting profile types
	 * @return List of groups to copy Settings to
	 * @throws SessionException
	 *             Thrown if session is invalid
	 * @throws InsufficientRightsException
	 *             Thrown if user does not have sufficient levels for copying
	 *             settings
	 */
	public List<ProfileType> getProfileCopyGroups(Envelope envelope,
			String profileName, int groupId, List<ProfileType> targetProfiles)
			throws SessionException, InsufficientRightsException;

	/**
	 * Retrieves the data for the profile copy page
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param profileType
	 *            Type of profile
	 * @param profileName
	 *            Name of profile to retrieve data for
	 * @param owner
	 *            Owner of profile
	 * @return Data required to display content for profile copying
	 * @throws EPException
	 *             Thrown if profile copy page data cannot be retrieved
	 */
	public ProfileCopyPageData getProfileCopyPageData(Envelope envelope,
			UserType profileType, String profileName, String owner)
			throws EPException;

	/**
	 * Adds a configuration
	 * 
	 * @param configType
	 *            Type of configuration
	 * @param configKey
	 *            Key identifying configuration
	 * @param useDefaultConfig
	 *            True if default configuration should be added, false if owner
	 *            config is to be used
	 * @param rootTag
	 *            Root of configuration data structure
	 */
	public void addConfig(UserType configType, String configKey,
			boolean useDefaultConfig, TagRoot rootTag);

	/**
	 * Checks whether a configuration is loaded
	 * 
	 * @param configType
	 *            Type of configuration
	 * @param configKey
	 *            Key identifying configuration
	 * @param isDefault
	 *            True if default configuration is checked, false if owner
	 *            config is to be used
	 * @return True if Configuration is loaded already, false otherwise
	 */
	public boolean isConfigLoaded(UserType configType, String configKey,
			boolean isDefault);

	/**
	 * Retrieves a configuration
	 * 
	 * @param configType
	 *            Type of configuration
	 * @param configKey
	 *            Key identifying configuration
	 * @param isDefault
	 *            True if configuration is default configuration, false if owner
	 *            config is requested
	 * @return TagBase representing configuration
	 */
	public TagBase getConfig(UserType configType, String configKey,
			boolean isDefault);

	/**
	 * Removes a configuration
	 * 
	 * @param profileType
	 *            Type of configuration
	 * @param configKey
	 *            Key identifying configuration
	 */
	public void removeConfig(UserType profileType, String configKey);

	/**
	 * Clears all configurations within session domain
	 */
	public void clearConfig();

	/**
	 * Retrieve version of currently displayed Viewer
	 * 
	 * @param session
	 *            Session of the user
	 * @param appServerHost
	 *            Host of Application server
	 * @param appServerPort
	 *            Port of Application server
	 * @param ssl
	 *            True if SSL, false otherwise
	 * @return Version number of viewer
	 */
	public String getViewerVersion(Session session, String appServerHost,
			String appServerPort, boolean ssl);

	/**
	 * Retrieve version of currently displayed Viewer
	 * 
	 * @param session
	 *            Session of the user
	 * @param appServerHost
	 *            Host of Application server
	 * @param appServerPort
	 *            Port of Application server
	 * @param ssl
	 *            True if SSL, false otherwise
	 * @param secureVersion
	 *            True if SSL Viewer to be returned, false otherwise
	 * @return Version number of viewer
	 */
	public String getViewerVersion(Session session, String appServerHost,
			String appServerPort, boolean ssl, boolean secureVersion);

	/**
	 * Retrieve list of all available LDAP configurations
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @return List of all LDAP configurations
	 * @throws EPException
	 *             Thrown if LDAP configs cannot be retrieved
	 */
	public List<LdapConfiguration> getLdapConfigurations(Envelope envelope)
			throws EPException;

	/**
	 * Add a LDAP configuration
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param configuration
	 *            Configuration to be added
	 * @throws EPException
	 *             Thrown if configurations cannot be added
	 */
	public void addLdapConfiguration(Envelope envelope,
			LdapConfiguration configuration) throws EPException;

	/**
	 * Edit a LDAP configuration
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param configuration
	 *            Set of values to be applied / replace old ones
	 * @throws EPException
	 *             Thrown if configuration cannot be modified
	 */
	public void editLdapConfiguration(Envelope envelope,
			LdapConfiguration configuration) throws EPException;

	/**
	 * Delete a LDAP configuration
	 * 
	 * @param envelope
	 *            Envelope containing session / user information
	 * @param configName
	 *            Name of configuration to be deleted
	 * @throws EPException
	 *             Thrown if configuration cannot be deleted
	 */
	public void deleteLdapConfiguration(Envelope envelope, String configName)
			throws EPException;

	/**
	 * Looks up a single device by its ID. Unlike most methods here it takes no Envelope, so no
	 * session is passed with the call.
	 */
	public BaseDevice getDevice(String deviceId) throws UserlandException;

	/**
	 * Takes no arguments and returns nothing; failures can only surface as unchecked exceptions.
	 */
	public void doDeviceInit();

	/**
	 * Verifies if a particular viewer is registered
	 * 
	 * @param viewerId
	 *            ID of Viewer to verify
	 * @return True if Viewer is registered, false otherwise
	 */
	public boolean isRegisteredViewer(String viewerId);

	/**
	 * Grabs information about the file contained within the DICOM being uploaded
	 * and returns it as an xml string
	 * @param selectedImage The image or study selected to upload
	 * @return String xml of the file information
	 * @throws Exception Thrown if the information cannot be gathered
	 */
	public String getUploadInformation(String selectedImage) throws Exception;
}
