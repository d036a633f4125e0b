/*
 * Serves settings and device-configuration requests. Every public method first passes the caller's
 * envelope to the session validator, which yields a session or throws. The work is then delegated
 * to one of two toolboxes: settingsToolbox handles user, server and profile settings, and
 * devicesToolbox handles devices, categories, DICOM and coercion configuration. Several device
 * operations also check the session's rights before delegating, and some of them first send an
 * INSUFFICIENT_RIGHT exception event that wraps the event the call would have produced. Device and
 * category changes are announced through the event dispatcher only after the toolbox call returns,
 * and XML parse failures from the settings toolbox are rewrapped as EPException.
 */
package com.calretro.pacs.services.settings.service;

import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.common.descriptors.settings.devices.Category;
import com.calretro.pacs.common.descriptors.settings.devices.CommandResult;
import com.calretro.pacs.common.descriptors.settings.devices.DeviceEditorInfo;
import com.calretro.pacs.common.descriptors.settings.devices.DeviceType;
import com.calretro.pacs.common.descriptors.settings.settings.SettingList;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileParam;
import com.calretro.pacs.common.descriptors.settings.settings.SettingProfileType;
import com.calretro.pacs.common.descriptors.settings.settings.SettingSection;
import com.calretro.pacs.common.descriptors.settings.settings.user.profile.UserType;
import com.calretro.pacs.common.descriptors.usermanager.Envelope;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DataCoercionRules;
import com.calretro.pacs.common.descriptors.widgetdata.devices.DicomPrinterConfig;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.DicomSettings;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.LogPriorities;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DisableDeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.Event;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ExceptionEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.LogToFileEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyDeviceEvent;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyEntityEvent;
import com.calretro.pacs.services.eventdispatcher.client.interfaces.EventDispatcherFacade;
import com.calretro.pacs.services.eventdispatcher.service.EventDispatcher;
import com.calretro.pacs.services.settings.client.interfaces.SettingsFacade;
import com.calretro.pacs.services.settings.service.entitymanagers.DeviceCategoryEntityManager;
import com.calretro.pacs.services.settings.service.entitymanagers.TargetEntityManager;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.SessionValidatorFacade;
import com.calretro.pacs.viewer.xml.parse.OwnXMLParseException;

import mellevex.util.OperLogEntry;

import java.util.EnumSet;
import java.util.List;

public class Settings implements SettingsFacade{


    /**
     * Looked up from the Connector registry when the instance is created and shared by all
     * methods, so every request's authentication goes through this one validator.
     */
    private SessionValidatorFacade sessionValidator = (SessionValidatorFacade) Connector.getInstance().get(SessionValidatorFacade.Caller);
    /**
     * Assigned in the constructor from the Connector under EventDispatcher.Caller; it carries all
     * device, category, exception and log-to-file events this class emits.
     */
    private EventDispatcherFacade eventDispatcher;

    /**
     * The two toolboxes hold the actual settings and device logic; this class only validates
     * sessions, checks rights and sends events around their calls.
     */
    SettingsToolbox settingsToolbox = new SettingsToolbox();
    DevicesToolbox devicesToolbox = new DevicesToolbox();


    public Settings() {
        eventDispatcher = (EventDispatcherFacade)Connector.getInstance().get(EventDispatcher.Caller);
    }


    @Override
    public SettingList getUserSettings(Envelope envelope, int deviceType) throws EPException {
        // The validated session is passed on so the toolbox works for that session; deviceType is
        // forwarded unchanged.
        Session session = sessionValidator.check(envelope);
        return settingsToolbox.getUserSettings(session, deviceType);
    }

    @Override
    public boolean SaveSection(Envelope envelope, SettingSection section) throws EPException {
        Session session = sessionValidator.check(envelope);
        return settingsToolbox.SaveSection(session, section);
    }

    @Override
    public SettingList getServerInfo(Envelope envelope) throws EPException {
        Session session = sessionValidator.check(envelope);
        return settingsToolbox.getServerInfo(session);
    }

    public SettingList getServerSettings(Envelope envelope) throws EPException {
        Session session = sessionValidator.check(envelope);
        // OwnXMLParseException is caught here and rewrapped, so callers only ever see EPException
        // from this method.
        try {
            return settingsToolbox.getServerSettings(session);
        } catch (OwnXMLParseException e) {
            throw new EPException(e);
        }

    }


    @Override
    public void SaveServerSection(Envelope envelope, SettingSection section) throws SessionException, UserlandException {
        // The session is handed to the toolbox unchanged; failures surface only as the two
        // declared exception types.
        Session session = sessionValidator.check(envelope);
        settingsToolbox.SaveServerSection(session, section);
    }


