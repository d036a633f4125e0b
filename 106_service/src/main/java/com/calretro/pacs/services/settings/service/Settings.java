package com.calretro.pacs.services.settings.service;

import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagBase;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagRoot;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DisableDeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDeviceCategoryEvent;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceCategoryEntityManager;
import com.calretro.pacs.services.settings.service.toolbox.ConfigCache;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LogToolbox;

import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
* This is the implementation of the interface SettingsFacade. It closely follows the methods position in this
* interface and delegates the method calls to specialized toolboxes.
* Global requirements:
* <ul>
* <li>Transactional method calls with methods starting with get* are forbidden. Even though they may need a transaction for
* data retrieval, it has to be managed by the caller.</li>
* </ul>
* @see SettingsFacade
 */
public class Settings implements SettingsFacade {

    private static final String LOG_IDENTIFICATION = "Settings";
    private UserManagerFacade userManager;
    private SettingsToolbox settingsToolbox;
    private DevicesToolbox devicesToolbox;

    /**
     * Creates the structure of the settings
     * @see SettingsFacade#createSettingScheme
     * @param session
     * @return SettingScheme
     */
    public SettingScheme createSettingScheme(Session session) {
        return SettingsToolbox.createSettingScheme(session);
    }

    /**
     * Retrieves the LocalSettings for a User and the corresponding device/platform
     * @see SettingsFacade#getUserSettings
     * @param envelope
     * @param device
     * @return SettingList
     * @throws EPException
     */

