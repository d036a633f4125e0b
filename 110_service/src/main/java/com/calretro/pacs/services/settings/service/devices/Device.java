package com.calretro.pacs.services.settings.service.devices;

import com.calretro.cloud.pacs.OnpremSyncService;
import com.calretro.cloud.pacs.dto.DeviceSyncAction;
import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.CloudDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceType;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceValidationElement;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ViewerDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.WebserviceDevice;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.validation.ErrorList;
import com.calretro.pacs.modules.gwt.exception.validation.ValidationException;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.settings.service.entities.DeviceCategoryEntity;
import com.calretro.pacs.services.settings.service.entities.DeviceRouterEntity;
import com.calretro.pacs.services.settings.service.entities.TargetEntity;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomToolbox;
import mellevex.taskd.IMNetScript;
import mellevex.util.DeviceConfig;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.Format;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One instance handles one device operation; subclasses supply the descriptor type and the
 * type-specific data, checks and delete handling.
 */
public abstract class Device<T extends BaseDevice> {

	 T device;
	 /**
	  * Collected during persist by subclass hooks; persist returns a copy of it to the caller.
	  */
	 Set<ToDo> toDo;
	 String userId;
	 String sessionId;
	 /**
	  * Created in persist as an edit or add event, extended by setChangedValues, and sent only
	  * after every save step has succeeded.
	  */
	 DeviceEvent event;
	 /**
	  * Stays null when adding; set to the stored row when editing, which is what switches on
	  * change logging in persist.
	  */
	 TargetEntity origTarget;

	/**
	 * Returns an instance from the no-arg constructor, so none of its fields are set; callers here
	 * use it only for fromTarget and onDelete. Any type not listed falls back to Unknown.
	 */
	public static <T extends BaseDevice> Device<T> getDevicyByType(DeviceType type) {
		switch (type) {
			case DICOM:
				return (Device<T>) new Dicom();
			case BACKUP_SOURCE:
				return (Device<T>) new BackupSource();
			case BACKUP_TARGET:
				return (Device<T>) new BackupTarget();
			case MEDIA_PACS:
				return (Device<T>) new MediaPacs();
			case PARENT:
				return (Device<T>) new Parent();
			case MEDIA_CREATOR:
				return (Device<T>) new MediaCreator();
			case CHILD:
				return (Device<T>) new Child();
			case WEB_SERVICE:
				return (Device<T>) new WebService();
			case VIEWER:
				return (Device<T>) new Viewer();
			case ORIGIN:
				return (Device<T>) new Origin();
			case REPLICA:
				return (Device<T>) new Replica();
			case CLOUD:
				return (Device<T>) new Cloud();
			default:
				return (Device<T>) new Unknown();
		}
	}

	/**
	 * A null target gives null; otherwise the target's stored type picks the subclass that builds
	 * the descriptor.
	 */
	public static BaseDevice getDeviceByTarget(TargetEntity target) throws DeviceSettingException {
		if (target == null) {
			return null;
		}
		return getDevicyByType(target.getType()).fromTarget(target);
	}

	/**
	 * addNew true demands a new id, false demands an existing one, and null accepts either. The
	 * descriptor must be of the class cast for its type, e.g. a VIEWER device must be a
	 * ViewerDevice. Types not listed are not saved and give an empty set.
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
			case ORIGIN:
				return new Origin((OriginDevice) device, userId, sessionId).persist(addNew);
			case REPLICA:
				return new Replica((ReplicaDevice) device, userId, sessionId).persist(addNew);
			case CLOUD:
				return new Cloud((CloudDevice) device, userId, sessionId).persist(addNew);
			default:
				return new HashSet<ToDo>();
		}
	}

	public static void onDeleteDevice(Session session, DeviceType type, String deviceID) throws UserlandException {
		Device.getDevicyByType(type).onDelete(session, deviceID);
	}

	protected Device() {

	}

	protected Device(T device, String userId, String sessionId) {
		this.device = device;
		this.userId = userId;
		this.sessionId = sessionId;
		this.toDo = EnumSet.noneOf(ToDo.class);
		this.event = null;
		this.origTarget = null;
	}

	/**
	 * Creating the descriptor through the subclass keeps the concrete type, and setDeviceData
	 * overrides can then fill type-specific fields after the base ones.
	 */
	protected final T fromTarget(TargetEntity target) throws DeviceSettingException {
		T device = newDevice(target.getType());
		setDeviceData(device, target);
		return device;
	}