    @Override
    public List<BaseDevice> getDevices(Envelope envelope) throws SessionException, InsufficientRightsException {
        Session session = sessionValidator.check(envelope);

        // Listing devices requires the support right; a refusal is thrown directly without sending
        // any event, and the message names the session and user ids.
        if (!session.getRights().hasSupportRight()) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId() + ") user (" + session.getUser().getUserId() + ") does not have support right");
            throw ex;
        }
        return devicesToolbox.getDevices();
    }


    @Override
    public void persistDevice(Envelope envelope, BaseDevice device) throws EPException {
        Session session = sessionValidator.check(envelope);
        String userId = session.getUser().getUserId();
        ModifyDeviceEvent event;

        // Whether the id already exists decides between EDIT_DEVICE and ADD_DEVICE. The lookup
        // runs before the device is persisted, so it reflects the state prior to this call.
        TargetEntityManager te = new TargetEntityManager();
        if(te.exists(device.getId())){
            event = new ModifyDeviceEvent(EventType.EDIT_DEVICE, userId, device.getId(), device.getValuesForLog());
        } else {
            event = new ModifyDeviceEvent(EventType.ADD_DEVICE, userId, device.getId(), device.getValuesForLog());
        }

        // Only the five listed device types require the support right; any other type can be
        // persisted by any validated session. Example: a BackupTarget sent by a user without the
        // support right sends an INSUFFICIENT_RIGHT event wrapping the add or edit event, then
        // throws, and nothing is persisted.
        if (!session.getRights().hasSupportRight()
                && EnumSet.of(DeviceType.BackupSource, DeviceType.BackupTarget, DeviceType.Parent, DeviceType.Child, DeviceType.Webservice).contains(device.getType())) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId()
                    + ") user (" + session.getUser().getUserId() + ") does not have support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
            throw ex;
        }
        // The modify event is sent only after the toolbox returns; if persisting throws, no event
        // goes out.
        devicesToolbox.persistDevice(device, userId);
        eventDispatcher.sendEvent(event);
    }

    @Override
    public List<Category> getDeviceCategories(Envelope envelope) throws EPException {
        Session session = sessionValidator.check(envelope);
        // Requires the support right like getDevices; the refusal is thrown without an event.
        if( !session.getRights().hasSupportRight() ) {
            InsufficientRightsException ex = new InsufficientRightsException("Session (" + session.getSessionId()
                    + ") user (" + session.getUser().getUserId() + ") does not have support right");
            throw ex;
        }
        return devicesToolbox.getDeviceCategories();
    }

    /**
     * Ping, SOP class, editor info, DICOM and coercion calls only validate the session and discard
     * it; none of them checks rights.
     */
    public CommandResult pingDevice(Envelope envelope, BaseDevice device) throws EPException {
        sessionValidator.check(envelope);
        return devicesToolbox.pingDevice(device);
    }

    public List<String> getSystemSopClasses(Envelope envelope) throws SessionException {
        sessionValidator.check(envelope);
        return devicesToolbox.getSystemSopClasses();
    }

    public DeviceEditorInfo getDeviceEditorInfo(Envelope envelope) throws EPException {
        sessionValidator.check(envelope);
        return devicesToolbox.getDeviceEditorInfo();
    }

    public DicomSettings getDicomSettings(Envelope envelope) throws EPException {
        sessionValidator.check(envelope);
        return devicesToolbox.getDicomSettings();
    }

    /**
     * The user id goes to the toolbox with the new DICOM settings; no event is sent for this
     * change.
     */
    public void setDicomSettings(Envelope envelope, DicomSettings dicomSettings) throws EPException {
        Session session = sessionValidator.check(envelope);
        String userId = session.getUser().getUserId();
        devicesToolbox.setDicomSettings(dicomSettings, userId);
    }

    public DicomPrinterConfig getDicomPrinter(Envelope envelope) throws SessionException {
        sessionValidator.check(envelope);
        return devicesToolbox.getDicomPrinter();
    }

    public void setDicomPrinter(Envelope envelope, DicomPrinterConfig dicomPrinterConfig) throws SessionException {
        sessionValidator.check(envelope);
        devicesToolbox.setDicomPrinter(dicomPrinterConfig);
    }

    /**
     * The String produced by the toolbox is returned to the caller as is.
     */
    public String setDataCoercionRules(Envelope envelope, DataCoercionRules rules) throws SessionException {
        sessionValidator.check(envelope);
        return devicesToolbox.setDataCoercionRules(rules);
    }

    public DataCoercionRules getDataCoercionRules(Envelope envelope, CoercionMapping mapping) throws SessionException {
        sessionValidator.check(envelope);
        return devicesToolbox.getDataCoercionRules(mapping);
    }


    @Override
    public void removeDevice(Envelope envelope, String id) throws EPException {
        Session session = sessionValidator.check(envelope);
        String userId = session.getUser().getUserId();
        // The delete event is built before the rights check so a refusal can be reported with it
        // attached.
        DeviceEvent event = new DeviceEvent(EventType.DELETE_DEVICE, userId, id);
        if (!session.getRights().hasSupportRight()) {
            InsufficientRightsException ex = new InsufficientRightsException("Session ("+session.getSessionId()+") user ("+session.getUser().getUserId()+") does not have support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
            throw ex;
        }

        // The device is removed before the event and the log entry are sent, so an exception here
        // skips both.
        devicesToolbox.removeDevice(id);

        /** SEND EVENT */
        eventDispatcher.sendEvent(event);

        // The log entry carries two messages: the admin level name followed by " removedevice",
        // then "<user> removed device <id>".
        LogToFileEvent logToFile = new LogToFileEvent("Settings", LogPriorities.INFO);
        logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName()+" removedevice");
        logToFile.addMessage(userId + " removed device " + id);
        eventDispatcher.sendEvent(logToFile);
    }



    @Override
    public void enableDisableDevice(Envelope envelope, String id, int timeout) throws EPException {
        Session session = sessionValidator.check(envelope);
        String userId = session.getUser().getUserId();

        // The log event starts with the admin level name; a keyword and a sentence are added below
        // depending on the timeout.
        LogToFileEvent logToFile = new LogToFileEvent("Settings", LogPriorities.INFO);
        logToFile.addMessage(OperLogEntry.LEVEL.ADMIN.getName());
        Event event;
        // A timeout of 0 means enable; any other value means disable for that many hours. Example:
        // timeout 4 for device D1 builds a DisableDeviceEvent and the log line "<user> disabled
        // device D1 for 4 hours".
        if (timeout == 0) {
            event = new DeviceEvent(EventType.ENABLE_DEVICE, userId, id);
            logToFile.addMessage("deviceenable");
            logToFile.addMessage(userId + " enabled device " + id);
        } else {
            event = new DisableDeviceEvent(userId, id, timeout);
            logToFile.addMessage("devicedisable");
            logToFile.addMessage(userId + " disabled device " + id + " for " + timeout + " hours");
        }
        // Enabling or disabling requires both the support and the admin right, more than the other
        // device operations ask for.
        if (session.getRights().hasSupportRight() && session.getRights().hasAdminRight()) {
            try {
                devicesToolbox.enableDisableDevice(id, timeout);
                eventDispatcher.sendEvent(event);
                eventDispatcher.sendEvent(logToFile);
            } catch (EPException ex) {
                eventDispatcher.sendEvent(new ExceptionEvent(EventType.EP_EXCEPTION, ex, event));
            }
        } else {
            // The refusal message mentions only the support right, although both rights were
            // checked.
            InsufficientRightsException ex = new InsufficientRightsException("Session ("+session.getSessionId()+") user ("+session.getUser().getUserId()+") does not have support right");
            eventDispatcher.sendEvent(new ExceptionEvent(EventType.INSUFFICIENT_RIGHT, ex, event));
            throw ex;
        }
    }

    @Override
    public void persistCategory(Envelope envelope, Category category) throws EPException {
        Session session = sessionValidator.check(envelope);
        String userId = session.getUser().getUserId();

        // No rights check is made for categories; existence of the category id decides between
        // EDIT_DEVICECATEGORY and ADD_DEVICECATEGORY, and the event identifies the category by its
        // name.
        DeviceCategoryEntityManager manager = new DeviceCategoryEntityManager();
        ModifyEntityEvent event;
        if (manager.exists(category.getId())) {
            event = new ModifyEntityEvent(EventType.EDIT_DEVICECATEGORY, userId, category.getName());
        } else {
            event = new ModifyEntityEvent(EventType.ADD_DEVICECATEGORY, userId, category.getName());
        }
        // The category is persisted before its event is sent, so a failure here leaves no event.
        devicesToolbox.persistCategory(category);
        /** SEND EVENT */
        eventDispatcher.sendEvent(event);
    }

    @Override
    public boolean removeCategory(Envelope envelope, Category category) throws EPException {
        Session session = sessionValidator.check(envelope);
        // The event is sent only when the toolbox reports success; a false result goes back to the
        // caller with no event.
        boolean success = devicesToolbox.removeCategory(category.getId());
        if (success) {
            String userId = session.getUser().getUserId();
            eventDispatcher.sendEvent(new ModifyEntityEvent(EventType.DELETE_DEVICECATEGORY, userId, category.getName()));
        }
        return success;
    }

    @Override
    public void copyProfileSetting(Envelope envelope, SettingProfileParam param) throws EPException {
        // Copy and delete of profile settings both wrap OwnXMLParseException in EPException, as
        // getServerSettings does.
        Session session = sessionValidator.check(envelope);
        try {
            settingsToolbox.copyProfileSetting(session, param);
        } catch (OwnXMLParseException e) {
            throw new EPException(e);
        }
    }

    @Override
    public void deleteProfileSetting(Envelope envelope, SettingProfileParam param) throws EPException {
        Session session = sessionValidator.check(envelope);
        try {
            settingsToolbox.deleteProfileSetting(session, param);
        } catch (OwnXMLParseException e) {
            throw new EPException(e);
        }
    }

    @Override
    public String getProfileXML(Envelope envelope, UserType type, String user, String group, boolean composed) throws EPException {
        Session session = sessionValidator.check(envelope);
        return settingsToolbox.getProfileXML(session, type, user, group, composed);
    }

    @Override
    public SettingProfileType getProfileSetting(Envelope envelope) throws EPException {
        // Returns whatever profile setting type the toolbox derives for this session.
        Session session = sessionValidator.check(envelope);
        return settingsToolbox.getProfileSetting(session);
    }
}
