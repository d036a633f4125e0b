/*
 * Serves as the server-side settings facade: it answers client calls for user and server settings,
 * admin preferences, devices and device categories, viewer profiles, the viewer configuration
 * cache, and LDAP configurations. Every method that takes an Envelope first passes it to the user
 * manager's sessionSignatureCheck, and many of those that change data then check the session's
 * rights. Most work is handed to SettingsToolbox, DevicesToolbox, ViewerProfileToolbox or
 * ConfigCache. Failures from those helpers, such as DeviceSettingException, SQLException and
 * OwnXMLParseException, are turned into userland or general EPException errors. Audit events are
 * built before the rights check and sent with LogToolbox after the change succeeds. LDAP
 * configurations are read and written here through an entity manager, and after each commit or
 * delete they are spread to peer servers.
 */
package com.calretro.pacs.services.settings.service;

import com.calretro.cloud.pacs.OnpremSyncService;
import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.FieldValidator;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.Category;
import com.calretro.pacs.modules.gwt.descriptors.devices.CommandResult;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceEditorInfo;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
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
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingsSectionId;
import com.calretro.pacs.modules.gwt.descriptors.settings.adminprefs.PrefOwnerType;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapFieldValidator;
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
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ExceptedAction;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.CopyProfileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DisableDeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDeviceCategoryEvent;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.service.devices.Device;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.LdapConfigurationEntityEnum;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceCategoryEntityManager;
import com.calretro.pacs.services.settings.service.forms.server.SecuritySection;
import com.calretro.pacs.services.settings.service.toolbox.ConfigCache;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.settings.service.toolbox.ViewerProfileToolbox;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.rmisubstitute.RmiPeerType;

import mellevex.dotcom.proliferate.ProliferateEntry;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no instance state; the only fields are static constants, so calls on one instance do not
 * affect each other.
 */
public class Settings implements SettingsFacade
{
    /**
     * Passed as the source name to the LogToolbox, event and userland error factory calls in this
     * class, so their entries can be traced back to this facade.
     */
    private static final String LOG_IDENTIFICATION = "Settings";
    /**
     * The ten device types that persistDevice allows only for sessions holding the support right;
     * saving any other type needs no particular right in this class.
     */
    private static final EnumSet<DeviceType> SUPPORT_ONLY_DEVICES = EnumSet.of(DeviceType.BACKUP_SOURCE, DeviceType.BACKUP_TARGET, DeviceType.PARENT, DeviceType.CHILD, DeviceType.WEB_SERVICE, DeviceType.MEDIA_CREATOR, DeviceType.MEDIA_PACS, DeviceType.ORIGIN, DeviceType.REPLICA, DeviceType.CLOUD);

    /**
     * Takes a Session directly instead of an Envelope, so no signature check runs here; the caller
     * must already hold a checked session.
     */
    public SettingScheme createSettingScheme(Session session)
    {
        return SettingsToolbox.createSettingScheme(session);
    }

