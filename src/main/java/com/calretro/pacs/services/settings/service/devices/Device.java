/*
 * Base for the per-type device settings handlers, which move a device descriptor to and from its
 * stored target row. Static entry points pick the concrete handler by device type. Reading builds
 * a fresh descriptor from a target; persisting runs validation, existence checks, type-specific
 * hooks and the database write in a fixed order; deletion goes to the type's onDelete. Subclasses
 * change the mapping by overriding setDeviceData and setTargetData and calling the base version
 * first, and hook into persist through checkEditDevice, checkNewDevice, prepare, saveNonDbChanges
 * and setChangedValues. A handler instance carries the descriptor, the acting user and session,
 * the audit event and the pre-edit target through one persist call.
 */
package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceValidationElement;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.validation.ErrorList;
import com.calretro.pacs.modules.gwt.exception.validation.ValidationException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.taskd.IMNetScript;
import mellevex.util.LocalizedMessage;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.Format;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Device<T extends BaseDevice> {

    /**
     * Descriptor being handled, set only by the three-argument constructor; fromTarget builds and
     * fills its own new descriptor rather than using this field.
     */
    T                device;
    /**
     * Follow-up actions gathered during persist. It starts empty, and the caller receives a copy
     * of it.
     */
    Set<ToDo>        toDo;
    String           userId;
    String           sessionId;
    /**
     * Add or edit event chosen in persist; it is sent only after the database write and
     * saveNonDbChanges have both succeeded.
     */
    DeviceEvent      event;
    TargetEntity     origTarget; // original target before editing

    /**
     * Returns a handler made with the no-argument constructor. The cast through the raw Device
     * type lets the caller choose T. Types not listed get Unknown.
     */
    public static <T extends BaseDevice> Device<T> getDevicyByType(DeviceType type) {
        switch (type) {
            case DICOM:
                return (Device<T>) (Device) new Dicom();
            case BACKUP_SOURCE:
                return (Device<T>) (Device) new BackupSource();
            case BACKUP_TARGET:
                return (Device<T>) (Device) new BackupTarget();
            case MEDIA_PACS:
                return (Device<T>) (Device) new MediaPacs();
            case PARENT:
                return (Device<T>) (Device) new Parent();
            case MEDIA_CREATOR:
                return (Device<T>) (Device) new MediaCreator();
            case CHILD:
                return (Device<T>) (Device) new Child();
            case WEB_SERVICE:
                return (Device<T>) (Device) new WebService();
            case VIEWER:
                return (Device<T>) (Device) new Viewer();
            default:
                return (Device<T>) (Device) new Unknown();
        }
    }

    /**
     * A null target gives null. The handler serves only as a factory here: fromTarget creates a
     * new descriptor for the target's type and fills it.
     */
    public static BaseDevice getDeviceByTarget(final TargetEntity target) throws DeviceSettingException {
        if (target == null) {
            return null;
        }
        return getDevicyByType(target.getType()).fromTarget(target);
    }

    /**
     * The descriptor's type picks both the handler and the cast, so the object must be of the
     * class that type implies. For example, a VIEWER device must be a ViewerDevice, or the cast
     * throws ClassCastException. Any other type persists nothing and returns an empty set. An
     * addNew of null skips the add/edit existence rules.
     */
    public static Set<ToDo> persistDevice(Boolean addNew, BaseDevice device, String userId, String sessionId) throws UserlandException, DeviceSettingException {
        switch (device.getType()) {
            case DICOM:
                return new Dicom((DicomDevice) device, userId, sessionId).persist(addNew);
            case BACKUP_SOURCE:
                return new BackupSource((DicomDevice) device, userId, sessionId).persist(addNew);
            case BACKUP_TARGET:
                return new BackupTarget((DicomDevice) device, userId, sessionId).persist(addNew);
            case MEDIA_PACS:
                return new MediaPacs((DicomDevice) device, userId, sessionId).persist(addNew);
            case PARENT:
                return new Parent((DicomDevice) device, userId, sessionId).persist(addNew);
            case MEDIA_CREATOR:
                return new MediaCreator((DicomDevice) device, userId, sessionId).persist(addNew);
            case CHILD:
                return new Child((DicomDevice) device, userId, sessionId).persist(addNew);
            case WEB_SERVICE:
                return new WebService((WebserviceDevice) device, userId, sessionId).persist(addNew);
            case VIEWER:
                return new Viewer((ViewerDevice) device, userId, sessionId).persist(addNew);
            default:
                return new HashSet<ToDo>();
        }
    }

    public static void onDeleteDevice(Session session, DeviceType type, String deviceID) throws UserlandException {
        getDevicyByType(type).onDelete(session, deviceID);
    }

    protected Device() {
        // do not forget to init device!
    }

    protected Device(T device, String userId, String sessionId) {
        this.device = device;
        this.userId = userId;
        this.sessionId = sessionId;
        toDo = EnumSet.noneOf(ToDo.class);
        event = null;
        origTarget = null;
    }

    /**
     * Final, so subclasses change the mapping only through newDevice and setDeviceData.
     */
    protected final T fromTarget(final TargetEntity target) throws DeviceSettingException {
        T device = newDevice(target.getType());
        setDeviceData(device, target);
        return device;
    }

    protected abstract T newDevice(DeviceType type);

    /**
     * Copies the common fields. The category is looked up by id in the category map, and the down
     * flag comes from the network script's peer state rather than from the target.
     */
    protected void setDeviceData(T device, final TargetEntity target) throws DeviceSettingException {
        Map<Integer, DeviceCategoryEntity> mappedCategories = DevicesToolbox.getCategoriesInMap();
        device.setId(target.getId());
        device.setHostname(target.getHostname());
        device.setPort(target.getPort());
        device.setProtocol(target.getProtocol());
        device.setCategory(DevicesToolbox.getDeviceCategory(mappedCategories, target.getCategoryId()));
        device.setDown(IMNetScript.isPeerDown(target.getId()));
        device.setNote(target.getNote());
    }

    protected final TargetEntity toTarget() throws DeviceSettingException {
        final TargetEntity target = new TargetEntity();
        setTargetData(target);
        return target;
    }

    /**
     * Copies the common fields and resolves the hostname to an IP for the host column. The AE,
     * RecvTo, SendTo and both relpri values are reset to empty or zero here, so a subclass that
     * stores its own values must set them after calling this.
     */
    protected void setTargetData(final TargetEntity target) throws DeviceSettingException {
        target.setType(device.getType());
        target.setId(device.getId());
        target.setHostname(device.getHostname());
        target.setPort(device.getPort());
        target.setProtocol(device.getProtocol());
        target.setCategoryId(device.getCategory().getId());

        String ip = DicomToolbox.getIPFor(device.getHostname());
        // An unresolvable hostname stops the conversion; persist turns this exception into a
        // HOSTNAME validation error.
        if (ip == null) {
            final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_UNKNOWN_HOST") + " " + device.getHostname();
            final String messageToLog = "setBaseTargetData:" + messageToUser;
            throw new DeviceSettingException(messageToUser, messageToLog);
        }
        target.setHost(ip);

        target.setAe("");
        target.setRecvTo(0);
        target.setSendTo(0);
        target.setRelpriInbound(0);
        target.setRelpriOutbound(0);
        target.setNote(device.getNote());
    }

    // device-type-specific checks
    protected void checkEditDevice() throws DeviceSettingException {}

    protected void checkNewDevice() throws DeviceSettingException {}

    // device-type-specific update/save actions that are done before persisting to DB
    protected void prepare() throws SQLException, UserlandException {}

    // device-type-specific update/save actions that are done after persisting to DB
    protected void saveNonDbChanges() throws DeviceSettingException, UserlandException {}

    /**
     * The order matters. Validation errors are collected first and thrown together. checkDevice
     * then decides between edit and add, and an edit loads the stored target before prepare so
     * later changes can be compared against it. setChangedValues runs only when that stored target
     * was found. toTarget is built after prepare, so a handler's prepare can still affect what is
     * written.
     */
    protected final Set<ToDo> persist(Boolean addNewDevice) throws DeviceSettingException, UserlandException {
        ErrorList<DeviceValidationElement> errors = new ErrorList<DeviceValidationElement>();
        // A null addNew is validated as an edit, so the duplicate-id check is skipped.
        validate(errors, addNewDevice == null ? false : addNewDevice);
        if (!errors.getErrors().isEmpty()) {
            throw new ValidationException(errors);
        }
        try {
            boolean deviceIdExists = checkDevice(addNewDevice);
            if (deviceIdExists) { // EDIT
                event = DeviceEvent.createEditEvent(DevicesToolbox.class.getSimpleName(), userId, sessionId, device.getType(), device.getId());
                origTarget = DevicesToolbox.targetManager.getEntityById(device.getId());
                checkEditDevice();
            } else {
                event = DeviceEvent.createAddEvent(DevicesToolbox.class.getSimpleName(), userId, sessionId, device.getType(), device.getId());
                checkNewDevice();
            }
            prepare();
            // origTarget is set only on the edit path; on an add it stays null.
            if (origTarget != null) {
                setChangedValues();
            }
            try {
                DevicesToolbox.targetManager.persist(toTarget());
            } catch (DeviceSettingException e) {
                errors.add(DeviceValidationElement.HOSTNAME, e.getLocalizedMessage());
                throw new ValidationException(errors);
            }
            // Runs only after the row is stored. The event is sent only if this step also
            // succeeds.
            saveNonDbChanges();
            LogToolbox.sendEvent(event);
        } catch (SQLException e) {
            final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTDEVICE");
            throw LogToolbox.createUserlandError(DevicesToolbox.class.getSimpleName(), userId, sessionId, messageToUser + " " + e.getMessage(), messageToUser);
        }
        // Returns a copy, so the caller cannot change this handler's set.
        return new HashSet<ToDo>(toDo);
    }

    /**
     * Parses a decimal string, for example "42" gives 42. Text that is not a number, including
     * null, gives null instead of throwing.
     */
    static Integer strToInt(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException nfe) {
        }
        return null;
    }

    /**
     * Null-safe counterpart of strToInt. It lets null ports and category ids be compared as
     * strings.
     */
    static String intToStr(Integer value) {
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * Checks whether the id exists in the target table. With addNewDevice true, an existing id
     * throws; with false, a missing id throws. With null no rule applies, and the result alone
     * decides between edit and add.
     */
    final boolean checkDevice(Boolean addNewDevice) throws SQLException, DeviceSettingException {
        // check if this device id exists
        boolean deviceIdExists = DevicesToolbox.targetManager.exists(device.getId());
        if (addNewDevice != null) {
            if (addNewDevice && deviceIdExists) {
                // It is illegal to add if the device id already exist
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID");
                final String messageToLog = userId + " tried to add " + device.getType().getLabel() + " device. DeviceId " + device.getId() + " already exists!";
                throw new DeviceSettingException(messageToUser, messageToLog);
            } else if (!addNewDevice && !deviceIdExists) {
                // It is illegal to edit if the device id does not exist
                final String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_EDIT_DEVICEID_NOTFOUND");
                final String messageToLog = userId + " tried to edit " + device.getType().getLabel() + " device. DeviceId " + device.getId() + " not found!";
                throw new DeviceSettingException(messageToUser, messageToLog);
            }
        }
        return deviceIdExists;
    }

    /**
     * Adds one changed-value entry for each field whose stored and new values differ. The integer
     * fields are passed as null-safe strings.
     */
    protected void setChangedValues() throws UserlandException {
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_ID, origTarget.getId(), device.getId());
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_HOSTNAME, origTarget.getHostname(), device.getHostname());
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_PORT, intToStr(origTarget.getPort()), intToStr(device.getPort()));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_PROTOCOL, origTarget.getProtocol().toString(), device.getProtocol().toString());
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_TYPE, origTarget.getType().getCodeStr(), device.getType().getCodeStr());
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_CATEGORYID, intToStr(origTarget.getCategoryId()), intToStr(device.getCategory().getId()));
        LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_NOTE, origTarget.getNote(), device.getNote());
    }

    /**
     * The log text records both the old and the new value; the user sees only the given message.
     */
    UserlandException createAeFormatException(String userId, String sessionId, String deviceId, String oldAeTitle, String newAeTitle, String message, String fieldDisplay) {
        String logMessage = "Error in " + fieldDisplay + "! " + userId + " tried to change " + fieldDisplay + " of device " + deviceId + " from \"" + oldAeTitle + "\" to \"" + newAeTitle + "\"";
        return LogToolbox.createUserlandError(DevicesToolbox.class.getSimpleName(), userId, sessionId, logMessage, message);
    }

    /**
     * The user message names the device that already holds the value and the field; the log text
     * adds the attempted change.
     */
    UserlandException createAeExistsException(String userId, String sessionId, String deviceId, String oldAeTitle, String newAeTitle, String existingDeviceId, String fieldDisplay) {
        String errorMessage = LocalizedMessage.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_DEVICE_EXISTS_IP_AETITLE", new Format[] { null, null }, new Object[] { existingDeviceId, fieldDisplay }, true);
        String logMessage = errorMessage + "! " + userId + " tried to change the " + fieldDisplay + " of device " + deviceId + " from \"" + oldAeTitle + "\" to \"" + newAeTitle + "\"";
        return LogToolbox.createUserlandError(DevicesToolbox.class.getSimpleName(), userId, sessionId, logMessage, errorMessage);
    }

    // device-type-specific update/save actions if this device was deleted
    protected abstract void onDelete(final Session session, final String deviceId) throws UserlandException;

    /**
     * Only adding is checked here. An id the settings service already knows becomes a DEVICEID
     * error instead of an exception, so persist can report it together with any other errors.
     */
    protected void validate(ErrorList<DeviceValidationElement> errors, boolean addNew) throws UserlandException {
        if (addNew) {
            BaseDevice conflictingDevice = ServiceContainer.getSettings().getDevice(device.getId());
            if (conflictingDevice != null) {
                final String errorMessage = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID");
                errors.add(DeviceValidationElement.DEVICEID, errorMessage);
            }
        }

    }

	/**
	 * Per-device config path under $DICOM_VAR; for example, id "A1" gives
	 * $DICOM_VAR/devices/A1.cfg.
	 */
	public static Path getConfigFile(String deviceId) {
		return Paths.get(IMEnvBase.getEnv("DICOM_VAR")).resolve("devices").resolve(deviceId + ".cfg");
	}

	/**
	 * The DICOM coercion mapping file of a device that has no AE title: for "A1" this gives
	 * $DICOM_VAR/mappings/A1.map, for its outbound mapping "A1.out" gives A1.out.map.
	 */
	protected static Path getConfigFileOfDeviceCoercion(String name) {
		return Paths.get(IMEnvBase.getEnv("DICOM_VAR")).resolve("mappings").resolve(name + ".map");
	}
}
