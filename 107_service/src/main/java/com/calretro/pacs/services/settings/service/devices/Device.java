/*
 * Converts between BaseDevice descriptors and TargetEntity database rows, and saves device changes
 * with a device event. Static factories choose a subclass by DeviceType. The no-argument instances
 * from getDevicyByType serve reading rows (newDevice then setDeviceData) and deleting (onDelete).
 * persistDevice builds a subclass around a descriptor, user and session, and persist runs a fixed
 * sequence: validate, checkDevice, the edit or new check hook, prepare, change recording, storing
 * toTarget(), saveNonDbChanges, then sending the event. Subclasses customise behaviour only
 * through these overridable hooks and setDeviceData/setTargetData.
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

import mellevex.jsputil.DicomToolbox;
import mellevex.taskd.IMNetScript;
import mellevex.util.LocalizedMessage;

import java.sql.SQLException;
import java.text.Format;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Device<T extends BaseDevice> {
	//======================= MEMBERS =========================================
	T device;
	/**
	 * Starts as an empty EnumSet; persist returns a HashSet copy of it, so the caller never holds
	 * this instance's set.
	 */
	Set<ToDo> toDo;
	String userId;
	String sessionId;
	/**
	 * Null until persist picks an edit or add event; setChangedValues appends to it and
	 * LogToolbox.sendEvent sends it at the end.
	 */
	DeviceEvent event;
	/**
	 * Loaded only on the edit path of persist; its being non-null is what makes persist call
	 * setChangedValues.
	 */
	TargetEntity origTarget;

	//======================= STATIC =========================================

	//TODO move to DeviceType enum
	public static <T extends BaseDevice> Device<T> getDevicyByType( DeviceType type ){
		// The cast is unchecked, so nothing verifies that the caller's T matches the subclass
		// chosen; any type not listed gets an Unknown instance.
		switch( type ){
		case DICOM:             return (Device<T>) new Dicom();
		case BACKUP_SOURCE:     return (Device<T>) new BackupSource();
		case BACKUP_TARGET:     return (Device<T>) new BackupTarget();
		case MEDIA_PACS:        return (Device<T>) new MediaPacs();
		case PARENT:            return (Device<T>) new Parent();
		case MEDIA_CREATOR:     return (Device<T>) new MediaCreator();
		case CHILD:             return (Device<T>) new Child();
		case WEB_SERVICE:       return (Device<T>) new WebService();
		case VIEWER:			return (Device<T>) new Viewer();
		default:                return (Device<T>) new Unknown(); 
		}
	}

	public static BaseDevice getDeviceByTarget( TargetEntity target )
			throws DeviceSettingException { 
		// A null row gives a null descriptor instead of an exception.
		if( target == null ){
			return null;
		}
		return getDevicyByType( target.getType() ).fromTarget( target );
	}

	public static Set<ToDo> persistDevice( Boolean addNew, BaseDevice device, 
			String userId, String sessionId ) throws UserlandException, DeviceSettingException{	
		// The descriptor is cast to the class the type implies, so a descriptor whose class does
		// not match its type throws ClassCastException; unlisted types persist nothing and return
		// an empty set.
		switch( device.getType() ){
		case DICOM:             return (new Dicom((DicomDevice)device, userId, sessionId).persist( addNew )  );
		case BACKUP_SOURCE:     return (new BackupSource((DicomDevice)device, userId, sessionId).persist( addNew )  );
		case BACKUP_TARGET:     return (new BackupTarget((DicomDevice)device, userId, sessionId).persist( addNew ) );
		case MEDIA_PACS:        return (new MediaPacs((DicomDevice)device, userId, sessionId).persist( addNew ) );
		case PARENT:            return (new Parent((DicomDevice)device, userId, sessionId).persist( addNew ) );
		case MEDIA_CREATOR:     return (new MediaCreator((DicomDevice)device, userId, sessionId).persist( addNew ) );
		case CHILD:             return (new Child((DicomDevice)device, userId, sessionId).persist( addNew ) );
		case WEB_SERVICE:       return (new WebService((WebserviceDevice)device, userId, sessionId).persist( addNew ) );
		case VIEWER:			return (new Viewer((ViewerDevice)device, userId, sessionId).persist( addNew ) );
		default:                return new HashSet<ToDo>(); 
		} 
	}

	public static void onDeleteDevice( Session session, DeviceType type, String deviceID )
			throws UserlandException{
		// Deletion is delegated to the subclass's onDelete on a fresh no-argument instance; no
		// descriptor is involved.
		getDevicyByType( type ).onDelete( session, deviceID );
	}
	
	//======================= CONSTRUCTORS ==========================

	protected Device(){
	}

	protected Device( T device, String userId, String sessionId )	{
		this.device = device;
		this.userId = userId;
		this.sessionId = sessionId;
		// EnumSet keeps follow-up items unique and in enum order.
		this.toDo = EnumSet.noneOf(ToDo.class);
		this.event = null;
		this.origTarget = null;
	}

	//======================= TARGET -> BASEDEVICE ====================================
	/**
	 * Factory method
	 * @param target
	 * @throws DeviceSettingException
	 */
	@SuppressWarnings("unchecked")
	protected final T fromTarget( TargetEntity target )
			throws DeviceSettingException {
		// The subclass supplies the concrete descriptor object, then setDeviceData fills it from
		// the row.
		T device = newDevice( target.getType() );
		setDeviceData( device, target );
		return device;
	}

	/**
	 * Factory method
	 */
	protected abstract T newDevice( DeviceType type );  

	/**
	 * Tranforms target device to its type and sets device data.
	 * 
	 * @param device Device
	 * @param target Device as target object
	 * @throws DeviceSettingException
	 */
	protected void setDeviceData(T device, TargetEntity target)
			throws DeviceSettingException {
		// The category map is loaded once per call and used to resolve the row's categoryId into a
		// category object.
		Map<Integer, DeviceCategoryEntity> mappedCategories = DevicesToolbox.getCategoriesInMap();
		device.setId( target.getId() );
		device.setHostname( target.getHostname() );
		device.setPort( target.getPort() );
		device.setProtocol( target.getProtocol() );
		device.setCategory( DevicesToolbox.getDeviceCategory( mappedCategories, target.getCategoryId() ) );
		// The down flag comes from IMNetScript by device id, not from the stored row.
		device.setDown( IMNetScript.isPeerDown( target.getId() ) );
		device.setNote( target.getNote() );
	}

	//======================= BASEDEVICE -> TARGET =======================================
	/**
	 * Tranforms base device data to a TargetEntity.
	 * 
	 * @throws DeviceSettingException
	 */
	protected final TargetEntity toTarget()
			throws DeviceSettingException {
		TargetEntity target = new TargetEntity();
		setTargetData( target );
		return target;
	}

	protected void setTargetData( TargetEntity target)
			throws DeviceSettingException {
		// Requires a non-null category on the descriptor, since its id is read directly.
		target.setType( device.getType() );
		target.setId( device.getId() );
		target.setHostname( device.getHostname() );
		target.setPort( device.getPort() );
		target.setProtocol( device.getProtocol() );
		target.setCategoryId( device.getCategory().getId() );

		// The hostname is resolved to an IP here; a null result throws DeviceSettingException,
		// which persist turns into a HOSTNAME validation error.
		String ip = DicomToolbox.getIPFor( device.getHostname() );
		if( ip == null ){
			String messageToUser = 
					LocalizedMessage.getSimpleMessage( "EXCEPTION_DEVICES_UNKNOWN_HOST" ) 
					+ " " + device.getHostname();
			String messageToLog = "setBaseTargetData:" + messageToUser;
			throw new DeviceSettingException( messageToUser, messageToLog );
		}

		target.setHost( ip );
		// AE title is blanked and timeouts and priorities are zeroed in this base version of
		// setTargetData.
		target.setAe( "" );
		target.setRecvTo(0);
		target.setSendTo(0);
		target.setRelpriInbound(0);
		target.setRelpriOutbound(0);
		target.setNote( device.getNote() );
	}

	//======================= PERSIST ======================================

	/**
	 * Template hook called when persisting edited device. Override it in subclass to make aditional check.
	 *  
	 * @throws DeviceSettingException
	 */
	protected void checkEditDevice() throws DeviceSettingException{}

	/**
	 * Template hook called when persisting new device. Override it in subclass to make aditional check.
	 * 
	 * @throws DeviceSettingException
	 */
	protected void checkNewDevice() throws DeviceSettingException{}

	/**
	 * Hook called in persist() before the target is saved. Override it in subclass to implement.
	 * 
	 * @throws SQLException
	 * @throws UserlandException
	 */
	protected void prepare() throws SQLException, UserlandException {}

	/**
	 * Hook called in persist() after the target is saved. Override it in subclass to implement.
	 * 
	 * @throws DeviceSettingException
	 * @throws UserlandException
	 */
	protected void saveNonDbChanges() throws DeviceSettingException,
			UserlandException {}

	protected final Set<ToDo> persist(Boolean addNew)
			throws DeviceSettingException, UserlandException {
		ErrorList<DeviceValidationElement> errors = new ErrorList<DeviceValidationElement>();

		// A null addNew counts as false for validation, but checkDevice still receives the null
		// and then skips its add/edit consistency checks.
		validate( errors, addNew == null ? false : addNew.booleanValue() );
		// All validation errors are collected and thrown together before any database work starts.
		if( !errors.getErrors().isEmpty() ){
			throw new ValidationException( errors );
		}

		try {
			// Existence in the database, not addNew, chooses the edit or add path; for example
			// addNew null with an existing id takes the edit path.
			boolean deviceIdExists = checkDevice( addNew );
			if( deviceIdExists ) {
				event = DeviceEvent.createEditEvent( "DevicesToolbox", 
						userId, sessionId, device.getType(), device.getId() );
				origTarget = (TargetEntity) DevicesToolbox.targetManager.getEntityById( device.getId() );
				checkEditDevice();
			} else {
				event = DeviceEvent.createAddEvent( "DevicesToolbox", 
						userId, sessionId, device.getType(), device.getId() );
				checkNewDevice();
			}
			prepare();
			// Only edits record changed values, and it happens after prepare so that changes
			// prepare makes to the descriptor appear in the event.
			if( origTarget != null ){
				setChangedValues();
			}
			try {
				// A DeviceSettingException from toTarget (an unresolvable hostname) becomes a
				// HOSTNAME validation error, while an SQLException here reaches the outer catch.
				DevicesToolbox.targetManager.persist( toTarget() );
			} catch (DeviceSettingException e){
				errors.add( DeviceValidationElement.HOSTNAME, e.getLocalizedMessage() );
				throw new ValidationException( errors );
			}
			// Runs only after the row was stored; the event is sent last, so an earlier failure
			// sends no event.
			saveNonDbChanges();

			LogToolbox.sendEvent( event );
		} catch ( SQLException e ){
			// SQL failures become a UserlandException whose log text adds the SQL message to the
			// localized user message.
			String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_SQL_ERROR_PERSISTDEVICE" );
			throw LogToolbox.createUserlandError( "DevicesToolbox", userId, 
					sessionId, messageToUser + " " + e.getMessage(), 
					messageToUser ); 
		}

		return new HashSet<ToDo>(toDo);   
	}
	
	//====================== STRINGS <-> NUMBERS ==========
	
	static Integer strToInt(String s) {
		try	{
			return Integer.valueOf( s );
		} catch ( NumberFormatException e ) {	
			return null;
		}
	}

	/**
	 * Null-safe conversion so setChangedValues can compare optional integers as strings.
	 */
	static String intToStr(Integer i) {	
		if( i == null ){
			return null;
		} else {
			return i.toString();
		}
	}	

	//======================= PERSIST HELP METHODS =============================

	final boolean checkDevice( Boolean addNew )
			throws SQLException, DeviceSettingException {
		// Throws when addNew is true and the id exists, or when addNew is false and it does not; a
		// null addNew only reports existence.
		boolean deviceIdExists = DevicesToolbox.targetManager.exists( device.getId() );
		//compare
		if( addNew != null ){
			if( addNew && deviceIdExists ){
				String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID" );
				String messageToLog = userId + " tried to add " + device.getType().getLabel() 
						+ " device. DeviceId " + device.getId() + " already exists!";
				throw new DeviceSettingException( messageToUser, messageToLog );
			} else if( !addNew && !deviceIdExists ){
				String messageToUser = LocalizedMessage.getSimpleMessage( "EXCEPTION_DEVICES_EDIT_DEVICEID_NOTFOUND" );
				String messageToLog = userId + " tried to edit " + device.getType().getLabel() 
						+ " device. DeviceId " + device.getId() + " not found!";
				throw new DeviceSettingException( messageToUser, messageToLog );			
			}
		}
		return deviceIdExists;
	}

	protected void setChangedValues() throws UserlandException {
		// Each field pair is given as old value then new value; protocol and type are dereferenced
		// on both sides, so neither may be null, while port and category id go through intToStr
		// and tolerate null.
		LogToolbox.appendIfChangedValue( event, ChangedValueKey.DEVICE_ID, 
				origTarget.getId(), device.getId() );
		LogToolbox.appendIfChangedValue( event, ChangedValueKey.DEVICE_HOSTNAME, 
				origTarget.getHostname(), device.getHostname() );
		LogToolbox.appendIfChangedValue( event, ChangedValueKey.DEVICE_PORT, 
				intToStr( origTarget.getPort() ), intToStr( device.getPort() ) );
		LogToolbox.appendIfChangedValue( event, ChangedValueKey.DEVICE_PROTOCOL, 
				origTarget.getProtocol().toString(), device.getProtocol().toString() );
		LogToolbox.appendIfChangedValue( event, ChangedValueKey.DEVICE_TYPE, 
				origTarget.getType().getCodeStr(), device.getType().getCodeStr()  );
		LogToolbox.appendIfChangedValue( event, ChangedValueKey.DEVICE_CATEGORYID, 
				intToStr( origTarget.getCategoryId() ), intToStr( device.getCategory().getId() ) );
		LogToolbox.appendIfChangedValue( event, ChangedValueKey.DEVICE_NOTE, 
				origTarget.getNote(), device.getNote() );
	}

	UserlandException createAeFormatException( String userId, String sessionId, String deviceId, String oldAeTitle, 
			String newAeTitle, String message, String fieldDisplay) {
		// The log text carries the old and new values, while message is the text passed on for the
		// user.
		String logMessage = "Error in " + fieldDisplay + "! " + userId + " tried to change " + fieldDisplay + " of device " + deviceId + " from \""
				+ oldAeTitle + "\" to \"" + newAeTitle + "\"";

		return  LogToolbox.createUserlandError( "DevicesToolbox", userId, sessionId, logMessage, message );
	}

	UserlandException createAeExistsException( String userId, String sessionId, String deviceId, String oldAeTitle, 
			String newAeTitle, String existingDeviceId, String fieldDisplay ) {
		// Compound message filled with the conflicting device id and the field's display name,
		// with no special formatting for either argument.
		String errorMessage = 
				LocalizedMessage.getCompoundMessage( "EXCEPTION_DICOMTOOLBOX_DEVICE_EXISTS_IP_AETITLE", 
						new Format [] { null, null }, new Object [] { existingDeviceId, fieldDisplay }, true );
		String logMessage = errorMessage + "! " + userId + " tried to change the " + fieldDisplay + " of device " + deviceId + " from \""
				+ oldAeTitle + "\" to \"" + newAeTitle + "\"";

		return LogToolbox.createUserlandError( "DevicesToolbox", userId, 
				sessionId, logMessage, errorMessage );
	}

	//======================= DELETE =============================
	
	protected abstract void onDelete( Session session, String deviceId )
			throws UserlandException;
	
	//======================= VALIDATE =============================	

	protected void validate(ErrorList<DeviceValidationElement> errors, boolean addNew)
			throws UserlandException {
		// The duplicate-id check runs only when adding and uses ServiceContainer settings; it
		// records an error rather than throwing, so other errors can be reported alongside it.
		if( addNew ){
			BaseDevice conflictingDevice = 
					ServiceContainer.getSettings().getDevice( device.getId() );
			if( conflictingDevice != null ){
				String errorMessage = 
						LocalizedMessage.getSimpleMessage( "EXCEPTION_DEVICES_ADD_EXISTING_DEVICEID" );	
				errors.add(DeviceValidationElement.DEVICEID, errorMessage );
			}
		}
	}

}