    public SettingList getUserSettings(Envelope envelope, int device) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        return settingsToolbox.getUserSettings(session, device);
    }

    /**
     * Writes the Section in the corresponding XMLPath depending on the Section belongs to
     * (calls to the Server, Workstation or WebServer)
     * Section can contain the setting when a login is not possible (for example ulogout time for
     * example, that means the logout time of an inactiv user)
     * @see SettingsFacade#SaveSection
     * @param envelope
     * @param section
     * @return boolean
     * @throws EPException
     */
    public boolean SaveSection(Envelope envelope, SettingSection section) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        return settingsToolbox.SaveSection(session, section);
    }

    /**
     * Returns a SettingList for displaying by SettingsClient
     * Collects informations about database, basictransferbackup, server platform, log scan period et cetera
     * @see SettingsFacade#getServerInfo
     * @param envelope
     * @return Setting List
     * @throws EPException
     */
    public SettingList getServerInfo(Envelope envelope) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        return settingsToolbox.getServerInfo(session);
    }

    /**
     * Returns a SettingList for displaying by SettingsClient
     * Collects informations about database, basictransferbackup and store per session/file
     * @see SettingsFacade#getServerSettings
     * @param envelope
     * @return Setting List
     * @throws EPException
     */
    public SettingList getServerSettings(Envelope envelope) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);

        try {
            return settingsToolbox.getServerSettings(session);
        } catch (OwnXMLParseException ex) {
            throw new EPException(ex);
        }

    }

    /**
     * Saves the SettingSection into the server's CentralRegister
     * @see SettingsFacade#SaveServerSection
     * @param envelope
     * @param section
     * @throws SessionException
     * @throws UserlandException
     */
    public void SaveServerSection(Envelope envelope, SettingSection section) throws SessionException, UserlandException {
        Session session = userManager.sessionSignatureCheck(envelope);
        settingsToolbox.SaveServerSection(session, section);
    }

    /**
     * Creates an UserlandException that encapsulate a DeviceSettingException, needed around the whole class
     * @param ex
     * @return UserlandException
     */
    private static UserlandException createUserLandException(String uuid, DeviceSettingException ex) {
        return LogToolbox.createUserlandError(LOG_IDENTIFICATION, uuid, ex.getMessageToLog(), ex.getMessageToUser());
    }

    /**
     * Gets a list of all devices from the central database register.<br>
     * @see SettingsFacade#getDevices
     * @param envelope
     * @return a list of all devices from database
     * @throws com.calretro.pacs.modules.gwt.exception.UserlandException
     * @throws com.calretro.pacs.modules.gwt.exception.usermanager.SessionException
     */
    public List<BaseDevice> getDevices(Envelope envelope) throws SessionException, UserlandException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        try {
            return devicesToolbox.getDevices();
        } catch (DeviceSettingException ex) {
            throw createUserLandException(uuid, ex);
        }
    }

    /**
     * Adds or edits a remote device in the central database register.<br>
     * @see SettingsFacade#persistDevice
     * @param envelope
     * @param addNew true if a new device should be added
     * @param device holds the data which should be saved
     * @return a list of ToDos, null if all was done on this side
     * @throws EPException
     */
    public Set<ToDo> persistDevice(Envelope envelope, boolean addNew, BaseDevice device) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        if (!session.getRights().hasSupportRight()
                && EnumSet.of(
                        DeviceType.BACKUP_SOURCE,
                        DeviceType.BACKUP_TARGET,
                        DeviceType.PARENT,
                        DeviceType.CHILD,
                        DeviceType.WEB_SERVICE)
                .contains(device.getType())) {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), device.getType().getLabel());
        }
        try {
            return devicesToolbox.persistDevice(addNew, device, uuid);
        } catch (DeviceSettingException ex) {
            throw createUserLandException(uuid, ex);
        }
    }

    /**
     * Gets a list of all device categories from the central database register.<br>
     * @see SettingsFacade#getDeviceCategories
     * @param envelope
     * @return a list of all device categories from the central database register
     * @throws EPException
     */
    public List<Category> getDeviceCategories(Envelope envelope) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        try {
            return devicesToolbox.getDeviceCategories();
        } catch (DeviceSettingException ex) {
            throw createUserLandException(uuid, ex);
        }
    }

    /**
     * Tests the connection to the remote device.<br>
     * @see SettingsFacade#pingDevice
     * @param envelope
     * @param device
     * @return validationResult
     * @throws EPException
     */
    public CommandResult pingDevice(Envelope envelope, BaseDevice device) throws EPException {
        userManager.sessionSignatureCheck(envelope);
        return devicesToolbox.pingDevice(device);
    }

    /**
     * Gets a list of all sop classes from this system.<br>
     * @see SettingsFacade#getSystemSopClasses
     * @param envelope
     * @throws SessionException
     */
    public List<String> getSystemSopClasses(Envelope envelope) throws SessionException {
        userManager.sessionSignatureCheck(envelope);
        return devicesToolbox.getSystemSopClasses();
    }

    /**
     * Gets information needed by the device editor.<br>
     * @see SettingsFacade#getDeviceEditorInfo
     * @param envelope
     * @throws EPException
     */
    public DeviceEditorInfo getDeviceEditorInfo(Envelope envelope) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        try {
            return devicesToolbox.getDeviceEditorInfo();
        } catch (DeviceSettingException ex) {
            throw createUserLandException(uuid, ex);
        }
    }

    /**
     * Gets the DicomSettings Widget data.<br>
     * @see SettingsFacade#getDicomSettings
     * @param envelope
     * @return DicomSettings
     * @throws EPException
     */
    public DicomSettings getDicomSettings(Envelope envelope) throws EPException {
        userManager.sessionSignatureCheck(envelope);
        return devicesToolbox.getDicomSettings();
    }

    /**
     * Sets the DicomSettings Widget data.<br>
     * @see SettingsFacade#setDicomSettings
     * @param envelope
     * @param dicomSettings
     * @throws EPException
     */
    public void setDicomSettings(Envelope envelope, DicomSettings dicomSettings) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        devicesToolbox.setDicomSettings(dicomSettings, uuid);
    }

    /**
     * Gets the DicomPrinterConfig widget data.<br>
     * @see SettingsFacade#getDicomPrinter
     * @param envelope
     * @return DicomPrinterConfig
     * @throws SessionException
     */
    public DicomPrinterConfig getDicomPrinter(Envelope envelope) throws SessionException {
        userManager.sessionSignatureCheck(envelope);
        return devicesToolbox.getDicomPrinter();
    }

    /**
     * Sets the DicomPrinterConfig widget data.<br>
     * @see SettingsFacade#setDicomPrinter
     * @param envelope
     * @param dicomPrinterConfig
     * @throws SessionException
     */
    public void setDicomPrinter(Envelope envelope, DicomPrinterConfig dicomPrinterConfig) throws SessionException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        devicesToolbox.setDicomPrinter(dicomPrinterConfig, uuid);
    }

    /**
     * Saves the coercion rules in the system directory.<br>
     * @see SettingsFacade#setDataCoercionRules
     * @param envelope
     * @param rules
     * @throws SessionException
     */
    public Set<ToDo> setDataCoercionRules(Envelope envelope, DataCoercionRules rules) throws SessionException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        return devicesToolbox.setDataCoercionRules(rules, uuid);
    }

    /**
     * Gets the coercion rules if they exist.<br>
     * @see SettingsFacade#getDataCoercionRules
     * @param envelope
     * @param mapping
     * @throws SessionException
     */
    public DataCoercionRules getDataCoercionRules(Envelope envelope, CoercionMapping mapping) throws SessionException {
        userManager.sessionSignatureCheck(envelope);
        return devicesToolbox.getDataCoercionRules(mapping);
    }

    /**
     * Removes a remote device from the central database register.<br>
     * @see SettingsFacade#removeDevice
     * @param envelope
     * @param id the device id which should be removed
     * @throws EPException
     */
    public Set<ToDo> removeDevice(Envelope envelope, String id) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        BaseDevice device = null;
        try {
            device = devicesToolbox.getDevice(id);
        } catch (DeviceSettingException ex) {
            throw createUserLandException(uuid, ex);
        }
        DeviceEvent event = DeviceEvent.createDeleteEvent(LOG_IDENTIFICATION, uuid, device.getType(), id);
        if (!session.getRights().hasAdminRight()) {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), uuid, event);
        }
        Set<ToDo> todo = devicesToolbox.removeDevice(id, device.getType(), uuid);
        LogToolbox.sendEvent(event);
        return todo;
    }

    /**
     * Disable/enables a device.<br>
     * @see SettingsFacade#enableDisableDevice
     * @param envelope
     * @param deviceId the device id which should be en/disabled
     * @param minutes time to disable the device (0 => enabled)
     * @throws EPException
     */
    public void enableDisableDevice(Envelope envelope, String deviceId, int minutes) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        BaseDevice device = null;
        try {
            device = devicesToolbox.getDevice(deviceId);
        } catch (DeviceSettingException ex) {
            throw createUserLandException(uuid, ex);
        }
        Event event;
        if (minutes == 0) {
            event = DeviceEvent.creatEnableEvent(LOG_IDENTIFICATION, uuid, device.getType(), deviceId);
        } else {
            event = DisableDeviceEvent.createDisableEvent(LOG_IDENTIFICATION, uuid, device.getType(), deviceId, minutes);
        }
        if (!session.getRights().hasAdminRight()) {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), uuid, event);
        }
        try {
            devicesToolbox.enableDisableDevice(deviceId, minutes);
            LogToolbox.sendEvent(event);
        } catch (EPException ex) {
            LogToolbox.sendEvent(ExceptionEvent.createExceptionEvent(LOG_IDENTIFICATION, ex, event));
        }

    }

    /**
     * Adds or edits a remote device category in the central database register.<br>
     * @see SettingsFacade#persistCategory
     * @param envelope
     * @param category holds the data which should be saved
     * @return a list of ToDos, null if all was done on this side
     * @throws EPException
     */
    public Set<ToDo> persistCategory(Envelope envelope, Category category) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        try {
            DeviceCategoryEntityManager manager = new DeviceCategoryEntityManager();
            ModifyDeviceCategoryEvent event;
            if (manager.exists(category.getId())) {
                DeviceCategoryEntity oldCategory = (DeviceCategoryEntity) manager.getEntityById(category.getId());
                event = ModifyDeviceCategoryEvent.createEditCategoryEvent(LOG_IDENTIFICATION, uuid, category.getName());
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_NAME, oldCategory.getName(), category.getName());
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_PARENT, String.valueOf(oldCategory.getParentId()), String.valueOf(category.getParentId()));
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_RESOURCENUMBER, String.valueOf(oldCategory.getResourceNo()), String.valueOf(category.getResourceNo()));
            } else {
                event = ModifyDeviceCategoryEvent.createAddCategoryEvent(LOG_IDENTIFICATION, uuid, category.getName());
            }
            if (!session.getRights().hasAdminRight()) {
                LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), uuid, event);
            }
            Set<ToDo> todo = devicesToolbox.persistCategory(category, uuid);
            LogToolbox.sendEvent(event);
            return todo;
        } catch (SQLException ex) {
            String message = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
            throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, uuid, message + " " + ex.getMessage(), message);
        }
    }

    /**
     * Removes a remote device category from the central database register.<br>
     * @see SettingsFacade#removeCategory
     * @param envelope
     * @param category holds the data which should be removed
     * @return a list of ToDos to remove devices from category
     * @throws EPException
     */
    public Set<ToDo> removeCategory(Envelope envelope, Category category) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        String uuid = session.getUser().getUserId();
        ModifyDeviceCategoryEvent event = ModifyDeviceCategoryEvent.createDeleteCategoryEvent(LOG_IDENTIFICATION, uuid, category.getName());
        if (!session.getRights().hasAdminRight()) {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), uuid, event);
        }
        //Tries to remove all subcategories and their devices
        Set<ToDo> result = devicesToolbox.removeCategory(category.getId(), uuid);

        //If category couldn't be removed, result is null and no event is sent
        if (result == null) {
            result = new HashSet<ToDo>();
        } else {
            LogToolbox.sendEvent(event);
        }
        return result;
    }

    /**
     * Gets a list of all webservice devices from the central database register.<br>
     * @see SettingsFacade#getWebserviceDevices
     * @return a list of all webservice devices from the central database register
     * @throws UserlandException
     */
    public List<WebserviceDevice> getWebserviceDevices() throws UserlandException {
        try {
            return devicesToolbox.getWebserviceDevices();
        } catch (DeviceSettingException ex) {
            throw createUserLandException(null, ex);
        }
    }

    /**
     * Handles the confirmed ToDos.<br>
     * @see SettingsFacade#handleConfirmedTodos
     * @param todoList
     * @param uuid
     * @throws UserlandException
     */
    public void handleConfirmedTodos(Set<ToDo> todoList, String uuid) throws UserlandException {
        DevicesToolbox.handleConfirmedTodos(todoList, uuid);
    }

    /**
     * Handles the automatic ToDos.<br>
     * @see SettingsFacade#handleAutomaticTodos
     * @param todoList
     * @param uuid
     * @throws UserlandException
     */
    public void handleAutomaticTodos(Set<ToDo> todoList, String uuid) throws UserlandException {
        DevicesToolbox.handleAutomaticTodos(todoList, uuid);
    }

    /**
     * Copies an administrative setting of a user to another profile and section.
     * @see SettingsFacade#copyProfileSetting
     * @param envelope
     * @param spp
     * @throws EPException
     */
    public void copyProfileSetting(Envelope envelope, SettingProfileParam spp) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        try {
            settingsToolbox.copyProfileSetting(session, spp);
        } catch (OwnXMLParseException ex) {
            throw new EPException(ex);
        }
    }

    /**
     * Deletes an administrative setting of a user.<br>
     * @see SettingsFacade#deleteProfileSetting
     * @param envelope
     * @param spp
     * @throws EPException
     */
    public void deleteProfileSetting(Envelope envelope, SettingProfileParam spp) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        try {
            settingsToolbox.deleteProfileSetting(session, spp);
        } catch (OwnXMLParseException ex) {
            throw new EPException(ex);
        }
    }

    /**
     * Goes through the whole administrative or composed profile tree and produces a XML representation.<br>
     * @see SettingsFacade#getProfileXML
     * @param envelope
     * @param type the type of profile for which the tree is read
     * @param primarySelection
     * @param secondarySelection
     * @param composedSettings set to true if we only need the composed settings
     * @throws EPException
     */
    public String getProfileXML(Envelope envelope, UserType type, String primarySelection, String secondarySelection, boolean composedSettings) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        return settingsToolbox.getProfileXML(session, type, primarySelection, secondarySelection, composedSettings);
    }

    /**
     * Retrieves the ProfileSetting for displaying by SettingsClient.<br>
     * @see SettingsFacade#getProfileSetting
     * @param envelope
     * @return SettingProfileType
     * @throws EPException
     */
    public SettingProfileType getProfileSetting(Envelope envelope) throws EPException {
        Session session = userManager.sessionSignatureCheck(envelope);
        return settingsToolbox.getProfileSetting(session);
    }

    /**
     * Adds a config for caching.<br>
     * @see SettingsFacade#addConfig
     * @param type the profile type of the config
     * @param name the name of config
     * @param composed true if the config is a composed one
     * @param tagRoot config root xml tag
     */
    public void addConfig(UserType type, String name, boolean composed, TagRoot tagRoot) {
        ConfigCache.addConfig(type, name, composed, tagRoot);
    }

    /**
     * Returns true if the given config is loaded in the cache.<br>
     * @see SettingsFacade#isConfigLoaded
     * @param type the profile type of the config
     * @param name the name of config
     * @param composed true if the config is a composed one
     * @return true if loaded
     */
    public boolean isConfigLoaded(UserType type, String name, boolean composed) {
        return ConfigCache.isLoaded(type, name, composed);
    }

    /**
     * Gets a config specified in the parameters if it exists.<br>
     * @see SettingsFacade#getConfig
     * @param type the profile type of the config
     * @param name the name of config
     * @param composed true if the config is a composed one
     * @return config xml
     */
    public TagBase getConfig(UserType type, String name, boolean composed) {
        return ConfigCache.getConfig(type, name, composed);
    }

    /**
     * Removes the given config from the cache.<br>
     * @see SettingsFacade#removeConfig
     * @param type the profile type of the config
     * @param name the name of config
     */
    public void removeConfig(UserType type, String name) {
        ConfigCache.removeConfig(type, name);
    }

    /**
     * Gets a device specified by id.<br>
     * @see SettingsFacade#getDevice
     * @param deviceId id of the device
     * @return device
     * @throws UserlandException
     */
    public BaseDevice getDevice(String deviceId) throws UserlandException {
        try {
            return devicesToolbox.getDevice(deviceId);
        } catch (DeviceSettingException ex) {
            throw createUserLandException(null, ex);
        }
    }

    /**
     * Selects the landing page of the user
     * @param session
     * @param value from user's viewMode
     * @param doNotResolve if true doNotResolve tag is forced to true and the tag is refreshed
     * @return the landing page
     */
    public String getUserDefaultPage(Session session, String value, boolean doNotResolve) {
        return SettingsToolbox.getUserDefaultPage(session, value, doNotResolve);
    }







    /**
     * Selects the landing page of the group
     * @param value from group's viewMode
     * @param doNotResolve if true doNotResolve tag is forced to true and the tag is refreshed
     * @return if successful a not null value, if fails null
     */
    public String getGroupDefaultPage(String value, boolean doNotResolve) {
       return  SettingsToolbox.getGroupDefaultPage(value, doNotResolve);
    }

    /**
     * Returns the latest version from user filed or group field if the user is null
     * @param session
     * @param uuid user code
     * @param groupId group code
     * @param doNotResolve
     */
    public String getViewerVersion(Session session, String uuid, String groupId, boolean doNotResolve) {
        return SettingsToolbox.getViewerVersion(uuid, groupId, doNotResolve);
    }

    /**
     * Returns the latest version from the group field
     * @param groupId
     * @param doNotResolve
     */
    public String getGroupViewerVersion(String groupId, boolean doNotResolve) {
        return SettingsToolbox.getGroupViewerVersion(groupId, doNotResolve);
    }

    /**
     * Probes the database (in order to clear cache) and stores the devices into a static
     * structure which can be used later.
     */
    public void doDeviceInit() {
        devicesToolbox.doDeviceInit();
    }

    /**
     * Returns true if viewerId belongs to a registered viewer.
     * @param viewerId
     */
    public boolean isRegisteredViewer(String viewerId) {
        return devicesToolbox.isWsidExists(viewerId);
    }

    public Settings() {
        /**
         * Get UserManagerFacade handle
         */
        this.userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);  
        /**
         * Init toolboxes
         */
        this.settingsToolbox = new SettingsToolbox();
        this.devicesToolbox = new DevicesToolbox();
    }
}