	protected abstract T newDevice(DeviceType type);

	/**
	 * Both lookup maps are reloaded on every call. The down flag comes from the network layer's
	 * live peer state, not from the stored row.
	 */
	protected void setDeviceData(T device, TargetEntity target) throws DeviceSettingException {
		Map<Integer, DeviceCategoryEntity> mappedCategories = DevicesToolbox.getCategoriesInMap();
		Map<String, DeviceRouterEntity> mappedRouters = DevicesToolbox.getRoutersInMap();
		device.setId(target.getId());
		device.setHostname(target.getHostname());
		device.setHostIp(target.getHost());
		device.setPort(target.getPort());
		device.setProtocol(target.getProtocol());
		device.setCategory(DevicesToolbox.getDeviceCategory(mappedCategories, target.getCategoryId()));
		device.setDown(IMNetScript.isPeerDown(target.getId()));
		device.setRouter(DevicesToolbox.getDeviceRouter(mappedRouters, target.getRouterId()));
	}

	/**
	 * Always builds a new entity from the current descriptor, so nothing left over from origTarget
	 * is written back.
	 */
	protected final TargetEntity toTarget() throws DeviceSettingException {
		TargetEntity target = new TargetEntity();
		setTargetData(target);
		return target;
	}

	/**
	 * getCategory() and getRouter() must be non-null here. The host is resolved to an IP before
	 * saving, and an unresolvable name throws, which persist reports as a HOSTNAME validation
	 * error. AE title and timeouts are set to empty and zero; subclasses may set other values
	 * after this.
	 */
	protected void setTargetData(TargetEntity target) throws DeviceSettingException {
		target.setType(device.getType());
		target.setId(device.getId());
		target.setHostname(device.getHostname());
		target.setPort(device.getPort());
		target.setProtocol(device.getProtocol());
		target.setCategoryId(device.getCategory().getId());
		target.setRouterId(device.getRouter().getRouterId());

		String ip = DicomToolbox.getIPFor(device.getHostname());
		if (ip == null) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_UNKNOWN_HOST") + " " + device.getHostname();
			String messageToLog = "setBaseTargetData:" + messageToUser;
			throw new DeviceSettingException(messageToUser, messageToLog);
		}
		target.setHost(ip);
		target.setAe("");
		target.setRecvTo(0);
		target.setSendTo(0);
	}

	/**
	 * Hooks run by persist in this order: checkEditDevice or checkNewDevice, then prepare, then
	 * the database write, then saveNonDbChanges; the base versions do nothing.
	 */
	protected void checkEditDevice() throws DeviceSettingException {

	}

	protected void checkNewDevice() throws DeviceSettingException {

	}

	protected void prepare() throws SQLException, UserlandException {

	}

	protected void saveNonDbChanges() throws DeviceSettingException, UserlandException {

	}

	/**
	 * Validation errors stop the save before any database access. A null addNew is validated as an
	 * edit, so the duplicate-id check in validate is skipped.
	 */
	protected final Set<ToDo> persist(Boolean addNew) throws DeviceSettingException, UserlandException {
		ErrorList<DeviceValidationElement> errors = new ErrorList<>();
		validate(errors, addNew != null ? addNew : false);
		if (!errors.getErrors().isEmpty()) {
			throw new ValidationException(errors);
		}

		try {

			// Decides add versus edit from the database, not from addNew, so a null addNew still
			// produces the right event and sync action.
			boolean deviceIdExists = checkDevice(addNew);

			if (deviceIdExists) {
				event = DeviceEvent.createEditEvent("DevicesToolbox", userId, sessionId, device.getType(), device.getId());
				origTarget = (TargetEntity) DevicesToolbox.targetManager.getEntity(device.getId());
				checkEditDevice();
			} else {
				event = DeviceEvent.createAddEvent("DevicesToolbox", userId, sessionId, device.getType(), device.getId());
				checkNewDevice();
			}

			// Runs after origTarget is loaded and before change logging, so subclass preparation
			// can see both the stored row and the new values.
			prepare();

			if (origTarget != null) {
				//EDIT
				setChangedValues();
			}

			// Only a failure from building the target, such as an unknown host, is caught here; a
			// SQLException from the write goes to the outer handler.
			try {
				DevicesToolbox.targetManager.persist(toTarget());
			} catch (DeviceSettingException e) {
				errors.add(DeviceValidationElement.HOSTNAME, e.getLocalizedMessage());
				throw new ValidationException(errors);
			}

			saveNonDbChanges();

			// Devices without a router id are not synced on-prem; the action is ADD when the id
			// was not in the database before this call, EDIT otherwise.
			if ((null != device.getRouter()) && (null != device.getRouter().getRouterId())) {
				DeviceSyncAction action = !deviceIdExists ? DeviceSyncAction.ADD : DeviceSyncAction.EDIT;
				OnpremSyncService.syncDeviceToOnprem(device.getId(), device.getRouter().getRouterId(), action);
			}

			LogToolbox.sendEvent(event);

		} catch (SQLException e) {
			String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_SQL_ERROR_PERSISTDEVICE");
			throw LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId, messageToUser + " " + e.getMessage(), messageToUser);
		}

		return new HashSet<>(toDo);
	}

	/**
	 * Example: "8080" gives 8080, while "80a" or null give null because Integer.valueOf throws
	 * NumberFormatException for both.
	 */
	static Integer strToInt(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String intToStr(Integer i) {
		return i == null ? null : i.toString();
	}

	/**
	 * With addNew null neither case throws, and the method only reports whether the id is already
	 * stored.
	 */
	final boolean checkDevice(Boolean addNew) throws SQLException, DeviceSettingException {

		boolean deviceIdExists = DevicesToolbox.targetManager.exists(device.getId());

		if (addNew != null) {
			if (addNew) {
				if (deviceIdExists) {
					String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID");
					String messageToLog = userId + " tried to add " + device.getType().getLabel() + " device. DeviceId "
							+ device.getId() + " already exists!";
					throw new DeviceSettingException(messageToUser, messageToLog);
				}
			} else {
				if (!deviceIdExists) {
					String messageToUser = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_EDIT_DEVICEID_NOTFOUND");
					String messageToLog = userId + " tried to edit " + device.getType().getLabel() + " device. DeviceId "
							+ device.getId() + " not found!";
					throw new DeviceSettingException(messageToUser, messageToLog);
				}
			}
		}
		return deviceIdExists;
	}

	/**
	 * Compares the stored row with the new descriptor field by field; integers go through intToStr
	 * so a null port or category compares as null.
	 */
	protected void setChangedValues() throws UserlandException {
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_ID, origTarget.getId(), device.getId());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_HOSTNAME, origTarget.getHostname(), device.getHostname());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_PORT, intToStr(origTarget.getPort()), intToStr(device.getPort()));
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_PROTOCOL, origTarget.getProtocol().toString(), device.getProtocol().toString());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_TYPE, origTarget.getType().getCodeStr(), device.getType().getCodeStr());
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_CATEGORYID, intToStr(origTarget.getCategoryId()), intToStr(device.getCategory().getId()));
		LogToolbox.appendIfChangedValue(event, ChangedValueKey.DEVICE_ROUTERID, origTarget.getRouterId(), device.getRouter().getRouterId());
	}

	/**
	 * The log text records the old and new values, e.g. from "OLD" to "NEW", while the caller sees
	 * only the given message.
	 */
	UserlandException createAeFormatException(String userId, String sessionId, String deviceId, String oldAeTitle, String newAeTitle, String message, String fieldDisplay) {
		String logMessage = "Error in " + fieldDisplay + "! " + userId + " tried to change "
				+ fieldDisplay + " of device " + deviceId + " from \"" + oldAeTitle + "\" to \"" + newAeTitle + "\"";
		return LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId, logMessage, message);
	}

	/**
	 * The localized text names the device that already holds the value and the field name; the log
	 * message adds who tried the change and the old and new values.
	 */
	UserlandException createAeExistsException(String userId, String sessionId, String deviceId, String oldAeTitle, String newAeTitle, String existingDeviceId, String fieldDisplay) {
		String errorMessage = LocalizedMessage
				.getCompoundMessage("EXCEPTION_DICOMTOOLBOX_DEVICE_EXISTS_IP_AETITLE", new Format[] { null, null }, new Object[] { existingDeviceId, fieldDisplay }, true);
		String logMessage = errorMessage + "! " + userId + " tried to change the " + fieldDisplay + " of device " + deviceId + " from " + "\""
				+ oldAeTitle + "\" to \"" + newAeTitle + "\"";
		return LogToolbox.createUserlandError("DevicesToolbox", userId, sessionId, logMessage, errorMessage);
	}

	protected abstract void onDelete(Session session, String deviceId) throws UserlandException;

	/**
	 * Checks for an existing id through the settings service before any database access, and files
	 * the conflict under DEVICEID instead of throwing. The same condition is checked again by
	 * checkDevice.
	 */
	protected void validate(ErrorList<DeviceValidationElement> errors, boolean addNew) throws UserlandException {
		if (addNew) {
			BaseDevice conflictingDevice = ServiceContainer.getSettings().getDevice(device.getId());
			if (conflictingDevice != null) {
				String errorMessage = LocalizedMessage.getSimpleMessage("EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID");
				errors.add(DeviceValidationElement.DEVICEID, errorMessage);
			}
		}
	}


	/**
	 * Example: DICOM_VAR set to /var/dicom and device id ct1 give /var/dicom/devices/ct1.cfg.
	 */
	protected static Path getConfigFile(String deviceId) {
		return Paths.get(IMEnvBase.getEnv("DICOM_VAR")).resolve("devices").resolve(deviceId + ".cfg");
	}

	public static void pingGcpDicomStore (DicomDevice device) throws IOException, InterruptedException {

		// The default is read from the file even when the device supplies its own value, so
		// pb-scp.cfg is read four times per ping.
		String projectId = checkIfValueIsNull(device.getDicomConf().getProjectId(), getGcpStoreDefaultData("PROJECT_ID"));
		String cloudRegion = checkIfValueIsNull(device.getDicomConf().getCloudRegion(), getGcpStoreDefaultData("CLOUD_REGION"));
		String datasetId = checkIfValueIsNull(device.getDicomConf().getDatasetId(), getGcpStoreDefaultData("DATASET_ID"));
		String dicomStoreId = checkIfValueIsNull(device.getDicomConf().getDicomStoreId(), getGcpStoreDefaultData("DICOMSTORE_ID"));

		// Any setting still null after the fallback aborts the ping before the store is contacted.
		if (hasMissingGcpConfig(projectId, cloudRegion, datasetId, dicomStoreId))
			throw new InterruptedException("Default GCP Dicom Store is not set");

		DeviceConfig.pingDicomStore(projectId, cloudRegion, datasetId, dicomStoreId);
	}

	private static boolean hasMissingGcpConfig(String projectId, String cloudRegion, String datasetId, String dicomStoreId) {
		return projectId == null || cloudRegion ==null || datasetId == null || dicomStoreId == null;
	}

	/**
	 * An empty device value counts as unset, so an empty project id is replaced by the default,
	 * which may itself be null.
	 */
	private static String checkIfValueIsNull(String deviceValue, String defaultValue) {
		return (deviceValue != null && !deviceValue.isEmpty()) ? deviceValue: defaultValue;
	}

	/**
	 * Reads the file fresh on each call and returns null when the property is not present.
	 */
	private static String getGcpStoreDefaultData(String gcpPropertyName) {
		IMProperties prpPbScp = new IMProperties();
		prpPbScp.recRead(IMEnvBase.getEnv("DICOM_VAR") + "/pb-scp.cfg");
		return prpPbScp.getProperty(gcpPropertyName, null);
	}
}