    /**
     * sectionToExclude is passed to the toolbox unchanged; this class does not read it.
     */
    public SettingList getUserSettings(Envelope env, int sectionToExclude) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        return SettingsToolbox.getUserSettings(session, sectionToExclude);
    }

    /**
     * configLevel, compositionId and sectionToExclude are all passed through as they are; the
     * session is only used to pick the preferences.
     */
    public SettingList getPreferences(Envelope env, UserType configLevel, String compositionId, int sectionToExclude) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        return SettingsToolbox.getPreferences(session, configLevel, compositionId, sectionToExclude);
    }

    /**
     * Saves the section for the session's own user; apart from the signature check, no rights
     * check is made at this level.
     */
    public boolean SaveSection(Envelope env, SettingSection section) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        return SettingsToolbox.saveSessionUserSection(session, section);
    }

    public SettingList getServerInfo(Envelope env) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        return SettingsToolbox.getServerInfo(session);
    }

    /**
     * An XML parse failure while building the server settings is logged through defaultCatch and
     * replaced by a general error, so the client does not see parser details.
     */
    public SettingList getServerSettings(Envelope env) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        try
        {
            return SettingsToolbox.getServerSettings(session);
        }
        catch (OwnXMLParseException e)
        {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
    }

    public SettingSection getSecuritySetting(Envelope env) throws SessionException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // A new SecuritySection is built on each call, and the form is filled for this session's
        // view.
        return new SecuritySection().getSettingsForm(session);
    }

    public ServerSettingResult saveServerSection(Envelope env, SettingSection section) throws SessionException, UserlandException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        // Only Admin or Support may save server settings; the rights call gets the
        // saveServerSettings action so the refusal is logged with its cause.
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support))
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, ExceptedAction.saveServerSettings);
        }
        return SettingsToolbox.saveServerSection(session, section);
    }

    /**
     * Saves one SettingList into each listed target level and returns, for each target, whether
     * any section failed. Sections are saved one at a time, and a failure in one section is caught
     * so later sections and targets are still tried. A null targetList skips all saving and
     * returns an empty map, while a non-empty list needs a non-null settingList because its
     * sections are read for each target.
     */
    public Map<PrefOwnerType, String> saveAdminPrefs(Envelope env, List<PrefOwnerType> targetList, SettingList settingList, List<String> changedSettingIdList) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        // The rights check comes before any section is saved, so a refused call writes nothing.
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support))
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, ExceptedAction.saveAdminPrefs);
        }
        // Holds at most one message per target, because put replaces the earlier entry; a target
        // with three failed sections still shows a single summary message.
        Map<PrefOwnerType, String> errorMessages = new HashMap<>();
        // Save the preferences in the target level.
        if (targetList != null)
        {
            for (PrefOwnerType pot : targetList)
            {
                // Server-level targets ignore the target's id, because there is only one server
                // level to write to.
                if (UserType.SERVER.equals(pot.getType()))
                {
                    for (SimpleEntry<SettingsSectionId, SettingSection> entry : settingList.getSections())
                    {
                        try
                        {
                            // changedSettingIdList is passed to each save alongside the section.
                            SettingsToolbox.saveServerSectionPrefs(session, entry.getValue(), changedSettingIdList);
                        }
                        catch (Throwable t)
                        {
                            Helper.ERRORLOG(LOG_IDENTIFICATION, "saveAdminPrefs: Failed to save preferences in section " + entry.getKey().getLegacyName() + " of server settings!");
                            Helper.defaultCatch(t);
                            // For example, with targets [server, group g1] where only the second
                            // section of g1 fails, the result is {g1: summary-failed message} and
                            // the server entry is absent.
                            errorMessages.put(pot, LocalizedMessage.getSimpleMessage("ADMINPREFS_SETTINGS_SUMMARY_FAILED"));
                        }
                    }
                }
                else if (UserType.GROUP.equals(pot.getType()))
                {
                    for (SimpleEntry<SettingsSectionId, SettingSection> entry : settingList.getSections())
                    {
                        try
                        {
                            // For group targets, the target id is used as the group id.
                            SettingsToolbox.saveGroupSectionPrefs(session, pot.getId(), entry.getValue(), changedSettingIdList);
                        }
                        catch (Throwable t)
                        {
                            Helper.ERRORLOG(LOG_IDENTIFICATION, "saveAdminPrefs: Failed to save preferences in section " + entry.getKey().getLegacyName() + " of group " + pot.getId() + "!");
                            Helper.defaultCatch(t);
                            errorMessages.put(pot, LocalizedMessage.getSimpleMessage("ADMINPREFS_SETTINGS_SUMMARY_FAILED"));
                        }
                    }
                }
                else if (UserType.USER.equals(pot.getType()))
                {
                    for (SimpleEntry<SettingsSectionId, SettingSection> entry : settingList.getSections())
                    {
                        try
                        {
                            // For user targets, the user id and the target's primary group id are
                            // both passed, unlike the group and server branches.
                            SettingsToolbox.saveUserSection(session, pot.getId(), pot.getPrimaryGroupId(), entry.getValue(), changedSettingIdList);
                        }
                        catch (Throwable t)
                        {
                            Helper.ERRORLOG(LOG_IDENTIFICATION, "saveAdminPrefs: Failed to save preferences in section " + entry.getKey().getLegacyName() + " of user " + pot.getId() + "!");
                            Helper.defaultCatch(t);
                            errorMessages.put(pot, LocalizedMessage.getSimpleMessage("ADMINPREFS_SETTINGS_SUMMARY_FAILED"));
                        }
                    }
                }
                else
                {
                    // An unknown level stops the whole call, but targets earlier in the list have
                    // already been saved and are not rolled back.
                    Helper.ERRORLOG(LOG_IDENTIFICATION, "saveAdminPrefs: Unexpected UserType: " + pot.getType() + "! Failed to save Admin managed preferences changes.");
                    throw new EPException("Unexpected configuration level.");
                }
            }
        }
        // Callers can tell success by an empty map; there is no separate success flag.
        return errorMessages;
    }

    /**
     * Turns a DeviceSettingException into a userland error that keeps its separate log text and
     * user text; the no-session getters pass null for both user id and session id.
     */
    private static UserlandException createUserLandException(String userId, String sessionId, DeviceSettingException ex)
    {
        return LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, sessionId, ex.getMessageToLog(), ex.getMessageToUser());
    }

    public List<BaseDevice> getDevices(Envelope env) throws SessionException, UserlandException
    {
        // A null exclusion list is passed along, so nothing is filtered out here.
        return getDevices(env, null);
    }

    public List<Router> getRouters(Envelope env) throws SessionException, UserlandException
    {
        // Same as getDevices: a null exclusion list is passed to the router lookup.
        return getRouters(env, null);
    }

    @Override
    public List<BaseDevice> getDevices(Envelope env, List<String> excludeDeviceIds) throws SessionException, UserlandException
    {
        // Listing devices needs only a valid session; no rights check is made.
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        try
        {
            return DevicesToolbox.getDevices(excludeDeviceIds);
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(userId, session.getSessionId(), ex);
        }
    }

    public List<Router> getRouters(Envelope env, List<String> excludeRouterIds) throws SessionException, UserlandException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        try
        {
            // excludeRouterIds is forwarded untouched; how it filters depends on DevicesToolbox.
            return DevicesToolbox.getRouters(excludeRouterIds);
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(userId, session.getSessionId(), ex);
        }
    }

    @Override
    public Set<ToDo> persistDevice(Envelope env, Boolean addNew, BaseDevice device) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        if (!session.getRights().hasSupportRight())
        {
            if (SUPPORT_ONLY_DEVICES.contains(device.getType()))
            {
                LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), session.getUser().getUserId(), device.getType().getLabel());
            }
        }
        try
        {
            // The boxed addNew flag is passed unchanged; its null handling lies in
            // Device.persistDevice.
            return Device.persistDevice(addNew, device, userId, session.getSessionId());
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(userId, session.getSessionId(), ex);
        }
    }

    public CategoriesData getDeviceCategories(Envelope env) throws EPException
    {
        // The user id is fetched only so a failed category read can be reported with the caller's
        // identity.
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        try
        {
            return DevicesToolbox.getDeviceCategories();
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(userId, session.getSessionId(), ex);
        }
    }

    public CommandResult pingDevice(Envelope env, BaseDevice device) throws EPException
    {
        // Pinging needs only a valid session; the returned session is not used further.
        ServiceContainer.getUserManager().sessionSignatureCheck(env);
        return DevicesToolbox.pingDevice(device);
    }

    public List<DeviceSopClass> getSystemSopClasses(Envelope env) throws SessionException
    {
        ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // Only the signature check guards this read; the SOP class list does not depend on the
        // caller.
        return DevicesToolbox.getSystemSopClasses();
    }

    public DeviceEditorInfo getDeviceEditorInfo(Envelope env) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        try
        {
            // Unlike the other device getters, this one passes the session to the toolbox, so the
            // editor info can depend on the caller.
            return DevicesToolbox.getDeviceEditorInfo(session);
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(userId, session.getSessionId(), ex);
        }
    }

    public DicomSettings getDicomSettings(Envelope env) throws EPException
    {
        ServiceContainer.getUserManager().sessionSignatureCheck(env);
        return DevicesToolbox.getDicomSettings();
    }

    public void setDicomSettings(Envelope env, DicomSettings dicomSettings) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        // No rights check is made here; the user and session ids are only passed along to the
        // toolbox.
        DevicesToolbox.setDicomSettings(dicomSettings, userId, session.getSessionId());
    }

    public DicomPrinterConfig getDicomPrinter(Envelope env) throws SessionException
    {
        ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // Reads the printer configuration after the signature check; no rights are required.
        return DevicesToolbox.getDicomPrinter();
    }

    public void setDicomPrinter(Envelope env, DicomPrinterConfig dicomPrinterConfig) throws SessionException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        // As with setDicomSettings, the caller's ids go to the toolbox and no rights check is made
        // at this level.
        DevicesToolbox.setDicomPrinter(dicomPrinterConfig, userId, session.getSessionId());
    }

    public Set<ToDo> setDataCoercionRules(Envelope env, DataCoercionRules rules) throws SessionException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        return DevicesToolbox.setDataCoercionRules(rules, userId, session.getSessionId());
    }

    public DataCoercionRules getDataCoercionRules(Envelope env, CoercionMapping mapping) throws SessionException
    {
        ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // The mapping selects which coercion rules are returned; only the signature check runs
        // first.
        return DevicesToolbox.getDataCoercionRules(mapping);
    }

    public Set<ToDo> removeDevice(Envelope env, String id) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        BaseDevice device = null;
        try
        {
            device = DevicesToolbox.getDevice(id);
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(userId, session.getSessionId(), ex);
        }
        // The event is built before the rights check because the rights call takes it to record
        // the refused action.
        DeviceEvent event = DeviceEvent.createDeleteEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), device.getType(), id);
        if (!session.getRights().hasAdminRight())
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
        }
        // The device type is passed so the toolbox can handle the removal by type.
        Set<ToDo> todo = DevicesToolbox.removeDevice(session, id, device.getType());
        // A device without a router is not synced; one with a router sends a DELETE for its id and
        // router id, which were captured before the removal.
        if(null != device.getRouter())
        {
            OnpremSyncService.syncDeviceToOnprem(device.getId(), device.getRouter().getRouterId(), "DELETE");
        }
        // The event goes out only after the removal and sync calls return.
        LogToolbox.sendEvent(event);
        return todo;
    }

    public void enableDisableDevice(Envelope env, String id, int timeout) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        BaseDevice device = null;
        try
        {
            device = DevicesToolbox.getDevice(id);
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(userId, session.getSessionId(), ex);
        }
        Event event;
        if (timeout == 0)
        {
            event = DeviceEvent.creatEnableEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), device.getType(), id);
        }
        else
        {
            event = DisableDeviceEvent.createDisableEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), device.getType(), id, timeout);
        }
        // Both enabling and disabling need the admin right; the event built above records the
        // refused action.
        if (!session.getRights().hasAdminRight())
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
        }
        try
        {
            // The event is sent only when the toggle succeeds, since sendEvent comes after the
            // toolbox call inside the try.
            DevicesToolbox.enableDisableDevice(id, timeout);
            LogToolbox.sendEvent(event);
        }
        catch (EPException ex)
        {
            // A failed toggle is reported as an exception event that wraps the intended event and
            // is not rethrown, so the client call returns normally.
            LogToolbox.sendEvent(ExceptionEvent.createExceptionEvent(LOG_IDENTIFICATION, ex, event));
        }
    }

    public Set<ToDo> persistCategory(Envelope env, Category category) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        try
        {
            DeviceCategoryEntityManager manager = new DeviceCategoryEntityManager();
            ModifyDeviceCategoryEvent event;
            if (manager.exists(category.getId()))
            {
                DeviceCategoryEntity oldCategory = manager.getEntity(category.getId());
                event = ModifyDeviceCategoryEvent.createEditCategoryEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), category.getName());
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_NAME, oldCategory.getName(), category.getName());
                // Parent id and resource number are turned into strings so the same changed-value
                // comparison works for them as for the name.
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_PARENT, String.valueOf(oldCategory.getParentId()), String.valueOf(category.getParentId()));
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICECATEGORY_RESOURCENUMBER, String.valueOf(oldCategory.getResourceNo()), String.valueOf(category.getResourceNo()));
            }
            else
            {
                event = ModifyDeviceCategoryEvent.createAddCategoryEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), category.getName());
            }
            // The rights check comes after the event is built because the event describes the
            // refused action in the log.
            if (!session.getRights().hasAdminRight())
            {
                LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
            }
            Set<ToDo> todo = DevicesToolbox.persistCategory(session, category);
            // The event is sent only after the toolbox save returns.
            LogToolbox.sendEvent(event);
            return todo;
        }
        catch (SQLException e)
        {
            String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTCATEGORY");
            throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
        }
    }

    public Set<ToDo> removeCategory(Envelope env, Category category) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        ModifyDeviceCategoryEvent event = ModifyDeviceCategoryEvent.createDeleteCategoryEvent(LOG_IDENTIFICATION, userId, session.getSessionId(), category.getName());
        if (!session.getRights().hasAdminRight())
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
        }
        Set<ToDo> result = DevicesToolbox.removeCategory(session, category.getId());
        // A null result from the toolbox is replaced by an empty set and no delete event is sent;
        // only a non-null result logs the deletion, and callers never get null back.
        if (result == null)
        {
            result = new HashSet<>();
        }
        else
        {
            LogToolbox.sendEvent(event);
        }
        return result;
    }

    @Override
    public List<WebserviceDevice> getWebserviceDevices() throws UserlandException
    {
        try
        {
            return DevicesToolbox.getWebserviceDevices();
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(null, null, ex);
        }
    }

    public List<OriginDevice> getOriginDevices() throws UserlandException
    {
        try
        {
            // Like getWebserviceDevices, this runs without a session check, and errors carry no
            // user or session id.
            return DevicesToolbox.getOriginDevices();
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(null, null, ex);
        }
    }

    public List<ReplicaDevice> getReplicaDevices() throws UserlandException
    {
        try
        {
            // Like getWebserviceDevices, this runs without a session check, and errors carry no
            // user or session id.
            return DevicesToolbox.getReplicaDevices();
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(null, null, ex);
        }
    }

    @Override
    public List<DicomDevice> getMediaCreatorDevices() throws UserlandException
    {
        try
        {
            // Like getWebserviceDevices, this runs without a session check, and errors carry no
            // user or session id.
            return DevicesToolbox.getMediaCreatorDevices();
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(null, null, ex);
        }
    }

    @Override
    public void handleConfirmedTodos(Envelope env, Set<ToDo> todo) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        DevicesToolbox.handleConfirmedTodos(session, todo);
    }

    @Override
    public void handleAutomaticTodos(Envelope env, Set<ToDo> todo) throws EPException
    {
        // The automatic counterpart to handleConfirmedTodos: the same signature check, then a
        // separate toolbox entry point.
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        DevicesToolbox.handleAutomaticTodos(session, todo);
    }

    @Override
    public BaseDevice getDevice(String deviceId) throws UserlandException
    {
        try
        {
            return DevicesToolbox.getDevice(deviceId);
        }
        catch (DeviceSettingException ex)
        {
            throw createUserLandException(null, null, ex);
        }
    }

    public void doDeviceInit()
    {
        // Takes no envelope and does no session check; it only starts device setup in the toolbox.
        DevicesToolbox.doDeviceInit();
    }

    @Override
    public boolean isRegisteredViewer(String viewerId)
    {
        // The viewer id is checked with isWsidExists, so a viewer counts as registered exactly
        // when that id is known to the device toolbox.
        return DevicesToolbox.isWsidExists(viewerId);
    }

    public void copyProfileSetting(Envelope env, SettingProfileParam param) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String executorUserId = session.getUser().getUserId();
        try
        {
            ViewerProfileToolbox.applyProfileCopyReset(session, param);
            Map<String, String> settingPathNameMap = ViewerProfileToolbox.buildProfileSettingPathNameMap();
            CopyProfileEvent event = CopyProfileEvent.createSuccessfulEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId(), param, settingPathNameMap);
            LogToolbox.sendEvent(event);
        }
        catch (OwnXMLParseException e)
        {
            CopyProfileEvent event = CopyProfileEvent.createExceptionEvent(LOG_IDENTIFICATION, executorUserId, session.getSessionId(), param, e.getMessage());
            LogToolbox.sendEvent(event);
            throw EPException.generalError();
        }
    }

    /** Resets (and copies) the settings the parameter lists, as copyProfileSetting does, without its log event. */
    public void deleteProfileSetting(Envelope env, SettingProfileParam param) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        try
        {
            ViewerProfileToolbox.applyProfileCopyReset(session, param);
        }
        catch (OwnXMLParseException e)
        {
            // Here the parse error is wrapped in an EPException instead of being replaced by a
            // general error, and no event is sent.
            throw new EPException(e);
        }
    }

    public SettingProfileType getProfileSetting(Envelope env) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // Returns the profile setting for the caller's own session.
        return ViewerProfileToolbox.getProfileSetting(session);
    }

    public String getProfileXML(Envelope env, UserType type, String user, String group, boolean composed) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // type, user, group and the composed flag are forwarded unchanged; whether the XML is
        // composed is decided by the toolbox.
        return ViewerProfileToolbox.getProfileXML(session, type, user, group, composed);
    }

    public List<ProfileType> getProfileCopyUsers(Envelope env, String substring, int maxResults, List<ProfileType> exceptions) throws SessionException, InsufficientRightsException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // Lists users for the copy dialog; substring, maxResults and the exceptions list are
        // passed through, and the toolbox may raise InsufficientRightsException.
        return ViewerProfileToolbox.getProfileCopyUsers(session, substring, maxResults, exceptions);
    }

    public List<ProfileType> getProfileCopyGroups(Envelope env, String substring, int maxResults, List<ProfileType> exceptions) throws SessionException, InsufficientRightsException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // The group version of getProfileCopyUsers, with the same pass-through of substring, limit
        // and exceptions.
        return ViewerProfileToolbox.getProfileCopyGroups(session, substring, maxResults, exceptions);
    }

    public ProfileCopyPageData getProfileCopyPageData(Envelope env, UserType source, String user, String group) throws EPException
    {
        ServiceContainer.getUserManager().sessionSignatureCheck(env);
        // The session is checked but not passed on, so the page data depends only on source, user
        // and group.
        return ViewerProfileToolbox.getProfileCopyPageData(source, user, group);
    }

    @Override
    public void addConfig(UserType type, String key, boolean isFlat, TagRoot root)
    {
        ConfigCache.addConfig(type, key, isFlat, root);
    }

    @Override
    public boolean isConfigLoaded(UserType type, String key, boolean isFlat)
    {
        // Uses the same three-part key as addConfig; a config stored with a different isFlat value
        // does not count.
        return ConfigCache.isLoaded(type, key, isFlat);
    }

    @Override
    public TagBase getConfig(UserType type, String key, boolean isFlat)
    {
        // Returns the cached tag tree for the three-part key; what comes back for a missing entry
        // is up to ConfigCache.
        return ConfigCache.getConfig(type, key, isFlat);
    }

    @Override
    public void removeConfig(UserType type, String id)
    {
        // Takes only type and id, with no flat flag, so which variants are dropped is decided by
        // ConfigCache.removeConfig.
        ConfigCache.removeConfig(type, id);
    }

    public void clearConfig()
    {
        // Clears the whole cache in one call, not per type or key.
        ConfigCache.reset();
    }

    @Override
    public String getViewerVersion(Session session, String userid, String groupid, boolean isAdminPref)
    {
        return SettingsToolbox.getViewerVersion(userid, groupid, isAdminPref, false);
    }

    public String getViewerVersion(Session session, String userid, String groupid, boolean isAdminPref, boolean skipCache)
    {
        // Lets callers set skipCache themselves; the session argument is not passed on.
        return SettingsToolbox.getViewerVersion(userid, groupid, isAdminPref, skipCache);
    }

    @Override
    public List<LdapConfiguration> getLdapConfigurations(Envelope env) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        DVCLEntityManager<LdapConfigurationEntityEnum> manager = LdapConfigurationEntityEnum.getManager();
        if (!session.getRights().hasAnyOf(PacsRight.Admin, PacsRight.Support, PacsRight.SupportRightForSupportUser))
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, ExceptedAction.getLdapConfigurations);
        }
        List<LdapConfiguration> ldapList = new ArrayList<>();
        List<DVCLEntity<LdapConfigurationEntityEnum>> entities;
        try
        {
            entities = manager.getEntities();
        }
        catch (SQLException e)
        {
            String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_LDAPCONFIG");
            throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
        }
        // The references are loaded once before the loop, so each entity costs only a set lookup.
        Set<String> usages = SettingsToolbox.getLdapConfigReferences(session);
        for (DVCLEntity<LdapConfigurationEntityEnum> entity : entities)
        {
            ldapList.add(new LdapConfiguration(entity.getValue(LdapConfigurationEntityEnum.id), entity.getValue(LdapConfigurationEntityEnum.serverUri), entity.getValue(LdapConfigurationEntityEnum.searchBase), entity.getValue(LdapConfigurationEntityEnum.searchBind), entity.getValue(LdapConfigurationEntityEnum.searchPassword), entity.getValue(LdapConfigurationEntityEnum.uidFilter), usages.contains(entity.getValue(LdapConfigurationEntityEnum.id))));
        }
        return ldapList;
    }

    private static void proliferateLdapConfig(Session session, String id)
    {
        Helper.DEBUG("Proliferate LDAP configuration with ID: " + id);
        try
        {
            List<String> rowIDs = new ArrayList<>();
            rowIDs.add(id);
            DBLDSEntry entry = DBLDSEntry.createEntryFromDB("ldapConfig", rowIDs);
            entry.commit();
            Set<RmiPeerType> proliferateTargets = RmiPeerType.PCB;
            // Spreading happens only when the peer set is non-null and non-empty.
            if (proliferateTargets != null && proliferateTargets.size() > 0)
            {
                ProliferateEntry pro = new ProliferateEntry(entry, proliferateTargets);
                pro.proliferateOnly(session);
            }
        }
        catch (Throwable th)
        {
            Helper.defaultCatch(th);
        }
    }

    public void addLdapConfiguration(Envelope env, LdapConfiguration ldap) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.ADD_LDAP_CONFIGURATION, userId, session.getSessionId());
        event.setInformation(userId + " created new LDAP configuration with ID " + ldap.getId());
        if (!session.getRights().hasAdminRight())
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
        }
        // strip() makes an id of only whitespace count as empty; for example "  " becomes "" and
        // is rejected as an empty field.
        if ((ldap.getId() == null) || "".equals(ldap.getId().strip()))
        {
            LogToolbox.throwEmptyFieldException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getSimpleMessage("LDAP_ID_EMPTY"));
        }
        if (!FieldValidator.isValidId(ldap.getId()))
        {
            // The string passed into the message lists the extra characters an id may contain, so
            // the user sees what is allowed.
            LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getCompoundMessage("LDAP_ID_INVALID", new Format[] { null }, new Object[] { "._-" }, false));
        }
        if (LdapFieldValidator.isIdReserved(ldap.getId()))
        {
            String messageToUser = LocalizedMessage.getCompoundMessage("LDAP_ID_RESERVED", new Format[] { null }, new Object[] { ldap.getId() }, false);
            // A reserved id is reported with the same text for both the log and the user, with the
            // id filled in.
            throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser, messageToUser);
        }
        if ((ldap.getUri() == null) || "".equals(ldap.getUri().strip()))
        {
            LogToolbox.throwEmptyFieldException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getSimpleMessage("LDAP_URI_EMPTY"));
        }
        if (!LdapFieldValidator.isValidUri(ldap.getUri()))
        {
            // As with the id, the message argument lists the extra characters accepted in a URI.
            LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getCompoundMessage("LDAP_URI_INVALID", new Format[] { null }, new Object[] { ".:/_?=,()-" }, false));
        }
        DVCLEntityManager<LdapConfigurationEntityEnum> manager = LdapConfigurationEntityEnum.getManager();
        try
        {
            if (manager.exists(ldap.getId()))
            {
                // AlreadyExistsException is not caught by the SQLException handler below, so it
                // leaves the method unchanged.
                throw new AlreadyExistsException(LocalizedMessage.getSimpleMessage("LDAP_CONFIG_EXISTS"));
            }
            commitLdap(session, ldap, manager);
        }
        catch (SQLException e)
        {
            String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_LDAPCONFIG");
            throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
        }
        LogToolbox.sendEvent(event);
    }

    private void commitLdap(Session session, LdapConfiguration ldap, DVCLEntityManager<LdapConfigurationEntityEnum> manager) throws SQLException
    {
        DVCLEntity<LdapConfigurationEntityEnum> entity = manager.createNewEntity();
        entity.setValue(LdapConfigurationEntityEnum.id, ldap.getId());
        entity.setValue(LdapConfigurationEntityEnum.serverUri, ldap.getUri());
        entity.setValue(LdapConfigurationEntityEnum.searchBase, ldap.getSearchBase());
        entity.setValue(LdapConfigurationEntityEnum.searchBind, ldap.getSearchBind());
        entity.setValue(LdapConfigurationEntityEnum.searchPassword, ldap.getSearchPassword());
        entity.setValue(LdapConfigurationEntityEnum.uidFilter, ldap.getUidFilter());
        entity.commit();
        proliferateLdapConfig(session, ldap.getId());
    }

    public void editLdapConfiguration(Envelope env, LdapConfiguration ldap) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.EDIT_LDAP_CONFIGURATION, userId, session.getSessionId());
        event.setInformation(userId + " edited LDAP configuration " + ldap.getId());
        if (!session.getRights().hasAdminRight())
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
        }
        DVCLEntityManager<LdapConfigurationEntityEnum> manager = LdapConfigurationEntityEnum.getManager();
        try
        {
            if (!manager.exists(ldap.getId()))
            {
                // A missing id is rejected before any field check, so an unknown configuration is
                // never created through an edit.
                throw new NotFoundException(LocalizedMessage.getSimpleMessage("LDAP_CONFIG_NOT_EXISTING"));
            }
            if ((ldap.getUri() == null) || "".equals(ldap.getUri().strip()))
            {
                LogToolbox.throwEmptyFieldException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getSimpleMessage("LDAP_URI_EMPTY"));
            }
            if (!LdapFieldValidator.isValidUri(ldap.getUri()))
            {
                LogToolbox.throwInvalidCharacterException(LOG_IDENTIFICATION, session.getSessionId(), userId, LocalizedMessage.getCompoundMessage("LDAP_URI_INVALID", new Format[] { null }, new Object[] { ".:/_?=,()-" }, false));
            }
            // Save submitted / entered LDAP data in changed value log
            try
            {
                // This inner try means a failed read of the old values only loses the change
                // details in the event; the edit still goes ahead.
                DVCLEntity<LdapConfigurationEntityEnum> oldLdap = manager.getEntity(ldap.getId());
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_URI, oldLdap.getValue(LdapConfigurationEntityEnum.serverUri), ldap.getUri());
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_BASE, oldLdap.getValue(LdapConfigurationEntityEnum.searchBase), ldap.getSearchBase());
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_BIND, oldLdap.getValue(LdapConfigurationEntityEnum.searchBind), ldap.getSearchBind());
                // The password field is compared like the others, so a password change is appended
                // to the event.
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_PASSWORD, oldLdap.getValue(LdapConfigurationEntityEnum.searchPassword), ldap.getSearchPassword());
                LogToolbox.appendIfChangedValue(event, ChangedValueKey.LDAP_CONFIG_UIDFILTER, oldLdap.getValue(LdapConfigurationEntityEnum.uidFilter), ldap.getUidFilter());
            }
            catch (SQLException e)
            {
                Helper.defaultCatch(e);
            }
            // An SQLException from this commit is caught by the outer handler and becomes a
            // userland error with the SQL message in the log text.
            commitLdap(session, ldap, manager);
        }
        catch (SQLException e)
        {
            String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_LDAPCONFIG");
            throw LogToolbox.createUserlandError(LOG_IDENTIFICATION, userId, session.getSessionId(), messageToUser + " " + e.getMessage(), messageToUser);
        }
        LogToolbox.sendEvent(event);
    }

    public void deleteLdapConfiguration(Envelope env, String id) throws EPException
    {
        Session session = ServiceContainer.getUserManager().sessionSignatureCheck(env);
        String userId = session.getUser().getUserId();
        DVCLEntityManager<LdapConfigurationEntityEnum> manager = LdapConfigurationEntityEnum.getManager();
        LogToFileEvent event = new LogToFileEvent(LOG_IDENTIFICATION, EventType.DELETE_LDAP_CONFIGURATION, userId, session.getSessionId());
        event.setInformation(userId + " deleted LDAP configuration " + id);
        if (!session.getRights().hasAdminRight())
        {
            LogToolbox.throwInsufficientRightsException(LOG_IDENTIFICATION, session.getSessionId(), userId, event);
        }
        try
        {
            manager.deleteEntitiesByField(LdapConfigurationEntityEnum.id, id);
        }
        catch (SQLException e)
        {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
        // Spreading runs after the delete, so the entry built from the id reflects the row's state
        // after deletion.
        proliferateLdapConfig(session, id);
        LogToolbox.sendEvent(event);
    }

    public String getUploadInformation(String rootKey) throws Exception
    {
        return SettingsToolbox.getUploadInformation(rootKey);
    }
}
